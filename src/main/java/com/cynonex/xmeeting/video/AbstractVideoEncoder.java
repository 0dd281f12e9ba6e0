package com.cynonex.xmeeting.video;

/**
 * Subclasses get all settings in init; encode takes one frame as bytes.
 */
public abstract class AbstractVideoEncoder {

	public abstract void init(int width, int height, int bitrate,
			int frameRate, int previewFormat,int orientation, boolean flipped);

	public abstract void encode(byte[] data);

	public abstract void close();


}
