/*
 * Adapts VideoEncoder calls to an EncodeManager and passes each encoded frame to the shared
 * NewVideoEncodeController. init registers local surfaces and native buffers, configures a new
 * EncodeManager, attaches the listener and starts it. feedFrame queues frames, and close stops the
 * manager and clears the surfaces.
 */
package com.cynonex.xmeeting.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;

import app.common.Logger;

/**
 * Video encoder backed by MediaCodec through EncodeManager.
 */
@TargetApi(16)
public class EncoderSDKVersion16 extends VideoEncoder {
	EncodeManager encodeManager;
	private Context context;
	private NewVideoEncodeController videoEncodeController = NewVideoEncodeController
			.getInstance();

	public EncoderSDKVersion16(Context context) {
		this.context = context;
	}

	@Override
	public void close() {
		Logger.debug("EncoderSDKVersion16",
				"initEncoder close");
		// Before init this does nothing. encodeManager is kept afterwards, and a later close is
		// harmless because stopEncoder returns early once its thread is gone.
		if (encodeManager != null) {
			encodeManager.stopEncoder();
			videoEncodeController.setLocalVideoSurfaces(null);
		}
	}

	@Override
	public void init(final int w, final int h, int framerate, int bitrate,
			int previewFormat, int realOrientation, boolean is720p) {

		Logger.debug(
				"EncoderSDKVersion16",
				"initEncoder :width :" + w + ", height=" + h + ",framerate="
						+ framerate + ", bitrate=" + bitrate
						+ ",previewFormat=" + previewFormat + ",orientation="
						+ realOrientation);
		videoEncodeController
				.setLocalVideoSurfaces(1);
		videoEncodeController.setLocalNativeBuffers(w, h);
		encodeManager = new EncodeManager(context);
		encodeManager.configure(w, h, previewFormat, realOrientation,
				framerate, bitrate, is720p);
		// The field listener already exists, and it is attached before startEncoder, so the first
		// encoded output reaches the controller.
		setListener(frameListener);
		encodeManager.startEncoder();
	}

	@Override
	public void feedFrame(byte[] frame) {
		// init must come first; encodeManager is null until then.
		encodeManager.enqueueFrame(frame);
	}

	public void setListener(EncodeManager.EncodedFrameListener listener) {
		encodeManager.setListener(listener);
	}
	
	@Override
	public void flush() {

	}
	private EncodeManager.EncodedFrameListener frameListener = new EncodeManager.EncodedFrameListener() {
		@Override
		public void onEncodedFrame(byte[] frame, MediaCodec.BufferInfo bufferInfo) {
			// The timestamp is converted from microseconds to milliseconds; for example, 2,000,132
			// becomes 2000.
			videoEncodeController.setLocalDatas(
					0, frame,
					frame.length, (int) (bufferInfo.presentationTimeUs / 1000));
		}
	};

}
