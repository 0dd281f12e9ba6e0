/*
 * Shows a small draggable overlay window with a stop control on top of other apps and passes stop
 * taps to one registered listener. A single shared instance, built from the application context,
 * owns the inflated view, the window manager and the layout params. Those are set in
 * showThumbWindow, so hiding, relayout and dragging only act after it has run. Touches on the root
 * view, the stop icon and the stop text all go to onTouch, which moves the window by the finger's
 * raw screen movement and applies each step through updateThumbLayout.
 */
package app.media.encode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.xmeeting.R;

import app.common.Logger;

public class FloatWindowController implements View.OnTouchListener {
    private Context appContext;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View thumbView; // 小悬浮窗的视图
    private int lastTouchX; //手指按下的 X 坐标
    private int lastTouchY; //手指按下的 Y 坐标
    private int startX = 0; //悬浮窗开始时的 X 坐标
    private int startY = 0; //悬浮窗开始时的 Y 坐标
    private StopListener stopListener;
    /**
     * Only an application context is stored in the shared instance, which is why the lint warning
     * about a static context field is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static FloatWindowController instance;

    private FloatWindowController(Context app){
        appContext = app.getApplicationContext();
    }

    /**
     * Creates the shared controller lazily with a double check, so the lock is taken only while no
     * instance exists yet. The context from the first call is the one kept, and later arguments
     * are ignored.
     */
    public static FloatWindowController getInstance(Context app) {
        if (instance == null) {
            synchronized (FloatWindowController.class) {
                if (instance == null) {
                    instance = new FloatWindowController(app);
                }
            }
        }
        return instance;
    }

    /**
     * Removes the overlay and clears thumbView so that a later showThumbWindow inflates a fresh
     * view. Calling it again, or before any show, does nothing.
     */
    public void hideThumbWindow() {
        if (windowManager != null && thumbView != null) {
            windowManager.removeView(thumbView);
            thumbView = null;
        }
    }

    public interface StopListener {
        void onStopRequested();
    }

    public void setStopListener(StopListener listener) {
        stopListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showThumbWindow() {
        Logger.debug("WindowController", "showThumbWindow");
        // An overlay that is already shown makes this return at once, so repeated calls never add
        // a second window.
        if (thumbView != null)
            return;

        // 小悬浮窗的 View
        LayoutInflater inflater = LayoutInflater.from(appContext);
        thumbView = inflater.inflate(R.layout.float_screen_view, null);
        // The root view gets the drag listener, so pressing anywhere on the overlay and moving the
        // finger moves the window.
        thumbView.setOnTouchListener(this);

        View bgView = thumbView.findViewById(R.id.unshare_screen_bg_id);
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopListener != null) {
                    Logger.debug("WindowController", "event confliced clicked");
                    stopListener.onStopRequested();
                }
            }
        });

        //停止投屏button
        ImageView screenStopButton = (ImageView) thumbView.findViewById(R.id.screen_stop_imageButton);
        screenStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopListener != null) {
                    Logger.debug("WindowController", "event confliced clicked");
                    stopListener.onStopRequested();
                }
            }
        });
        // The icon and the text also get the drag listener, so a drag can start on them. onTouch
        // returns false for a tap, which lets the click handler still fire. It returns true on
        // release only after the window has moved more than 5 px, which keeps the click from
        // firing after a drag.
        screenStopButton.setOnTouchListener(this);

        //停止投屏文字
        TextView textView = (TextView)thumbView.findViewById(R.id.screen_stop_textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopListener != null) {
                    Logger.debug("WindowController", "event confliced clicked");
                    stopListener.onStopRequested();
                }
            }
        });
        textView.setOnTouchListener(this);

        // If no window manager is returned, nothing is added to the screen.
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Point point = new Point();
            // This is the display size in pixels, used below to place the window at the right
            // edge.
            windowManager.getDefaultDisplay().getSize(point);
            int width = point.x;
            int height = point.y;


            layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            // NOT_TOUCH_MODAL passes touches outside the overlay to the windows beneath it, and
            // NOT_FOCUSABLE keeps the overlay from taking key input. TYPE_APPLICATION_OVERLAY
            // needs the draw-over-other-apps permission.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

            // START|TOP makes x and y offsets from the top-left corner, the same origin as the raw
            // coordinates that onTouch adds to them.
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            // Starts at the right edge, 380 px above the bottom. For example, a 1080x2340 screen
            // and a 200 px wide window give (880, 1960).
            thumbView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Measuring with unspecified specs gives the view's natural width before it is
            // attached, so the window's right edge lands on the screen's right edge.
            int x = width - thumbView.getMeasuredWidth();
            int y = height - 380;
            layoutParams.x = x;
            layoutParams.y = y;

            windowManager.addView(thumbView, layoutParams);
        }
    }

    /**
     * Pushes the current layoutParams to the shown overlay. Before a show, or after a hide, it
     * does nothing.
     */
    public void updateThumbLayout() {
        if (windowManager != null && layoutParams != null && thumbView != null) {
            windowManager.updateViewLayout(thumbView, layoutParams);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN and MOVE always return false here, and only UP can report a drag.
        boolean dragged = false;
        Logger.debug("WindowController", "Float touched:"+event.getAction());
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The finger position and the window's starting position are both saved so that UP
                // can tell how far the window travelled.
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                startX = layoutParams.x;
                startY = layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each step moves the window by the change since the last event. For example, a
                // finger going from rawX 500 to 520 adds 20 to x. The last point is then reset, so
                // the next step is measured from 520.
                int dx = x - lastTouchX;
                int dy = y - lastTouchY;
                layoutParams.x += dx;
                layoutParams.y += dy;
                lastTouchX = x;
                lastTouchY = y;
                updateThumbLayout();
                break;
            case MotionEvent.ACTION_UP:
                // For example, a window that started at x 880 and ends at 883, with y unchanged,
                // counts as a tap. False is returned and the click goes through.
                if (Math.abs(startX - layoutParams.x) > 5 || Math.abs(startY - layoutParams.y) > 5) {
                    dragged = true;
                }
                break;
        }

        return dragged;
    }
}
