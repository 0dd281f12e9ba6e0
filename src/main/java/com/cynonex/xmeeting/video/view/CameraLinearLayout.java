/*
 * Shows the meeting's local camera preview as a small box that can be dragged around inside a
 * RelativeLayout parent, moved by rewriting its leftMargin and topMargin. The constructors run
 * initView, which attaches the CameraView at once if the meeting is already sharing the camera,
 * and places the box after the first layout pass. Touches are handled only while cameraActive is
 * true: a press records the title offset and the finger's offset inside the box, and each move
 * hands the new position to moveCamera, which clamps it to the screen. showCamera, stopCameraView
 * and resumeCamera attach, detach or re-show the preview, and setOrientation refreshes the screen
 * size and default margins after rotation.
 */
package com.cynonex.xmeeting.video.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.audio.PhoneEventDispatcher;
import app.common.AppPreferences;
import app.common.AppUtils;
import app.common.Logger;
import app.meeting.MeetingData;
import app.util.AppLog;

public class CameraLinearLayout extends LinearLayout {
    private static final String TAG = "CameraLinerLayout";
    private CameraView cameraView;
    private MeetingData meetingData;
    private CameraStateListener cameraListener;
    private int touchDownX;
    private int touchDownY;
    private int screenWidth;
    private int screenHeight;
    /**
     * Gates the touch listener; showCamera and attachCameraIfSharing set it, and stopCameraView
     * clears it.
     */
    private boolean cameraActive = false;
    /**
     * Cached from the first drag while it is still 0, and no method here clears it afterwards.
     */
    private int viewHeight;
    private int statusBarHeight;
    private int navigationBarHeight;
    private boolean landscape = false;
    /**
     * Null means not yet measured; moveCamera ignores moves until the first touch-down records it,
     * and setOrientation clears it again.
     */
    private Integer titleHeight = null;

    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false here lets the event pass on to other handlers while no preview is
            // attached.
            if (!cameraActive) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    recordTitleHeight();
                    // These are offsets inside this view, so raw position minus offset keeps the
                    // grab point under the finger; a press at (20, 10) then a move to raw (500,
                    // 300) gives a target of (480, 290).
                    touchDownX = (int) event.getX();
                    touchDownY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveCamera(null, event.getRawX() - touchDownX, event.getRawY() - touchDownY);
                    break;
            }
            return true;
        }
    };

    public interface CameraStateListener {

        void onResumeCamera();

        void onHideCamera();
    }

    public CameraLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CameraLinearLayout(Context context) {
        this(context, null);
    }

    /**
     * Message 0 is sent one second after the preview is shown; it calls cameraListener directly,
     * so setCameraInterface must have been called before showCamera or resumeCamera.
     */
    private Handler messageHandler = new Handler() {

        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                cameraListener.onHideCamera();
            }
        }
    };

    private void initView() {
        meetingData = MeetingData.getInstance();
        cameraView = new CameraView(getContext());

        attachCameraIfSharing();

        setOnTouchListener(touchListener);

        screenWidth = AppUtils.getScreenWidth(getContext());
        screenHeight = AppUtils.getScreenHeight(getContext());
        Logger.debug(TAG, "mScreenWidth :" + screenWidth + "//mScreenHeight :" + screenHeight);

        // Posted so that it runs once the view is attached and getLayoutParams returns the
        // RelativeLayout params the cast needs.
        post(new Runnable() {
            @Override
            public void run() {
                updateLayoutMargins();
            }
        });
    }

    private void recordTitleHeight() {
        if (titleHeight == null) {
            int[] location = new int[2];
            // location[1] is this view's top edge in window coordinates.
            getLocationInWindow(location);

            titleHeight = location[1];

            int mTopMargin = ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin;
            Logger.debug(TAG, "mTopTitleHeight：" + titleHeight + ", mTopMargin :" + mTopMargin + " , getHeight :" + getHeight());
        }
    }

    private void attachCameraIfSharing() {
        if (meetingData.isSharingCamera()) {
            // A view can have only one parent, so it is detached from any previous one before
            // addView.
            ViewGroup parent = (ViewGroup) cameraView.getParent();
            if (parent != null) {
                parent.removeView(cameraView);
            }
            removeAllViews();
            addView(cameraView);
            cameraActive = true;
            // Checks again after two seconds and starts the local camera only if sharing is still
            // on.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "isSharingCamera delay:" + meetingData.isSharingCamera());
                    if (meetingData.isSharingCamera()) {
                        cameraView.setLocalCamera(true);
                    }
                }
            }, 2000);
        }
    }

    /**
     * 移动摄像头位置
     *
     * @param v
     * @param targetX 手指移动的X坐标
     * @param targetY 手指移动的Y坐标
     */
    private void moveCamera(View v, float targetX, float targetY) {
        if (titleHeight == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        int marginLeft;
        int marginTop;

        AppLog.debugFormat(TAG, "screen width -- height (%d x %d) ", screenWidth, screenHeight);

        //控制容器移动
        if (targetX < 0) {
            targetX = 0;
        } else if (targetX > screenWidth - getWidth()) {
            targetX = screenWidth - getWidth();
        }
        marginLeft = (int) (targetX);

        if (viewHeight == 0) {
            viewHeight = getHeight();
        }
        int maxMarginTop = screenHeight - viewHeight;
        AppLog.debugFormat(TAG, "statusBar height: %d,  view height %d,  margin top: %d", statusBarHeight, viewHeight, (int) targetY);
        AppLog.infoWithTag(TAG, "mIsLand: " + landscape);
        AppLog.debugFormat(TAG, "maxMarginTop: %d,  navigationBar height %d", maxMarginTop, navigationBarHeight);
        marginTop = (int) targetY;
        // In portrait the status bar also takes space: with screenHeight 1920, statusBarHeight 60
        // and viewHeight 189, topMargin is capped at 1671; landscape caps it at 1731.
        if (landscape) {
            if (marginTop > 0) {
                if (marginTop > maxMarginTop) {
                    marginTop = maxMarginTop;
                }
            } else {
                marginTop = 0;
            }
        } else {
            if (marginTop > 0) {
                if (marginTop + statusBarHeight + viewHeight > screenHeight) {
                    marginTop = screenHeight - statusBarHeight - viewHeight;
                }
            } else {
                marginTop = 0;
            }
        }

        // Last guard so that the bottom edge never goes below screenHeight in either orientation.
        if (marginTop + viewHeight > screenHeight) {
            marginTop = screenHeight - viewHeight;
        }
        AppLog.infoFormat(TAG, "revise topMargin: %d", marginTop);

        layoutParams.leftMargin = marginLeft;
        layoutParams.topMargin = marginTop;
        setLayoutParams(layoutParams);
    }

    private void updateLayoutMargins() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // Default spot is 101dp from the top, less the status bar in landscape, with the left edge
        // 121dp in from the right side of the screen.
        layoutParams.topMargin = landscape ? AppUtils.dpToPx(getContext(), 101) - AppUtils.getStatusBarHeight(getContext()) : AppUtils.dpToPx(getContext(), 101);
        layoutParams.leftMargin = screenWidth - AppUtils.dpToPx(getContext(), 121);
        setLayoutParams(layoutParams);

        // moveCamera reads these two heights, so they stay 0 until this has run once.
        statusBarHeight = AppUtils.getStatusBarHeight(getContext());
        navigationBarHeight = AppUtils.getNavigationBarHeight(getContext());
    }

    /** Detached only with the meeting screen's window, so the camera thread ends with it. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cameraView.quitCameraThread();
    }

    public void setCameraRotation(int rotation) {
        cameraView.judgeOrientation(rotation);
    }

    public void stopCameraPreview() {
        cameraView.stopEncoding();
    }

    public void hideView() {
        //布局消失
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Shrinks the box to 1x1 pixel instead of changing visibility; setLayoutParams is not
        // called, so the size applies on the next layout pass.
        layoutParams.width = 1;
        layoutParams.height = 1;
    }

    public void setCameraInterface(CameraStateListener listener) {
        cameraListener = listener;
    }

    public void setLocalCamera(boolean open) {
        cameraView.setLocalCamera(open);
    }

    public void stopCameraView(boolean source) {
        ViewGroup parent = (ViewGroup) cameraView.getParent();
        if (parent != null) {
            parent.removeView(cameraView);
        }
        removeAllViews();
        // The local camera is turned off whether or not this layout held the preview.
        cameraView.setLocalCamera(false);
        if (source) {
            // Only when source is true does it also dispatch a phone event.
            PhoneEventDispatcher.dispatch(131, 0);
        }
        cameraActive = false;
    }

    public void showCamera() {
        //布局显示
        ViewGroup parent = (ViewGroup) cameraView.getParent();
        if (parent != null) {
            parent.removeView(cameraView);
        }
        removeAllViews();

        addView(cameraView);

        updateLayoutMargins();
        setVisibility(VISIBLE);
        // Calls onHideCamera one second after the preview is shown.
        messageHandler.sendEmptyMessageDelayed(0, 1000);

        //本地显示摄像头
        cameraView.setLocalCamera(true);
        cameraActive = true;
    }

    public void resumeCamera() {
        // Waits one second, then re-shows the box only if sharing is still on and it is currently
        // not visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (meetingData.isSharingCamera() && getVisibility() != VISIBLE) {
                    Logger.debug(TAG, "onResumeCamera=======================");
                    cameraListener.onResumeCamera();
                    setVisibility(VISIBLE);
                    messageHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }, 1000);
    }

    public void updateCameraSize() {
        // The landscape flag is passed unchanged to setCameraPortrait.
        cameraView.setCameraPortrait(landscape);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        boolean show = AppPreferences.isLocalVideoShow(getContext());
        AppLog.debug(TAG, "show " + show);
        // With the preference on, the box is 112x63dp, a 16:9 shape; with it off it collapses to
        // 1x1 pixel, as in hideView.
        if (show) {
            layoutParams.width = AppUtils.dpToPx(getContext(), 112);
            layoutParams.height = AppUtils.dpToPx(getContext(), 63);
        } else {
            layoutParams.width = 1;
            layoutParams.height = 1;
        }
    }

    public void setOrientation(boolean isUp, boolean isLand) {
        landscape = isLand;
        // Size is updated only when isUp is true, but screen size and margins are refreshed either
        // way.
        if (isUp) {
            updateCameraSize();
        }
        screenWidth = AppUtils.getScreenWidth(getContext());
        screenHeight = AppUtils.getScreenHeight(getContext());

        // Cleared so the next touch-down measures the title offset again in the new orientation.
        titleHeight = null;

        updateLayoutMargins();
        Logger.debug(TAG, "aaaaaaaaaamScreenWidth :" + screenWidth + "//mScreenHeight :" + screenHeight);
    }
}
