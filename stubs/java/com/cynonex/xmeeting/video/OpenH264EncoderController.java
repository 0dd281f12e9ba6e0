package com.cynonex.xmeeting.video;

/**
 * Stand-in for the native OpenH264 encoder (a device codec, not rebuilt here): it takes the calls
 * the app makes and encodes nothing. The app's camera path uses the MediaCodec encoder instead.
 */
public class OpenH264EncoderController {

    private static OpenH264EncoderController instance;

    public static synchronized OpenH264EncoderController getInstance() {
        if (instance == null) {
            instance = new OpenH264EncoderController();
        }
        return instance;
    }

    public void nativeInitOpenH264Encoder() {
    }

    public void nativeSetOpenH264ExtParam(int format, int orientation) {
    }

    public void nativeSetOpenH264Param(int width, int height, int bitrate, int frameRate, int keyIntervalSec) {
    }

    public void nativeStartOpenH264Encoder() {
    }

    public void nativePutYUVDate(byte[] data, int width, int height, int type) {
    }

    public void nativeStopOpenH264Encoder() {
    }
}
