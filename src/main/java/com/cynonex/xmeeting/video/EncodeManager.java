/*
 * Encodes camera preview frames to H.264 with MediaCodec on a dedicated thread. configure must run
 * first: it sizes the conversion and crop buffers, stores the dimensions, creates the frame queue
 * and chooses the encoder and its color format. startEncoder then launches EncodeThread, which
 * builds the codec and loops: it takes queued frames, converts and crops them with YuvUtil, feeds
 * them in and drains the output to the EncodedFrameListener. The first config output is split into
 * SPS and PPS, which are sent again ahead of IDR frames. stopEncoder joins the thread before
 * releasing the codec, because running and mediaCodec are shared by both threads.
 */
package com.cynonex.xmeeting.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import app.common.AppUtils;
import app.common.Logger;
import app.meeting.PhoneCallData;
import app.util.AppLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

@TargetApi(16)
public class EncodeManager {
    /**
     * Created by configure, and used by enqueueFrame and stopEncoder, so configure has to come
     * before either of them.
     */
    private LinkedBlockingQueue<byte[]> frameQueue;
    private int previewFormat;
    private String codecName;
    private EncodeThread encodeThread;
    private FileOutputStream debugFile;
    private EncodedFrameListener frameListener;
    private int bitrate = -1;
    private int width;
    private int height;
    private int frameRate;
    /**
     * These are filled once from the first output that starts with a start code, with the start
     * codes removed. They are kept for this object's whole life, even when the loop rebuilds the
     * codec.
     */
    private byte[] spsData;
    private byte[] ppsData;
    private Context context;

    // Frame orientation in degrees
    private int orientation;
    /**
     * Holds one 4:2:0 frame of width*height*3/2 bytes; for example, 640x480 gives 460,800 bytes.
     */
    private byte[] yuvBuffer;
    /**
     * Sized to the cropped frame. In 720p landscape it stays unset, because the converted frame is
     * then encoded whole.
     */
    private byte[] cropBuffer;

    private int colorFormat = -1;
    private MediaCodec mediaCodec = null;
    /**
     * Written by startEncoder and stopEncoder on the caller's thread and read by the encode loop;
     * volatile makes the write visible to the loop.
     */
    public volatile boolean running = true;
    private boolean is720p = false;
    /**
     * 0 when the encoder takes YUV420 semi-planar, otherwise 1; passed to YuvUtil.setExtParam.
     */
    private int yuvLayout = 0;
    int frameCount = 0;


    public EncodeManager(Context context) {
        this.context = context;
    }

    /**
     * Derives the presentation time in microseconds from the frame index. Example: with frameRate
     * 15, index 30 gives 30*1,000,000/15 + 132 = 2,000,132. The long cast keeps the product from
     * overflowing int once the index passes 2147.
     */
    private long frameTimeUs(int frameCount) {
        return (long) frameCount * 1000000 / this.frameRate + 132;
    }

    /**
     * Returns the index of the first four bytes at or after start whose low five bits read
     * 0,0,0,1. If there is none, it returns data.length. Example: 06 05 00 00 00 01 65 searched
     * from 0 gives 2.
     */
    private int findStartCode(byte[] data, int start) {

        int end = data.length;
        while (start + 4 <= data.length) {
            if ((data[start + 3] & 0x1f) == 0x01
                    && ((data[start] & 0x1f) == 0x00)
                    && (data[start + 1] & 0x1f) == 0x00
                    && (data[start + 2] & 0x1f) == 0x00) {
                end = start;
                break;
            }
            start++;
        }
        return end;
    }

    /**
     * Landscape (orientation 0 or 180) encodes width x (height in 720p, else 352). Portrait swaps
     * the sides to height x (384 in 720p, else 272). Example: 1280x720 at 90 degrees without 720p
     * gives 720x272. The chosen size is also published through setTertiaryStreams.
     */
    private MediaCodec createCodec() {
        int w = 0;
        int h = 0;
        if (orientation % 180 == 0) {// landscape
            w = width;
            h = is720p ? height : 352;
        } else {// portrait
            w = height;
            h = is720p ? 384 : 272;
        }

        MediaFormat format = MediaFormat.createVideoFormat("video/avc", w, h);
        PhoneCallData.getInstance(context).setTertiaryStreams(new int[]{w, h});
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRate);
        // MediaFormat takes this interval in seconds, so the encoder emits a key frame about every
        // 4 seconds.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 4);

        // If createByCodecName throws, codec stays null and configure throws inside the catch
        // below, so null is returned and the encode thread ends.
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createByCodecName(codecName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.infoWithTag("EncodeManager", "format: " + format);
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return codec;
    }

    /**
     * Blocks until a frame arrives. The interrupt from stopEncoder makes it return null, which the
     * loop skips before rechecking running.
     */
    private byte[] takeFrame() {
        byte[] frame = null;
        try {
            frame = frameQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            frame = null;
        }
        return frame;
    }

    public void startEncoder() {
        // A second start is ignored while a thread exists; stopEncoder clears the field, so start
        // after stop launches a new thread.
        if (this.encodeThread != null) {
            return;
        }

        encodeThread = new EncodeThread();
        Logger.debug("EncodeManager", "aaaaaaaaaaaaaa====startEncoder");
        running = true;
        encodeThread.setPriority(Thread.MAX_PRIORITY);
        encodeThread.start();

    }

    public void stopEncoder() {
        Logger.debug("EncodeManager", "aaaaaaaaaaaaaa====stopEncoder");
        Logger.debug("EncodeManager", "stopEncoder");
        // The published size is cleared even when no thread was started.
        PhoneCallData.getInstance(context).setTertiaryStreams(null);
        if (encodeThread == null) {
            return;
        }
        running = false;
        if (debugFile != null) {
            try {
                debugFile.close();
            } catch (IOException e1) {
                Logger.warn("EncodeManager", "failed closing debug file");
                throw new RuntimeException(e1);
            }

        }
        // The interrupt wakes the encode thread if it is blocked in takeFrame's take.
        encodeThread.interrupt();
        // The thread is waited for, so the codec it uses, or made after the check, is released here.
        try {
            encodeThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        encodeThread = null;
        if (mediaCodec != null) {
            Logger.debug("EncodeManager", "aaaaaaaaaaaaaa====stopEncoder1");
            Logger.debug("EncodeManager", "stopEncoder 1");
            try {

                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
                Logger.debug("EncodeManager", "aaaaaaaaaaaaaa====stopEncoder2");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("EncodeManager", "stopEncoder Exception :" + e);
                Logger.debug("EncodeManager", "aaaaaaaaaaaaaa====stopEncoder2" + e);
            }

        }
        // Drops frames that were queued but never encoded.
        frameQueue.clear();
    }

    protected void configure(int width, int height, int previewFormat, int orientation, int framerate, int bitrate, boolean is720p) {
        Logger.debug("EncodeManager", "late----------- framerate:" + framerate + " bitrate:" + bitrate);

        yuvBuffer = new byte[width * height * 3 / 2];
        this.orientation = orientation;
        // The field and the parameter are both reset, so the crop sizing and setExtParam below
        // also use 0.
        if (AppUtils.isDisabled() && this.orientation == 180) {
            this.orientation = 0;
            orientation = 0;
        }
        // The crop buffer matches the size chosen in createCodec: 720p portrait gets height x 384,
        // and non-720p gets height x 272 portrait or width x 352 landscape.
        if (is720p) {
            if (orientation % 180 != 0) {
                cropBuffer = new byte[height * 384 * 3 / 2];
            }
        } else {
            if (orientation % 180 != 0) {
                cropBuffer = new byte[height * 272 * 3 / 2];
            } else {
                cropBuffer = new byte[width * 352 * 3 / 2];
            }
        }
        this.is720p = is720p;

        this.bitrate = bitrate;
        frameRate = framerate;
        this.width = width;
        this.height = height;
        Logger.debug("EncodeManager", "late----------- width:" + width + " height:" + height);
        Logger.debug("EncodeManager", "mCameraHeight :" + this.height);

        this.frameQueue = new LinkedBlockingQueue<>();
        this.previewFormat = previewFormat;
        this.orientation = orientation;

        MediaCodecInfo mediaCodecInfo = CodecUtil.findEncoderForType("video/avc");
        // Without an encoder, codecName stays unset, so the thread later gets a null codec and
        // ends.
        if (mediaCodecInfo == null) {
            Logger.error("EncodeManager", "Unable to find an appropriate codec for video/avc");
            return;
        }
        this.colorFormat = CodecUtil.selectColorFormat(mediaCodecInfo, "video/avc");
        Logger.debug("EncodeManager", "found colorFormat: " + this.colorFormat);
        this.codecName = mediaCodecInfo.getName();
        yuvLayout = (this.colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) ? 0 : 1;
        Logger.debug("EncodeManager", "found mCodecName: " + this.codecName);
        Logger.debug("EncodeManager", "init  width=" + width + "   , height=" + height + "   ,orientation= " + this.orientation + "   ,framerate= " + this.frameRate + "   ,bitrate= " + this.bitrate + "   ,previewFormat= " + this.previewFormat + "   ,mColorFormat= " + this.colorFormat + "  ,is720P =" + this.is720p);

        // The second argument is 1 when the preview is not NV21; the orientation tells the
        // conversion how to lay out its output.
        YuvUtil.setExtParam(yuvLayout, previewFormat != ImageFormat.NV21 ? 1 : 0, orientation);

    }

    public void enqueueFrame(byte[] frame) {
        // This keeps the backlog short. When more than five frames wait, the oldest is dropped
        // first, so with one producer at most six frames wait.
        if (frameQueue.size() > 5) {
            Logger.debug("EncodeManager", "late----------- put date >5");
            frameQueue.poll();
        }
        frameQueue.add(frame);

    }

    public void setListener(EncodedFrameListener listener) {
        this.frameListener = listener;
    }

    /**
     * Keeps the low five bits of a NAL header byte, for example 0x65 gives 5 and 0x67 gives 7.
     */
    private int nalType(byte b) {
        return b & 0x1f;
    }

    private class EncodeThread extends Thread {

        @Override
        public void run() {
            try {
                // running is left as startEncoder set it: a stopEncoder before this ends the thread.
                this.startCodecAndEncode();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("EncodeManager", "EncodeThread Exception : " + e);
            }
        }

        // this builds a mediacodec, starts it, then goes into "encodeloop"
        private void startCodecAndEncode() {
            try {
                // The codec is assigned on this thread; stopEncoder reads it only after join, when
                // this thread has finished.
                mediaCodec = createCodec();
                if (mediaCodec == null) return;
                mediaCodec.start();
                encodeLoop();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("EncodeManager", "encodeVideoFromBuffer Exception : " + e);
            }

        }

        private void encodeLoop() {
            // These buffer arrays are fetched again after the codec is rebuilt and after
            // INFO_OUTPUT_BUFFERS_CHANGED; indexes from an older array would point at the wrong
            // buffers.
            ByteBuffer[] codecInputBuffers = mediaCodec.getInputBuffers();
            ByteBuffer[] codecOutputBuffers = mediaCodec.getOutputBuffers();
            MediaCodec.BufferInfo encodeBufferInfo = new MediaCodec.BufferInfo();
            int inputChunk = 0;
            int errorNum = 0;
            try {
                while (running) {

                    // Waits up to 10 ms for an input slot. If none is free, the loop goes straight
                    // to draining output.
                    int inputBufIndex = mediaCodec.dequeueInputBuffer(1000 * 10);
                    if (inputBufIndex >= 0) {
                        // The timestamp comes from the count of frames already queued, not from
                        // the clock.
                        long pts = frameTimeUs(inputChunk);
                        long time = System.currentTimeMillis();
                        byte[] frameData = takeFrame();
                        if (frameData == null) continue;

                        // Converts into yuvBuffer and then crops. For portrait the converted frame
                        // is treated as height x width; for example, 480x640 cropped to 480x272.
                        YuvUtil.converYUV(frameData, yuvBuffer, width, height);
                        byte[] info = yuvBuffer;
                        if (!is720p) {
                            if (orientation % 180 == 0) {
                                YuvUtil.cropYUV420(yuvBuffer, cropBuffer, width, height, width, 352);
                                info = cropBuffer;
                            } else {
                                YuvUtil.cropYUV420(yuvBuffer, cropBuffer, height, width, height, 272);
                                info = cropBuffer;
                            }
                        } else {
                            if (orientation % 180 != 0) {
                                YuvUtil.cropYUV420(yuvBuffer, cropBuffer, height, width, height, 384);
                                info = cropBuffer;
                            }
                        }
                        ByteBuffer buffer = codecInputBuffers[inputBufIndex];
                        if (buffer == null || info == null) continue;
                        if (buffer.capacity() < info.length) {
                            Logger.debug("EncodeManager", "what happend?!\t`");
                        }

                        buffer.clear();

                        buffer.put(info);

                        // Only info.length bytes are queued, which matches the cropped frame size.
                        mediaCodec.queueInputBuffer(inputBufIndex, 0, info.length, pts, 0);

                        inputChunk++;

                    }
                    if (mediaCodec == null) {
                        Logger.debug("EncodeManager", "encode data ------nullllll--------->>>");
                    }
                    // One output buffer is drained per loop pass, waiting up to 10 ms.
                    int outputBufIndex = mediaCodec.dequeueOutputBuffer(encodeBufferInfo, 10000);
                    boolean syncFrame = false; //是否是关键帧
                    // This is an exact comparison: a buffer whose flags have other bits set
                    // besides SYNC_FRAME is not counted as a sync frame.
                    if (encodeBufferInfo.flags == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
                        syncFrame = true;
                        Logger.debug("EncodeManager", "main stream ----- is key frame");
                    }

                    // Six try-again results in a row (errorNum above 5) stop, release and rebuild
                    // the codec; any real output resets the count. The frame index and the stored
                    // SPS/PPS carry on across the rebuild.
                    if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        errorNum++;
                        if (errorNum > 5) {
                            Logger.debug("EncodeManager", "encode data errorNum   >5 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                            mediaCodec.stop();
                            mediaCodec.release();
                            mediaCodec = createCodec();
                            mediaCodec.start();
                            codecInputBuffers = mediaCodec.getInputBuffers();
                            codecOutputBuffers = mediaCodec.getOutputBuffers();
                            errorNum = 0;
                        }
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        codecOutputBuffers = mediaCodec.getOutputBuffers();
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // A format change carries no buffer to release, so the loop just moves on.
                        continue;
                    } else if (outputBufIndex >= 0) {
                        errorNum = 0;
                        ByteBuffer outputBuffer = codecOutputBuffers[outputBufIndex];
                        // Narrows the buffer to this output's payload before it is copied.
                        outputBuffer.position(encodeBufferInfo.offset);
                        outputBuffer.limit(encodeBufferInfo.offset + encodeBufferInfo.size);

                        if (frameListener != null) {
                            byte[] dst = new byte[encodeBufferInfo.size];
                            outputBuffer.get(dst);
                            outputBuffer.position(encodeBufferInfo.offset);
                            boolean configFrame = false;
                            boolean needSendTypeRaw = true;

                            // The config output is split at its second start code. Example: 00 00
                            // 00 01 + 10 bytes + 00 00 00 01 + 5 bytes (23 in all) leaves position
                            // 18, so spsData gets bytes 4 to 13 (length 18-8) and ppsData gets the
                            // last 23-18 = 5 bytes.
                            if (spsData == null && ppsData == null) {

                                ByteBuffer spsPpsBuffer = ByteBuffer.wrap(dst);
                                if (spsPpsBuffer.getInt() == 0x00000001) {
                                    while (true) {
                                        if (spsPpsBuffer.get() == 0x00 && spsPpsBuffer.get() == 0x00
                                                && spsPpsBuffer.get() == 0x00 && spsPpsBuffer.get() == 0x01) {
                                            break;
                                        }
                                    }
                                    int spsLength = spsPpsBuffer.position();
                                    spsData = new byte[spsLength - 8];
                                    System.arraycopy(dst, 4, spsData, 0, spsData.length);
                                    int ppsLength = dst.length - spsLength;
                                    ppsData = new byte[ppsLength];
                                    System.arraycopy(dst, spsLength, ppsData, 0, ppsData.length);
                                    configFrame = true;
                                }
                            }
                            // NAL type 5 is an IDR slice, which is sent after SPS and PPS
                            int searchOffset = 4;
                            // The header is read at absolute index 4, just after a leading 4-byte
                            // start code. For an IDR, SPS and PPS go out first and the whole
                            // buffer follows below.
                            if (nalType(outputBuffer.get(4)) == 5) {
                                frameListener.onEncodedFrame(spsData, encodeBufferInfo);
                                frameListener.onEncodedFrame(ppsData, encodeBufferInfo);
                            } else if (syncFrame && nalType(outputBuffer.get(4)) != 5) {
                                do {
                                    int index = findStartCode(dst, searchOffset);
                                    searchOffset = index + 4;
                                    if (searchOffset < dst.length && nalType(dst[searchOffset]) == 5) {
                                        frameListener.onEncodedFrame(spsData, encodeBufferInfo);
                                        frameListener.onEncodedFrame(ppsData, encodeBufferInfo);
                                        byte[] iFrame = new byte[dst.length - index];
                                        System.arraycopy(dst, index, iFrame, 0, iFrame.length);
                                        frameListener.onEncodedFrame(iFrame, encodeBufferInfo);
                                        needSendTypeRaw = false;
                                        break;
                                    }
                                } while (searchOffset <= dst.length);
                            }
                            // Nothing more is sent for the config output or after the tail was
                            // sent; every other output goes out whole.
                            if (configFrame || !needSendTypeRaw) {
                                Logger.debug("EncodeManager", "main-encode send no");
                            } else {
                                frameListener.onEncodedFrame(dst, encodeBufferInfo);
                            }
                        }
                        // The buffer goes back to the codec whether or not a listener is set.
                        mediaCodec.releaseOutputBuffer(outputBufIndex, false);
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop and the thread. The codec stays in mediaCodec for
                // stopEncoder to release.
                Logger.warn("EncodeManager", "encode error :" + e);
            }
        }
    }

    /**
     * Called on the encode thread. The BufferInfo object is reused for every output, so its fields
     * hold only during the call.
     */
    public interface EncodedFrameListener {
        void onEncodedFrame(byte[] frame, MediaCodec.BufferInfo bufferInfo);
    }

}
