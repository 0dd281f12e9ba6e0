/*
 * Empty MediaCodec.Callback: every method ignores its arguments, so a codec using it gets no
 * input, output, error or format handling from here.
 */
package com.cynonex.xmeeting.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

class MediaCodecCallback extends MediaCodec.Callback{

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
    }
}
