/*
 * Meets the VideoEncoder contract with empty bodies, so frames fed here are dropped and no output
 * is ever produced.
 */
package com.cynonex.xmeeting.video;

import android.content.Context;

/**
 * Video encoder that does nothing.
 */

public class EncoderSDKVersion15 extends VideoEncoder {

    public EncoderSDKVersion15(Context context) {
    }

    @Override
    public void close() {

    }

    @Override
    public void init(int w, int h, int framerate, int bitrate, int previewFormat, int realOrientation, boolean is720p) {

    }

    @Override
    public void feedFrame(byte[] frame) {

    }

    @Override
    public void flush() {

    }
}
