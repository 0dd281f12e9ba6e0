/*
 * Captures the screen through a MediaProjection and hands the encoded video to the shared
 * ShareScreen on channel 0. When no projection is held, hasProjection opens the system capture
 * consent screen. The consent result is passed to onCaptureResult, which keeps the projection in a
 * static field shared by every controller. startRecording then starts the ShareScreen managers,
 * configures the shared VideoEncoder at 1920x1080, 512000 bps and 5 fps, and starts its thread
 * with this object as the sink. stopRecording, which also runs when the projection ends, stops the
 * service, the encoder, the projection and the managers.
 */
package app.media.encode;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.cynonex.xmeeting.screen.ShareScreenService;
import com.cynonex.xmeeting.video.ShareScreen;

import app.common.Logger;
import app.util.AppLog;

import java.io.FileOutputStream;
import java.util.Arrays;

@TargetApi(21)
public class ScreenRecordController implements VideoEncoder.EncoderSink {

    /**
     * This field is static so that a granted projection outlives the controller that obtained it
     * and can be reused without asking again.
     */
    private static MediaProjection projection;

    private final static String TAG = "ScreenRecordController";
    private ShareScreen shareScreen;
    /**
     * startRecording sets this flag to true and stopRecording sets it back to false. The
     * projection callback reads it to decide whether recording must be stopped.
     */
    private boolean recording;
    private MediaProjectionManager projectionManager;
    private VideoEncoder encoder;
    private FileOutputStream outputStream;
    private Activity activity;
    private MediaCodecInfo[] avcCodecs;
    private MediaCodecInfo[] aacCodecs;
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cynonex.xmeeting.action.STOP".equals(action)) {
                // The stop action is currently ignored.
            }
        }
    };

    private MediaProjection.Callback projectionCallback;

    public ScreenRecordController(Activity act) {
        outputStream = null;
        shareScreen = ShareScreen.getInstance();
        encoder = VideoEncoder.getInstance();
        this.activity = act;
        init();
        // When the system ends the projection, recording is stopped only if it is running. The
        // callback then unregisters itself and clears the static projection, so hasProjection asks
        // for consent again.
        projectionCallback = new MediaProjection.Callback() {
          @Override
          public void onStop() {
              Logger.debug(TAG, "MediaProjection onStop ++++++++++++++++++");
              if (recording) {
                  stopRecording();
              }
              if (projection != null) {
                  projection.unregisterCallback(projectionCallback);
              }
              projection = null;
          }
        };
    }

    @TargetApi(21)
    private void init() {
        // Logs the encoders the device offers for H.264 video and AAC audio and keeps each list.
        CodecUtils.findEncoders("video/avc", new CodecUtils.CodecListener() {
            @Override
            public void onCodecInfos(MediaCodecInfo[] infos) {
                logCodecInfo(infos, "video/avc");
                avcCodecs = infos;
            }
        });

        CodecUtils.findEncoders("audio/mp4a-latm", new CodecUtils.CodecListener() {
            @Override
            public void onCodecInfos(MediaCodecInfo[] infos) {
                logCodecInfo(infos, "audio/mp4a-latm");
                aacCodecs = infos;
            }
        });

        projectionManager = (MediaProjectionManager)activity.getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }


    @TargetApi(21)
    public static void logCodecInfo(MediaCodecInfo[] infos, String type) {
        // Builds one log entry per codec. The video section appears only when the codec has video
        // capabilities, and profile levels only for AVC. The audio section appears only when audio
        // capabilities exist.
        for (MediaCodecInfo info:infos) {
            StringBuilder sb = new StringBuilder(512);
            MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
            sb.append("Encoder '").append(info.getName()).append('\'');
            sb.append("\n  supported : ").append(Arrays.toString(info.getSupportedTypes()));
            MediaCodecInfo.VideoCapabilities caps = capabilities.getVideoCapabilities();
            if (caps != null) {
                sb.append("\n  Video capabilities:");
                sb.append("\n  Widths: ").append(caps.getSupportedWidths());
                sb.append("\n  Heights: ").append(caps.getSupportedHeights());
                sb.append("\n  Frame Rates: ").append(caps.getSupportedFrameRates());
                sb.append("\n  Bitrate: ").append(caps.getBitrateRange());
                if ("video/avc".equals(type)) {
                    MediaCodecInfo.CodecProfileLevel[] levels = capabilities.profileLevels;
                    sb.append("\n  Profile-levels: ");
                    for (MediaCodecInfo.CodecProfileLevel level:levels) {
                        sb.append("\n  ").append(CodecUtils.profileLevelToString(level));
                    }
                }
                sb.append("\n  Color-formats: ");
                for (int format:capabilities.colorFormats) {
                    sb.append("\n  ").append(CodecUtils.colorFormatToString(format));
                }
            }
            MediaCodecInfo.AudioCapabilities audioCaps = capabilities.getAudioCapabilities();
            if (audioCaps != null) {
                sb.append("\n Audio capabilities:");
                sb.append("\n Sample Rates: ").append(Arrays.toString(audioCaps.getSupportedSampleRates()));
                sb.append("\n Bit Rates: ").append(audioCaps.getBitrateRange());
                sb.append("\n Max channels: ").append(audioCaps.getMaxInputChannelCount());
            }

            Logger.debug(TAG, "codec info:" + sb.toString());
        }
    }

    @TargetApi(23)
    private void startCaptureRequest() {
        Intent captureIntent = projectionManager.createScreenCaptureIntent();
        // The user's answer arrives in the activity's onActivityResult under request code 1000.
        activity.startActivityForResult(captureIntent, 1000);
    }

    @TargetApi(21)
    private void setMediaProjection(MediaProjection mediaProjection) {
        AppLog.infoWithTag(TAG, "setMediaProjection >>>>>>> ");
        projection = mediaProjection;
        // new Handler() binds to the calling thread's looper, so onStop runs on that thread.
        projection.registerCallback(projectionCallback, new Handler());
    }

    @Override
    public void onEncodedData(byte[] data, MediaCodec.BufferInfo info, int flags) {
        // Microseconds are turned into milliseconds, so a frame at 2,500,000 µs is sent as 2500.
        // The int cast holds up to about 24.8 days of timestamps.
        shareScreen.setLocalDatas(0, data, data.length, (int)(info.presentationTimeUs / 1000), flags);
    }

    @Override
    public void onBitmap(Bitmap screen) {

    }

    @TargetApi(21)
    public boolean onCaptureResult(int requestCode, int resultCode, Intent data) {
        AppLog.infoWithTag(TAG, "NULL:  " + (projection == null));
        MediaProjection mediaProjection =
                projectionManager.getMediaProjection(resultCode, data);
        // A null projection means capture was not granted. Returning false tells the caller that
        // recording cannot start.
        if (mediaProjection == null) {
            Logger.error("@@", "media projection is null");
            return false;
        }
        setMediaProjection(mediaProjection);
        return true;
    }

    public void stopRecording() {

        // ShareScreenService is asked to stop only on Android 10 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ShareScreenService.stopShareScreen(activity);
        }

        // The encoder field keeps the old object after clearInstance. startRecording fetches the
        // encoder again from VideoEncoder.getInstance before configuring it.
        if (encoder != null) {
            encoder.stopRenderer();
            encoder.clearInstance();
            AppLog.infoWithTag(TAG, "closeGLScreen");
        }

        if (projection != null) {
            // Stopping the projection ends capture and fires the registered onStop, which clears
            // the static field.
            projection.stop();
        }

        shareScreen.StartManagers(null);
        recording = false;
    }

    public int getAudioCodec() {
        // Channel 0 is the same channel that onEncodedData writes frames to.
        return shareScreen.getChannelAudioCodec(0);
    }

    public int[] getLossRates() {
        return shareScreen.getChannelLossRate(0);
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean startRecording(boolean finish) {
        AppLog.infoWithTag(TAG, " >>>>>>>>>>>>>>>>>>> NULL " + (projection == null));
        // The flag is set first, even when no projection is held and no encoder gets configured.
        recording = true;

        shareScreen.StartManagers(1);
        // The native buffers use the same fixed 1920x1080 size as the encoder below, whatever the
        // real screen size. Only densityDpi comes from the device.
        shareScreen.setLocalNativeBuffers(1920, 1080);

        if (projection != null) {
            // A projection granted to an earlier controller must stop this one too when it ends.
            projection.registerCallback(projectionCallback, new Handler());
            DisplayMetrics metrics = activity.getApplicationContext().getResources().getDisplayMetrics();
            encoder = VideoEncoder.getInstance();
            encoder.setProjection(projection, 1920, 1080, metrics.densityDpi);
            AppLog.infoWithTag(TAG, "encoder UpdateEncoder ");
            encoder.setBitrate(512000).setFps(5);
        }

        AppLog.infoFormat(TAG, "encoder state: %s", (encoder == null ? "unknown" : encoder.getState().name()));
        // A thread can be started only once, so start is called only while the encoder is still
        // NEW. A running or finished encoder is left alone.
        if (encoder != null && encoder.getState() == Thread.State.NEW) {
            encoder.setSink(this);
            encoder.start();
            AppLog.infoWithTag(TAG, "encoder start thread ");
        }
        // With finish set, the activity's task goes to the background so the user sees the screen
        // being shared.
        if (finish)
            activity.moveTaskToBack(true);
        return true;
    }

    /**
     * Besides answering, this has a side effect: when no projection is held, it launches the
     * consent request and returns false.
     */
    public boolean hasProjection() {
        if (projection == null) {
            startCaptureRequest();
            return false;
        }
        return true;
    }
}
