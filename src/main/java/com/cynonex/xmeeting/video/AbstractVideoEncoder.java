/*
 * Declares an encoder lifecycle: init with frame size, rate, bitrate, format and orientation, then
 * encode frame bytes, then close.
 */
package com.cynonex.xmeeting.video;

public abstract class AbstractVideoEncoder {

	public abstract void init(int width, int height, int frameRate,
			int bitrate, int previewFormat,int orientation, boolean is720p);

	public abstract void encode(byte[] data);

	public abstract void close();


}
