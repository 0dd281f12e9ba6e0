/*
 * Base type for video encoders: init takes the stream settings, feedFrame takes each raw frame,
 * flush and close end the stream, and encoderType is stored for subclasses.
 */
package com.cynonex.xmeeting.video;

public abstract class VideoEncoder {
    protected int encoderType;

    public void setEncoderType(int type) {
        this.encoderType = type;
    }

    public abstract void close();

    public abstract void init(int width, int height, int frameRate,
            int bitrate, int previewFormat, int orientation,boolean is720p);

    public abstract void feedFrame(byte[] data);

    public abstract void flush();

}
