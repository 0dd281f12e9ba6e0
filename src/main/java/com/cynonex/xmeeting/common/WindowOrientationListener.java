package com.cynonex.xmeeting.common;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Reports the screen rotation the device is held in, as Surface.ROTATION_0..3, once per change.
 * It wraps an OrientationEventListener, whose degrees count clockwise while ROTATION_* count the
 * other way: 90 degrees is ROTATION_270, 270 degrees is ROTATION_90. A device lying flat reports
 * nothing.
 */
public abstract class WindowOrientationListener {

    private final OrientationEventListener sensorListener;
    private int lastRotation = -1;

    public WindowOrientationListener(Context context) {
        sensorListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                int quarter = ((degrees + 45) / 90) % 4;
                int rotation = quarter == 1 ? Surface.ROTATION_270
                        : quarter == 3 ? Surface.ROTATION_90
                        : quarter == 2 ? Surface.ROTATION_180 : Surface.ROTATION_0;
                if (rotation != lastRotation) {
                    lastRotation = rotation;
                    WindowOrientationListener.this.onOrientationChanged(rotation);
                }
            }
        };
    }

    /**
     * @param rotation Surface.ROTATION_0, ROTATION_90, ROTATION_180 or ROTATION_270
     */
    public abstract void onOrientationChanged(int rotation);

    public void enable() {
        lastRotation = -1;
        sensorListener.enable();
    }

    public void disable() {
        sensorListener.disable();
    }
}
