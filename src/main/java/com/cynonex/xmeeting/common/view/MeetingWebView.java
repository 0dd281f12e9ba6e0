/*
 * Wraps a WebView with helpers to configure, clear and tear it down, plus a touch listener that
 * sorts taps into single and double clicks for a ClickListener. setTouchEvent installs the
 * listener. onTouch treats a press as a tap only if it is released within 250 ms and within 100 px
 * of where it went down. handleTap then waits 500 ms for a second tap before reporting a single
 * click. Two flags and two delayed runnables on one Handler carry this state between events, and
 * every event is still passed on to the WebView's own touch handling.
 */
package com.cynonex.xmeeting.common.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;

import app.common.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.util.AppLog;

/**
 * webview that tells single taps from double taps
 */
public class MeetingWebView extends WebView implements View.OnTouchListener {
    private int mDownX = 0;
    private int mDownY = 0;

    public interface ClickListener {
        void onSingleClick();
        void onDoubleClick();
    }

    private int mMoveX = 0;
    private int mMoveY = 0;
    /**
     * True from ACTION_DOWN until the press is released, moves too far, is cancelled or the 250 ms
     * timer expires; while false, non-DOWN events skip the tap logic.
     */
    private boolean mIsWaitUpEvent = false;
    /**
     * True after a first tap until a second tap arrives or the 500 ms timer reports a single
     * click.
     */
    private boolean mIsWaitSecondClick = false;
    private Handler mHandler = new Handler();
    /**
     * Ends the tap window for a press held longer than 250 ms, so its ACTION_UP is no longer
     * counted as a tap.
     */
    private Runnable mTimerForUpEvent = new Runnable() {

        @Override
        public void run() {
            if (mIsWaitUpEvent) {
                Logger.debug("MeetingWebView", "The mTimerForUpEvent has executed, so set the mIsWaitUpEvent as false");
                mIsWaitUpEvent = false;
            } else {
                Logger.debug("MeetingWebView", "The mTimerForUpEvent has executed, mIsWaitUpEvent is false,so do nothing");
            }
        }
    };
    /**
     * Fires 500 ms after a first tap; if no second tap has cleared the flag meanwhile, the tap is
     * reported as a single click.
     */
    private Runnable mTimerForSecondClick = new Runnable() {

        @Override
        public void run() {
            if (mIsWaitSecondClick) {
                Logger.debug("MeetingWebView", "The mTimerForSecondClick has executed,so as a singleClick");
                mClickListener.onSingleClick();
                mIsWaitSecondClick = false;
            } else {
                Logger.debug("MeetingWebView", "The mTimerForSecondClick has executed, the doubleclick has executed ,so do thing");
            }
        }
    };
    private ClickListener mClickListener;

    public MeetingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetingWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MeetingWebView(Context context) {
        super(context);
    }

    /**
     * we can do sth for double click
     */
    private void onDoubleClick() {
        if (mClickListener != null) {
            mClickListener.onDoubleClick();
        }
        Logger.debug("MeetingWebView", "we can do sth for double click here");
    }

    /**
     * the tap to judge whether actually double click or not
     */
    private void handleTap() {
        // when the second click has executed
        if (mIsWaitSecondClick) {
            // Example: taps at 0 ms and 300 ms give one double click and no single click; taps at
            // 0 ms and 700 ms give two single clicks, the first reported at 500 ms.
            onDoubleClick();
            mIsWaitSecondClick = false;
            // remove the runnable callback for the first tap
            mHandler.removeCallbacks(mTimerForSecondClick);
        } else {
            // when the first has executed
            mIsWaitSecondClick = true;
            // set a delay runnable to wait for the second click to executed
            mHandler.postDelayed(mTimerForSecondClick, 500);
        }
    }

    /**
     * clear the cache of the web
     */
    public void clearContent() {
        this.stopLoading();
        this.clearHistory();
        this.clearCache(true);
        this.clearView();
        this.loadUrl("about:blank");
        AppLog.errorWithTag("MeetingWebView", "clean ");
    }

    /**
     * release the resource to avoid memory leak
     */
    public void destroyView() {
        // first remove the view from its parent
        ViewParent parent = this.getParent();
        // Detaches the view first so destroy() runs on a view no longer in the hierarchy; the cast
        // assumes the parent is a ViewGroup.
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        // stop the web loading progress
        this.stopLoading();
        // disable the js
        this.getSettings().setJavaScriptEnabled(false);
        // clear the history
        this.clearHistory();
        // clear the view data
        this.clearView();
        // remove all children
        this.removeAllViews();
        // destroy the web view from the system
        try {
            // Anything thrown by destroy() is printed and swallowed, so a failure here does not
            // reach the caller.
            this.destroy();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * apply the web settings
     */
    public void applyWebSettings() {
        // core setting
        WebSettings webSettings = this.getSettings();
        ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
        int density = this.getResources().getDisplayMetrics().densityDpi;
        // Maps screen density to the default zoom: low density gives CLOSE, medium gives MEDIUM,
        // and high or any other density gives FAR, so the initial MEDIUM is always overwritten.
        switch (density) {
        case DisplayMetrics.DENSITY_LOW:
            zoomDensity = ZoomDensity.CLOSE;
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            zoomDensity = ZoomDensity.MEDIUM;
            break;
        case DisplayMetrics.DENSITY_HIGH:
            zoomDensity = ZoomDensity.FAR;
            break;
        default:
            zoomDensity = ZoomDensity.FAR;
            break;
        }
        Logger.debug("MeetingWebView", "zoomDensity : " + zoomDensity + "//" + density);

        // auto load image
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDomStorageEnabled(true); // 设置适应Html5的一些方法

        webSettings.setDefaultZoom(zoomDensity);

        // 对脚本的访问进行设置
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // 可以缩放
        webSettings.setBuiltInZoomControls(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 不显示zoom control
        webSettings.setDisplayZoomControls(false);

        // 设置cache模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBlockNetworkImage(false);

        // set the scale of the text display
        webSettings.setTextZoom(100);

        // add the Android tag to the userAgent if it is missing
        String userAgent = webSettings.getUserAgentString();
        if (!userAgent.contains("Android")) {
    // Inserts the Android release before the first closing parenthesis, with no space after the
    // word; for example "Mozilla/5.0 (Linux)" becomes "Mozilla/5.0 (Linux; Android" + release +
    // ")", and a string with no ')' is left unchanged.
    userAgent = userAgent.replaceFirst("\\)", "; Android" + Build.VERSION.RELEASE + ")");
        }
        webSettings.setUserAgentString(userAgent);
        AppLog.infoFormat("MeetingWebView", "userAgent: %s", userAgent);

        // Every call to this method also empties the cache, so pages are fetched again despite the
        // cache-first mode set above.
        clearCache(true);
    }

    /**
     * Turns off universal access from file URLs through reflection, so the setter is only called
     * where it exists; if it is missing or the call fails, the stack trace is printed and the URL
     * is still loaded.
     */
    public void loadUrlWithoutUniversalAccess(String url) {
        Method m;
        try {
            m = getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            if (m != null) {
                m.invoke(getSettings(), false);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        this.loadUrl(url);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Outside a tap window only ACTION_DOWN is examined; everything else goes straight to the
        // WebView's own handling.
        if (!this.mIsWaitUpEvent && motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(motionEvent);
        }
        int action = motionEvent.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mDownX = (int) motionEvent.getX();
            mDownY = (int) motionEvent.getY();
            mIsWaitUpEvent = true;

            mHandler.postDelayed(mTimerForUpEvent, 250);
            break;
        case MotionEvent.ACTION_MOVE:
            mMoveX = (int) motionEvent.getX();
            mMoveY = (int) motionEvent.getY();
            // More than 100 px on either axis ends the tap: a drag from (0,0) to (150,20) is
            // cancelled, while one to (80,90) is not.
            if (Math.abs(mMoveX - mDownX) > 100 || Math.abs(mMoveY - mDownY) > 100) {
                mIsWaitUpEvent = false;
                mHandler.removeCallbacks(mTimerForUpEvent);
                Logger.debug("MeetingWebView", "The move distance too far:cancel the click");
            }
            break;
        case MotionEvent.ACTION_UP:
            mMoveX = (int) motionEvent.getX();
            mMoveY = (int) motionEvent.getY();
            // A release within 100 px of the DOWN on both axes counts as a tap; for example, down
            // at (10,10) and up at (60,100) gives offsets 50 and 90, which is a tap.
            if (Math.abs(mMoveX - mDownX) <= 100 && Math.abs(mMoveY - mDownY) <= 100) {
                mIsWaitUpEvent = false;
                mHandler.removeCallbacks(mTimerForUpEvent);

                handleTap();
                return super.onTouchEvent(motionEvent);
            } else {
                mIsWaitUpEvent = false;
                mHandler.removeCallbacks(mTimerForUpEvent);
                Logger.debug("MeetingWebView", "The touch down and up distance too far:cancel the click");
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            mIsWaitUpEvent = false;
            mHandler.removeCallbacks(mTimerForUpEvent);
            Logger.debug("MeetingWebView", "The touch cancel state:cancel the click");
            break;
        default:
            Logger.debug("MeetingWebView", "irrelevant MotionEvent state:" + motionEvent.getAction());
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Tap detection only starts once this is called, since it registers the view as its own touch
     * listener.
     */
    public void setTouchEvent(ClickListener clickListener) {
        this.setOnTouchListener(this);
        mClickListener = clickListener;
    }

}
