/*
 * TextureView that zooms and pans itself by changing its scale and translation. Its touch listener
 * is installed on the parent view once the view is posted. One-finger events go to a drag detector
 * and two-finger events go to a scale detector, and the scale is saved through ZoomScaleListener
 * when a gesture ends. MovingListener callbacks report when a drag starts and ends.
 */
package com.cynonex.xmeeting.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewParent;

import app.common.Logger;

import com.cynonex.xmeeting.video.VideoViewListener;
import com.cynonex.xmeeting.video.ZoomGestureDetector;
import com.cynonex.xmeeting.video.ZoomGestureListener;
import com.cynonex.xmeeting.video.ZoomScaleDetector;
import com.cynonex.xmeeting.video.ZoomScaleListener;

/**
 * Texture view with pinch-to-zoom and drag support.
 */
public class ZoomTextureView extends TextureView {

    /**
     * Cleared by the first event with two or more pointers and set again only on ACTION_UP, so a
     * pinch keeps sending every event, including single-finger ones, to the scale detector until
     * all fingers lift.
     */
    private boolean touchEnabled = true;

    /**
     * Static, so the latest setVideoSize call from any instance sets them for all instances.
     */
    public static int viewWidth, viewHeight;
    private ZoomScaleDetector scaleDetector;
    private ZoomGestureDetector dragDetector;
    private ZoomScaleListener zoomState;
    private ZoomGestureListener transformController;
    public static float maxVideoHeight;
    private ZoomTextureView.MovingListener movingListener;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {

            // Three or more fingers while enabled are consumed and ignored. Two fingers, or any
            // event after a pinch has begun, go to the scale detector.
            if (event.getPointerCount() != 1 || !touchEnabled) {
                if (event.getPointerCount() != 2 && touchEnabled) {
                    return true;
                } else {
                    // getAction equals ACTION_UP only when the last pointer lifts; pointer-up
                    // events carry other values, so the pinch stays active until then.
                    touchEnabled = event.getAction() == MotionEvent.ACTION_UP;
                    if (touchEnabled) {
                        zoomState.saveScale();
                    }
                    return scaleDetector.onTouchEvent(event);
                }
            } else {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    zoomState.saveScale();
                    notifyMoveEnd();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    notifyMoveStart();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // At scale 1.0 there is nothing to pan, so the move is reported as ended and
                    // the event is not consumed.
                    if (getScaleX() == 1.0F) {
                        notifyMoveEnd();
                        return false;
                    }
                }

                return dragDetector.onTouchEvent(event);
            }
        }
    };


    public ZoomTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        zoomState = new ZoomScaleListener(this);

        // The ZoomGestureListener reset callback is reported to the MovingListener as the end of a
        // move.
        transformController = new ZoomGestureListener(this, new ZoomGestureListener.ZoomCallback() {
            public void reset() {
                notifyMoveEnd();
            }
        });
        scaleDetector = new ZoomScaleDetector(this.getContext(), zoomState);
        dragDetector = new ZoomGestureDetector(this.getContext(), transformController);
        this.setClickable(false);
        attachTouchListener();
    }

    private void notifyMoveStart() {
        if (movingListener != null) {
            movingListener.onMoveStart();
        }
    }

    private void notifyMoveEnd() {
        if (movingListener != null) {
            movingListener.onMoveEnd();
        }
    }

    /**
     * Posted so that getParent is read after the view has been attached; if there is no parent, no
     * listener is set, but the zoom is still reset.
     */
    public void attachTouchListener() {
        this.post(new Runnable() {
            public void run() {
                ViewParent viewGroup = getParent();
                Logger.debug("ZoomTextureView", "viewGroup = " + viewGroup);
                if (viewGroup != null) {
                    ((View) viewGroup).setOnTouchListener(touchListener);
                }

                resetZoom();
            }
        });
    }

    /**
     * Returns to scale 1.0 with no translation and saves that as the current scale, so the next
     * gesture starts from it.
     */
    public void resetZoom() {
        this.setScaleX(1.0F);
        this.setScaleY(1.0F);
        this.setTranslationX(0.0F);
        this.setTranslationY(0.0F);
        this.invalidate();
        this.zoomState.saveScale();
    }

    public void setVideoSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        Logger.debug("ZoomTextureView", "mWidth=" + viewWidth + " ,mHeight = " + viewHeight);
    }

    public void setVideoViewListener(VideoViewListener listener) {
        if (transformController != null) {
            transformController.setListener(listener);
        }
    }

    public void setOnMovingListener(ZoomTextureView.MovingListener listener) {
        this.movingListener = listener;
    }

    /**
     * Static, so every instance shares the last height set.
     */
    public void setVideoMaxHeight(int height) {
        Logger.debug("ZoomTextureView", "setVideoMaxHeight ======" + height);
        maxVideoHeight = (float) height;
    }

    public interface MovingListener {
        void onMoveStart();

        void onMoveEnd();
    }

    public ZoomTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomTextureView(Context context) {
        this(context, null);
    }
}
