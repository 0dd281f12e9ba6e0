/*
 * Singleton that holds the current screen orientation, portrait by default, and declares native
 * methods for local video buffers, frame rectangles, frame data, the encoder surface and
 * orientation. The natives come from the video_encodecontrol library.
 */
package com.cynonex.xmeeting.video;

import android.content.pm.ActivityInfo;

public class NewVideoEncodeController {
	
	public static final String TAG = NewVideoEncodeController.class.getSimpleName();
	
	private static NewVideoEncodeController mInstance;
	private int mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
    public static NewVideoEncodeController getInstance() {
    	if (mInstance == null) {
    		mInstance = new NewVideoEncodeController();
    	}
    	return mInstance;
    }
    
    public int getCurrentOrientation() {
		return mCurrentOrientation;
	}
    
    public void setCurrentOrientation(int currentOrientation) {
		mCurrentOrientation = currentOrientation;
	}
	
    public native void setLocalNativeBuffers(int width, int height);
    
    public native void updateLocalVideoFrameRects(int width, int height);
	
	public native void setLocalDatas(int localCamera, byte[] data, int width, int height);
	
	public native void setLocalVideoSurfaces(Object encoder);
	
	public native void setOrientations(int orientation);
	
	static {
		// Loading the library during class initialization binds the natives before any instance
		// exists. If the library is absent, the class fails to initialize.
		System.loadLibrary("video_encodecontrol");
	} 
}
