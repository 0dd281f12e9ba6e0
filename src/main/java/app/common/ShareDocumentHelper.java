/*
 * Streams the rendered content of a WebView into a video encoder. startShare launches two loops:
 * CaptureThread wakes every second and posts message 1 when the canvas change counter has moved or
 * no frame exists yet, and SendThread posts message 2 every 200 ms. RefreshHandler turns message 1
 * into captureWebView, which renders the page into a bitmap and converts it to frameData, and
 * message 2 into sendFrame, which feeds the latest frameData to the encoder. lock guards frameData
 * between those two steps, and the encoder is created lazily on the first capture. stopShare ends
 * both loops and releases the encoder, picture and frame.
 */
package app.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Handler;
import android.webkit.WebView;

import com.cynonex.xmeeting.video.AbstractVideoEncoder;
import com.cynonex.xmeeting.video.CodecUtil;
import com.cynonex.xmeeting.video.WebEncoderSDKVersion16;

import app.meeting.MeetingData;
import app.util.AppLog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ShareDocumentHelper {

    private static final String TAG = "ShareDocumentHelper";
    private Activity activity;
    private Canvas canvas;
    private Picture picture;
    private WebView webView;
    private boolean sharing;
    private AbstractVideoEncoder encoder;
    private int width;
    private int height;
    private int sentFrames = 0;
    private byte[] frameData = null;
    private final Object lock = new Object();
    private CaptureThread captureThread;
    private SendThread sendThread;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    /**
     * Incremented once per onCanvasChange call. A capture is requested only when this moves past
     * capturedChanges.
     */
    private int canvasChanges;
    /**
     * Holds the canvasChanges value at the last capture request.
     */
    private int capturedChanges;

    /**
     * Callers invoke this when the page content changes; it only bumps the counter, and
     * CaptureThread notices the change on its next one-second tick.
     */
    public OnCanvasChangeListener canvasChangeListener = new OnCanvasChangeListener() {
        @Override
        public void onCanvasChange() {
            AppLog.infoWithTag(TAG, "onCanvasChange ");
            ShareDocumentHelper.this.canvasChanges++;
        }
    };


    class SendThread extends Thread {
        @Override
        public void run() {
            super.run();
            // sharing is the only exit condition, so posting continues until stopShare clears it;
            // the same frameData is sent again whenever no new capture has replaced it.
            while (sharing) {
                try {
                    Thread.sleep(200);
                    handler.sendEmptyMessage(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void createEncoder(int encodeWidth, int encodeHeight) {
        if (encoder == null) {
            encoder = new WebEncoderSDKVersion16(activity);
            encoder.init(encodeWidth, encodeHeight, 5, CodecUtil.getBitrate(activity,5), 17, 0, false);
        }
    }

    private void sendFrame() {
        if (sharing) {
            // frameData is set only after createEncoder has run in captureWebView, so a non-null
            // frame also means an encoder exists.
            if (frameData == null || frameData.length == 0) {
                return;
            }
            // Holding lock keeps captureWebView from replacing frameData while the encoder reads
            // it.
            synchronized (lock) {
                encoder.encode(frameData);
                sentFrames++;
            }
        }
    }

    public interface OnCanvasChangeListener {
        void onCanvasChange();
    }

    class CaptureThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (sharing) {
                try {
                    Thread.sleep(1000);
                    // The frameData == null test forces a capture on every tick until the first
                    // frame succeeds, even with no canvas change.
                    if (canvasChanges > capturedChanges || frameData == null) {
                        handler.sendEmptyMessage(1);
                        capturedChanges = canvasChanges;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class RefreshHandler extends Handler {
        /**
         * A weak reference lets the helper be collected while messages are still queued;
         * handleMessage drops any message once the helper is gone.
         */
        private WeakReference<ShareDocumentHelper> owner;

        RefreshHandler(ShareDocumentHelper owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (owner == null || owner.get() == null) {
                return;
            }
            ShareDocumentHelper helper = owner.get();
            switch (msg.what) {
                case 1: {
                    helper.captureWebView();
                    break;
                }
                case 2: {
                    helper.sendFrame();
                    break;
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it binds to
     * the looper of the thread that creates the helper, and both capture and send run on that
     * thread.
     */
    private RefreshHandler handler = new RefreshHandler(this);

    private void captureWebView() {
        try {
            if (webView == null) {
                AppLog.errorWithTag(TAG, "capture the webView is null");
                return;
            }
            // When this runs on the UI thread the capture happens immediately; from any other
            // thread it is queued, and the null check below sees whatever picture held before.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        picture = webView.capturePicture();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            if (picture == null) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            picture.draw(canvas);
            if (encoder == null) {
                float scale;
                // Fits the bitmap inside the current width-by-height box while keeping its aspect
                // ratio. Example: a 1280x720 box and a 1000x2000 page give scale min(1.28, 0.36) =
                // 0.36, hence 360x720, and the alignment below trims the width to 352.
                scale = Math.min((float) (width * 1.0 / (bitmap.getWidth() * 1.0)), (float) (height * 1.0 / (bitmap.getHeight() * 1.0)));
                // width and height are overwritten with the encoder size, and once the encoder
                // exists this block is skipped, so later frames are scaled to that same size even
                // if the page changes shape.
                width = (int) (bitmap.getWidth() * scale);
                height = (int) (bitmap.getHeight() * scale);
                // the encoder needs dimensions aligned to multiples of 16
                if (height % 16 != 0) {
                    height -= height % 16;
                }
                if (width % 16 != 0) {
                    width -= width % 16;
                }
                createEncoder(width, height);
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

            synchronized (lock) {
                frameData = ImageConverter.toFrameData(scaledBitmap, width, height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startShare(Activity activity, WebView webView, boolean sharePc) {
        AppLog.infoFormat(TAG, "webView width %d ----- height %d", webView.getWidth(), webView.getHeight());
        if (!MeetingData.getInstance().isNeedsRefresh()) {
            AppLog.warn(TAG, "the whiteboard server is too lower");
            return;
        }
        this.activity = activity;
        capturedChanges = 0;
        canvasChanges = 0;
        // Sets the bounding box that the first capture fits the page into before sizing the
        // encoder.
        width = 1280;
        height = 720;
        AppLog.infoFormat(TAG, "screen width %d ---- height %d", width, height);
        this.webView = webView;
        this.sharing = true;
        sendThread = new SendThread();
        sendThread.setName("SendSharedStream");
        sendThread.start();

        captureThread = new CaptureThread();
        captureThread.setName("CaptureWebView");
        captureThread.start();
        AppLog.infoWithTag(TAG, "mWebView: " + this.webView);
    }

    public void stopShare() {
        if (!MeetingData.getInstance().isNeedsRefresh()) {
            AppLog.warn(TAG, "the whiteboard server is too lower");
            return;
        }

        this.sentFrames = 0;
        // Clearing sharing lets both threads leave their loops after their current sleep, and the
        // call below drops capture and send requests already queued on the handler.
        this.sharing = false;
        sendThread = null;
        captureThread = null;
        if(handler != null)
            handler.removeCallbacksAndMessages(null);

        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
        if (picture != null) {
            picture.endRecording();
            picture = null;
        }
        this.frameData = null;
        canvas = null;
        webView = null;
        AppLog.infoWithTag(TAG, "stop share whiteboard");
    }

}
