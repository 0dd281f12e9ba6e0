/*
 * Passes TextureView surface events and decoded frames on to a VideoViewListener. It also declares
 * native decode-setup methods from the videocontrol library. Frames come in through setVideoBuf or
 * setDemoBuf, and the pager's current item decides which one passes. setBuf swaps the dimensions
 * for orientations 0 and 8, reports a size change once for each new size, then hands the frame on.
 * mOldWidth and mOldHeight hold the last reported size; initVideoSize and a new surface reset
 * them.
 */
package com.cynonex.xmeeting.video;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.cynonex.xmeeting.common.view.VideoViewPage;

public class NewVideoController{
	public static final String TAG = "NewVideoController";
	private TextureView mRemoteView;
	private VideoViewListener mVideoViewListener;
	private VideoViewPage mViewpage;
	/**
	 * Only the values 0 and 8 swap width and height in setBuf; the default 1 keeps them.
	 */
	private int mCurrentOrientation = 1;
	/**
	 * Zero means no size reported yet, so the next non-zero size is always reported.
	 */
	private int mOldWidth = 0;
	private int mOldHeight = 0;
	private DecoderManager mDecoderManager;

	public NewVideoController(TextureView mRemoteView, VideoViewListener mVideoViewListener,VideoViewPage mViewpage){
		this.mRemoteView = mRemoteView;
		this.mVideoViewListener = mVideoViewListener;
		this.mViewpage = mViewpage;
	}

	public int getCurrentOrientation() {
		return mCurrentOrientation;
	}

	public void init(){
		mRemoteView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
				// A new surface clears the remembered size, so the first frame drawn on it reports
				// its size again.
				mOldHeight = mOldWidth = 0;
				if (mVideoViewListener != null) {
					mVideoViewListener.onSurfaceAvailable(surfaceTexture,width,height);
				}
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
				if (mVideoViewListener != null) {
					mVideoViewListener.onSurfaceSizeChanged(surfaceTexture,width,height);
				}
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
				if (mVideoViewListener != null) {
					mVideoViewListener.onSurfaceDestroyed(surfaceTexture);
				}
				// Returning true tells the TextureView to release the SurfaceTexture itself once
				// this returns.
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				if (mVideoViewListener != null) {
					mVideoViewListener.onSurfaceUpdated(surface);
				}
			}
		});
	}

	public void initVideoSize() {
		mOldWidth = 0;
		mOldHeight = 0;
	}

	public void setCurrentOrientation(int mCurrentOrientation) {
		this.mCurrentOrientation = mCurrentOrientation;
	}

	public void setDecoderManager(DecoderManager mDecoderManager) {
		this.mDecoderManager = mDecoderManager;
	}

    /**
     * True when there is no pager or the pager is not on item 1, so exactly one of setDemoBuf and
     * setVideoBuf passes a given frame.
     */
    private boolean isDemo(){
        return mViewpage == null || mViewpage.getCurrentItem() != 1;
    }


    public void setDemoBuf(int w, byte[] outBuffer, int outWidth, int outHeight) {
        if (!isDemo()){
            return;
        }
        setBuf(w,outBuffer,outWidth,outHeight);
    }

    public void setVideoBuf(int w, byte[] outBuffer, int outWidth, int outHeight) {
        if (isDemo()) return;
        setBuf(w,outBuffer,outWidth,outHeight);
    }

	private void setBuf(int w, byte[] outBuffer, int outWidth, int outHeight) {
		int videoWidth = outWidth;
		int videoHeight = outHeight;
		// width and height are swapped for orientations 0 and 8
		if (mCurrentOrientation == 0
				|| mCurrentOrientation == 8) {
			videoWidth = outHeight;
			videoHeight = outWidth;
		}
		// Reported when either dimension differs from the last ones, e.g. 1280x720 to 1280x960.
		if ((videoWidth != mOldWidth || videoHeight != mOldHeight) && mVideoViewListener != null) {
			mVideoViewListener.onVideoSizeChanged(videoWidth, videoHeight);
			mOldWidth = videoWidth;
			mOldHeight = videoHeight;
		}
		// Data is handed on for every frame, with the swapped dimensions, whether or not the size
		// changed.
		if(mVideoViewListener != null)
			mVideoViewListener.onVideoData(w,outBuffer,videoWidth,videoHeight);
	}

	/**
	 * This reports the size directly without updating mOldWidth or mOldHeight, so setBuf's own
	 * change check is not affected.
	 */
	public void setRemoteVideoSize(int width, int height){
		if(mVideoViewListener != null)
			mVideoViewListener.onVideoSizeChanged(width,height);
	}

	public interface VideoViewListener {
		void onSurfaceAvailable(SurfaceTexture singleSurface, int w, int h);

		void onSurfaceUpdated(SurfaceTexture surface);

		void onVideoData(int w, byte[] outBuffer, int outWidth, int outHeight);

		void onSurfaceSizeChanged(SurfaceTexture surface, int width, int height);
		
		void onVideoSizeChanged(int outWidth, int outHeight);
		
		void onSurfaceDestroyed(SurfaceTexture surface);
	}

	static{
		// The library is loaded when the class is initialized, before any native method below can
		// be called; if it is absent, initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("videocontrol");
	}
	public native void setTypeDecode(int type);
	public native void setOrientation(int orientation);
	public native void setRemoteVideoSurfaceRGB(int type, Object surface);
	public native void setRemoteDemoSurfaceRGB(int type,Object surface);
	public native void updateRemoteVideoFrameRect(int type, int width, int height);
	public native void updateRemoteDemoFrameRect(int type, int width, int height);
	public native void startVideoMediacodecDecode(int type);
	public native void stopVideoMediacodecDecode(int type);
	public native void startDemoMediacodecDecode(int type);
	public native void stopDemoMediacodecDecode(int type);
}
