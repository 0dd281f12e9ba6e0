/*
 * Adapts WebEncodeManager for screen sharing. init starts the native managers, sizes the native
 * buffers, creates and configures an encode manager and starts its thread. encode queues frames.
 * Each encoded buffer goes to ShareScreen.setLocalDatas. close passes null to StartManagers and
 * stops the encoder. encode and setFrameListener use the manager created in init, so init must run
 * first.
 */
package com.cynonex.xmeeting.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.os.Build;

import app.common.Logger;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class WebEncoderSDKVersion16 extends AbstractVideoEncoder {
	
	private WebEncodeManager encodeManager;
	private Context context;
	private ShareScreen shareScreen = ShareScreen.getInstance();
	
	
	public WebEncoderSDKVersion16(Context context) {
		this.context = context;
	}

	@Override
	public void close() {
		Logger.debug("WebEncoderSDKVersion16", "initEncoder close");
		shareScreen.StartManagers(null);
		if (encodeManager != null){
			encodeManager.stopEncoder();
			
		}
	}

	@Override
	public void init(int width, int height, int frameRate, int bitrate,
			int previewFormat, int orientation, boolean is720p) {
		
		Logger.debug("WebEncoderSDKVersion16", "initEncoder :" + "width :" + width + ", height=" + height + ",framerate=" + frameRate
				+ ", bitrate=" + bitrate + ",previewFormat=" + previewFormat
				+ ",orientation=" + orientation);
		shareScreen.StartManagers(1);
		shareScreen.setLocalNativeBuffers(width, height);
		
		encodeManager = new WebEncodeManager(context);
		encodeManager.initCodec(width, height, previewFormat, orientation, frameRate, bitrate, is720p);
		// The listener is set after initCodec and before startEncoder, so the first encoded buffer
		// already reaches it.
		setFrameListener(bufferListener);
		encodeManager.startEncoder();
	}
	
	@Override
	public void encode(byte[] data) {
		encodeManager.feedFrame(data);
	}
	
	public void setFrameListener(WebEncodeManager.FrameListener listener) {
		encodeManager.setFrameListener(listener);
    }
	private WebEncodeManager.FrameListener bufferListener = new WebEncodeManager.FrameListener() {

		@Override
		public void onFrame(byte[] buffer, MediaCodec.BufferInfo info) {
			// Passes the buffer length and the presentation time in milliseconds; for example,
			// 2000132 µs becomes 2000.
			shareScreen.setLocalDatas(0, buffer, buffer.length, (int)(info.presentationTimeUs/1000), 0);
		}

	};
	
}
