package app.media.encode;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.view.Surface;

import app.common.Logger;

import java.nio.ByteBuffer;

/**
 * Screen encoder thread: the projection mirrors the screen into a virtual display whose surface is
 * the input of an H.264 MediaCodec encoder; every encoded buffer goes to the sink until
 * stopRenderer. A Thread starts only once, so after a stop clearInstance lets getInstance make a
 * new one.
 */
@TargetApi(21)
public class VideoEncoder extends Thread {

    private static final String TAG = "VideoEncoder";
    private static final String MIME = "video/avc";
    private static VideoEncoder instance;

    private MediaProjection projection;
    private int width = 1920;
    private int height = 1080;
    private int dpi = 1;
    private int bitrate = 512000;
    private int fps = 5;
    private EncoderSink sink;
    private volatile boolean stopped = false;

    public interface EncoderSink {
        void onEncodedData(byte[] data, MediaCodec.BufferInfo info, int flags);

        void onBitmap(Bitmap screen);
    }

    private VideoEncoder() {
        super("ScreenVideoEncoder");
    }

    public static synchronized VideoEncoder getInstance() {
        if (instance == null) {
            instance = new VideoEncoder();
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    /**
     * Read when the thread starts; later calls do not change a running capture.
     */
    public VideoEncoder setProjection(MediaProjection projection, int width, int height, int dpi) {
        this.projection = projection;
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        return this;
    }

    public VideoEncoder setBitrate(int bitrate) {
        this.bitrate = bitrate;
        return this;
    }

    public VideoEncoder setFps(int fps) {
        this.fps = fps;
        return this;
    }

    public void setSink(EncoderSink sink) {
        this.sink = sink;
    }

    /**
     * Ends the drain loop; the thread then releases the display and the codec.
     */
    public void stopRenderer() {
        stopped = true;
    }

    @Override
    public void run() {
        // Logged from a method below run(): DebugLog reads a fixed stack depth above its caller.
        encodeScreen();
    }

    private void encodeScreen() {
        MediaCodec codec = null;
        Surface inputSurface = null;
        VirtualDisplay display = null;
        try {
            if (projection == null) {
                Logger.error(TAG, "no media projection, nothing to encode");
                return;
            }
            MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            // A still screen produces no new frames; repeat the last one so the far end keeps
            // getting pictures (value in microseconds).
            format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1000000 / fps);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = codec.createInputSurface();
            codec.start();
            display = projection.createVirtualDisplay(TAG, width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, inputSurface, null, null);
            Logger.debug(TAG, "encoding screen " + width + "x" + height + " at " + fps + " fps, " + bitrate + " bit/s");

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!stopped) {
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index < 0) {
                    continue;
                }
                ByteBuffer buffer = codec.getOutputBuffer(index);
                if (buffer != null && info.size > 0 && sink != null) {
                    byte[] data = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    buffer.get(data);
                    sink.onEncodedData(data, info, info.flags);
                }
                codec.releaseOutputBuffer(index, false);
            }
        } catch (Exception e) {
            Logger.error(TAG, "screen encoder failed: " + e);
        } finally {
            if (display != null) {
                display.release();
            }
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    Logger.warn(TAG, "codec stop: " + e);
                }
                codec.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            Logger.debug(TAG, "screen encoder stopped");
        }
    }
}
