/*
 * Extends the pager so that paging can be switched off by setScroll and paused while a
 * ZoomTextureView reports that its content is being moved. It also reports each finger lift to a
 * ScrollChangeListener. Both touch methods catch IllegalArgumentException from the pager and log
 * it instead of letting it propagate.
 */
package com.cynonex.xmeeting.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cynonex.xmeeting.video.view.ZoomTextureView;

import app.common.Logger;

import app.util.AppLog;

public class VideoViewPage extends ViewPager implements ZoomTextureView.MovingListener {

    /**
     * scrollEnable gates both interception and touch handling; isZoom, set between onMoveStart and
     * onMoveEnd, only gates interception.
     */
    private boolean scrollEnable = true, isZoom = false;

    public VideoViewPage(Context context) {
        super(context);
    }

    public boolean isScrollEnabled() {
        return this.scrollEnable;
    }

    @Override
    public void onMoveStart() {
        isZoom = true;
    }

    @Override
    public void onMoveEnd() {
        isZoom = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Returning false leaves the gesture with the child view, so a pan on the zoomed video
            // does not turn the page.
            if (!scrollEnable || isZoom) {
                return false;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.error("VideoViewpage", "onInterceptTouchEvent IllegalArgumentException: " + e.getMessage());
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // When paging is off the event is refused before the listener is told, so onTouchUp
            // fires only while scrolling is enabled.
            if (scrollEnable) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (listener != null) {
                        // The listener is told before the pager handles the lift.
                        listener.onTouchUp();
                    }
                }
                return super.onTouchEvent(event);
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.error("VideoViewpage", "onTouchEvent IllegalArgumentException: " + e.getMessage());
        }

        // The same event is tried once more; if it throws again it is dropped, not rethrown.
        if (scrollEnable) {
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                Logger.error("VideoViewpage", "onTouchEvent IllegalArgumentException: " + e.getMessage());
            }
        }

        return false;
    }

    public interface ScrollChangeListener {
        /**
         * called on an ACTION_UP event
         */
        public void onTouchUp();
    }

    public VideoViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        this.listener = listener;
    }

    public void setScroll(boolean scrollEnable) {
        AppLog.infoWithTag("VideoViewpage", "setScroll: " + scrollEnable);
        this.scrollEnable = scrollEnable;
    }

    /**
     * Stays null until setOnScrollChangeListener is called; onTouchEvent checks for that.
     */
    private ScrollChangeListener listener;
}
