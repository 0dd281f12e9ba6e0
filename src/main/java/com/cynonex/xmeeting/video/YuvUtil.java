/*
 * Native YUV helpers for format conversion, cropping and an extra stride setting, backed by the
 * yuv_util library loaded at class initialization.
 */
package com.cynonex.xmeeting.video;

public class YuvUtil {
	
    public static native void converYUV(byte[] yv12, byte[] i420, int width, int height);
    
    /**
     * WebEncodeManager passes layout 0 for semi-planar encoder input and input format 0 for NV21
     * camera frames, and 1 otherwise.
     */
    public static native void converWebYUV(byte[] yv12, byte[] i420, int width, int height, int outYUVLayout, int inColorFormat);
    
    public static native void cropYUV420(byte[] data, byte[] output, int width, int height, int rectX, int rectY);
    
    public static native void setExtParam(int key, int pxstride, int rowstride);
    
    static {
		System.loadLibrary("yuv_util");
	} 
}
