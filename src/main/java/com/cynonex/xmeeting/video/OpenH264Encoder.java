/*
 * Adapts a native H.264 encoder behind OpenH264EncoderController to the VideoEncoder contract.
 * init records the capture parameters, then configures the native side in this order: initialize,
 * set input format and orientation, set target size, rate and bitrate, then start. Only after that
 * does feedFrame forward frames. flush restarts the encoder by closing it and re-running init with
 * the stored values.
 */
package com.cynonex.xmeeting.video;

import android.graphics.ImageFormat;

import app.common.AppUtils;
import app.common.Logger;
import app.meeting.PhoneCallData;

public class OpenH264Encoder extends VideoEncoder {
	private int width;
	private int height;
	private int bitrate;
	private int frameRate;
	private int previewFormat;
	private int orientation;
	/**
	 * Gates feedFrame and flush; it is true only between init and close.
	 */
	private boolean running = false;
	private boolean is720p = false;
	
	@Override
	public void init(int width, int height, int frameRate, int bitrate,
			int previewFormat, int orientation, boolean is720p) {
	  	this.is720p = is720p;
		this.width = width;
		this.height = height;
		this.bitrate = bitrate;
		this.frameRate = frameRate;
		this.previewFormat = previewFormat;
		this.orientation = orientation;
		Logger.debug("OpenH264Encoder","OpenH264Encoder initEncoder mOrientation========================== : "+orientation);
		// Both the field and the local are reset, so the native call and any later flush both use
		// 0.
		if (AppUtils.isDisabled() && this.orientation == 180) {
			this.orientation = 0;
			orientation = 0;
		}
		Logger.debug("OpenH264Encoder", "initEncoder :mWidth" + width + "//mHeight :"
			+ height + "//previewFormat" + previewFormat);
		OpenH264EncoderController.getInstance().nativeInitOpenH264Encoder();
			
		Logger.debug("OpenH264Encoder","initEncoder orientation "+orientation);
		OpenH264EncoderController.getInstance().nativeSetOpenH264ExtParam(
				toOpenH264Format(previewFormat), orientation);

		String resolution = PhoneCallData.getInstance(null)
				.getResolution();

		// 1280 × 720 for "720P" or "1080P" when is720p; 640 × 360 in every other case, unknown
		// strings included.
		int targetWidth = 640;
		int targetHeight = 360;

		if (resolution.equalsIgnoreCase("480P")) {
			// 480P keeps 640x360
		} else if (resolution.equalsIgnoreCase("720P")
				|| resolution.equalsIgnoreCase("1080P")) {
			targetWidth = 1280;
			targetHeight = 720;

		}

		if (!is720p) {
			targetWidth = 640;
			targetHeight = 360;
		}

		Logger.debug("OpenH264Encoder", "nativeSetOpenH264Param :"
			+ targetWidth + "//" + targetHeight);
		OpenH264EncoderController.getInstance().nativeSetOpenH264Param(
			targetWidth, targetHeight, frameRate, bitrate, 4);

		OpenH264EncoderController.getInstance().nativeStartOpenH264Encoder();
		running = true;
	}

	@Override
	public void feedFrame(byte[] data) {
		if (running) {
			// Passes the capture width and height given to init, not the target size, together
			// with the inherited encoderType.
			OpenH264EncoderController.getInstance().nativePutYUVDate(data,
					width, height, encoderType);
		}
	}

	@Override
	public void close() {
		OpenH264EncoderController.getInstance().nativeStopOpenH264Encoder();
		this.running = false;
		Logger.debug("OpenH264Encoder", "closeEncoder");
	}

	/**
	 * Skipped when not running, so flushing a closed encoder never reopens it. The stored
	 * orientation is reused, already reset from 180 if that rule applied.
	 */
	@Override
	public void flush() {
		if (running) {
			close();
			init(width, height, frameRate, bitrate, previewFormat, orientation, is720p);
		}
	}

	/**
	 * NV21 maps to 1, and every other preview format maps to 0.
	 */
	public int toOpenH264Format(int v4l2Format) {
		if (v4l2Format == ImageFormat.NV21) {
			return 1;
		} else {
			return 0;
		}

	}
}
