/*
 * Singleton that holds the screen orientation, portrait by default, and declares native methods
 * for screen-share buffers, encoded frame data and starting managers. It also declares per-call
 * queries for the audio codec and the loss rates.
 */
package com.cynonex.xmeeting.video;

import android.content.pm.ActivityInfo;

public class ShareScreen {
	
	public final static String TAG = ShareScreen.class.getSimpleName();
	
	private static ShareScreen mInstance;
	private int mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
    public static ShareScreen getInstance() {
    	if (mInstance == null) {
    		mInstance = new ShareScreen();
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
	
	public native void setLocalDatas(int localCamera, byte[] data, int width, int height, int type);
	
	/**
	 * WebEncoderSDKVersion16 passes a boxed 1 from init and null from close.
	 */
	public native void StartManagers(Object encoder);
	
	
	public native int getChannelAudioCodec(int callID);
	public native int[] getChannelLossRate(int callID);
	
}
