/*
 * Shows the local camera preview in a TextureView inside an inflated layout and passes preview
 * frames to a video encoder while sending is enabled. Camera work runs on a dedicated
 * HandlerThread: when the texture becomes available, message 5 opens the camera whose facing
 * matches the call line's setting and configures it (format, rotation, preview size, fps range,
 * encoder, callback buffer) before starting the preview. Frames arrive through a buffered preview
 * callback on that thread. Rotation changes enter through judgeOrientation, which maps a Surface
 * rotation to a screen orientation, recomputes cameraOrientation and restarts the preview; while a
 * camera is open but its preview has not started, it retries every 200 ms through
 * orientationHandler. The camera, encoder and flags are fields shared by the UI thread and the
 * camera thread.
 */
package com.cynonex.xmeeting.video.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.connect.PhoneJNI;
import com.cynonex.xmeeting.video.CameraFocusManager;
import com.cynonex.xmeeting.video.CodecUtil;
import com.cynonex.xmeeting.video.EncoderFactory;
import com.cynonex.xmeeting.video.PreviewSize;
import com.cynonex.xmeeting.video.VideoEncoder;

import app.common.AppPreferences;
import app.common.AppUtils;
import app.common.DrawableUtil;
import app.common.Logger;
import app.common.ToastUtil;
import app.meeting.MeetingData;
import app.meeting.PhoneCallData;
import app.audio.CallStatusManager;
import app.call.CallInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is camera init view and action.
 */
public class CameraView extends LinearLayout {
    private CallInfo cameraConfig;
    private Context context;
    private Camera camera;
    /** Index of the opened camera, for getCameraInfo (cameraFacing is not an index). */
    private int cameraId;
    /**
     * Bound to the cameraSubThread looper, so messages 0, 4 and 5 run camera work off the thread
     * that sends them.
     */
    private Handler cameraHandler;
    private VideoEncoder encoder;
    /**
     * Rotation passed to Parameters.setRotation in the latest setupCamera; static, so it is shared
     * by every CameraView instance.
     */
    private static int frameRotation;
    /**
     * Derived from the opened camera's sensor angle, then adjusted by openCameraById or
     * calculateOrientation for the device orientation and facing.
     */
    private int cameraOrientation;

    /**
     * Last ActivityInfo screen orientation given to onOrientationChange; while still
     * ORIENTATION_UNKNOWN, openCameraById applies the default-orientation rule instead of
     * calculateOrientation.
     */
    private int deviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private TextureView localTexture;
    /**
     * Mounting angle of the opened camera, 270 until one opens; calculateOrientation only tells 90
     * from 270 for the front camera.
     */
    private int sensorOrientation = 270;
    /**
     * Single callback buffer sized width*height*3/2 for 4:2:0 frames, for example 1280x720 gives
     * 1,382,400 bytes; reallocated on every setupCamera.
     */
    private byte[] previewBuffer;
    /**
     * Set by setLocalCamera on the caller's thread and read by the preview callback on the camera
     * thread.
     */
    private boolean sendingEnabled = false;

    /**
     * Surface rotation constant (0 to 3) last passed to judgeOrientation; getDisplayRotation and
     * applyDisplayOrientation turn it into degrees.
     */
    private int cameraRotation = 0;
    private long lastFrameTime;
    /**
     * Forwards texture availability and destruction to this view; returning true from
     * onSurfaceTextureDestroyed lets the TextureView release the SurfaceTexture itself.
     */
    private TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            onLocalTextureDestroyed(surface);
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            onLocalTextureAvailable(surface, width, height);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler orientationHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            if (msg.what == 0) {
                judgeOrientation(msg.arg1);
            }
        }
    };
    /**
     * True only after setupCamera reaches startPreview; cleared at the start of setupCamera and by
     * judgeOrientation, and used there to decide whether to act now or defer.
     */
    private boolean previewStarted = false;

    public CameraView(Context context) {
        super(context);

        // One camera thread per view, ended only by quitCameraThread.
        HandlerThread cameraSubThread = new HandlerThread("cameraSubThread");
        cameraSubThread.start();
        cameraHandler = new CameraHandler(cameraSubThread.getLooper());

        this.context = context;

        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.new_camera_layout, this, true);

        localTexture = (TextureView) findViewById(R.id.meeting_camera_local);
        cameraConfig = CallStatusManager.getInstance(context).getLine(0);

        ImageView cameraSwitch = (ImageView) findViewById(R.id.camera_change);
        Drawable turnCamera = DrawableUtil.getTintedDrawable(getContext(), R.drawable.nav_camera_turn_icon,
                "#ffffff");
        cameraSwitch.setImageDrawable(turnCamera);
        // Starts with the landscape vertical stretch of 2.353.
        setCameraPortrait(false);
        cameraSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        localTexture.setSurfaceTextureListener(textureListener);
    }

    /**
     * Natural device orientation as a Configuration constant: computed from the display when
     * AppUtils.isDisabled() is true, otherwise taken from MeetingData.
     */
    private int getDeviceDefaultOrientation() {
        if (AppUtils.isDisabled()) {
            return getGXVDeviceDefaultOrientation();
        }
        return MeetingData.getInstance().getDefaultOrientation();
    }

    /**
     * Converts cameraRotation 0, 1, 2, 3 into 0, 90, 180, 270 degrees; any other value gives 0.
     */
    private int getDisplayRotation() {
        int rotation = 0;
        switch (cameraRotation) {
            case 0:
                rotation = 0;
                break;
            case 1:
                rotation = 90;
                break;
            case 2:
                rotation = 180;
                break;
            case 3:
                rotation = 270;
                break;
            default:
                break;
        }
        return rotation;
    }

    /**
     * 15 fps unless the frame-rate preference is on, which gives 30.
     */
    private int getFrameRate() {
        int frameRate = 15;
        Logger.debug("CameraView", "getFrameRate=================");
        if (AppPreferences.isFrameRateEnabled(context)) {
            frameRate = 30;
        }
        Logger.debug("CameraView", "getFrameRate=================" + frameRate);
        return frameRate;
    }

    /**
     * Rotation for Parameters.setRotation from the opened camera's sensor angle and the display
     * rotation, so cameraId must already refer to the opened camera. Example: back camera at 90
     * with display 90 gives (90-90+360)%360 = 0; front camera at 270 with display 90 gives
     * (270-270+360)%360 = 0. Any exception leaves 0.
     */
    private int getFrameRotation() {
        int rotation = 0;
        try {
            int cameraFacing = cameraConfig.cameraFacing;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int cameraOrientation = info.orientation;
            int degrees = getDisplayRotation();
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                rotation = (cameraOrientation - degrees + 360) % 360;
            } else { // front-facing
                rotation = (cameraOrientation - (360 - degrees) + 360) % 360;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotation;
    }

    /**
     * Infers the natural orientation: rotation 0 or 180 with a landscape configuration, or 90 or
     * 270 with a portrait one, means the device is landscape by default; every other combination
     * returns portrait.
     */
    private int getGXVDeviceDefaultOrientation() {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Configuration config = getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }

    }

    /**
     * Runs on the UI thread from the switch button. It releases the camera at once and closes the
     * encoder without clearing the field, so the following setupCamera calls init again on the
     * same encoder object.
     */
    private void switchCamera() {
        if (camera == null) {
            return;
        }

        // Preview and callback are stopped before release so no frame reaches a released camera.
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;

        if (encoder != null) {
            encoder.close();
        }

        // Flips the requested facing; openCamera then looks for a camera with the new facing.
        if (cameraConfig.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraConfig.cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraConfig.cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        // reopen the camera and restart the preview on the camera thread
        cameraHandler.sendEmptyMessage(5);

    }

    /**
     * Clearing the field makes the next setupCamera create a fresh encoder through EncoderFactory,
     * and makes the preview callback drop frames until then.
     */
    private void releaseEncoder() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }

    /**
     * Find the fps range closest to the current frame rate.
     */
    private int[] chooseFpsRange(List<int[]> list) {
        // Camera fps ranges are in fps*1000. The first pass picks the range whose maximum is
        // nearest the target, with ties going to the later entry because of <=; the second pass
        // keeps that maximum and moves to the minimum nearest the target. Example with target
        // 15000 and [[15000,15000],[7000,15000]]: pass one ends on [7000,15000], and pass two
        // replaces 7000 with 15000. An empty list throws at list.get(size-1).
        int fpsUnitFactor = 1000;
        int desiredFpsFactored = fpsUnitFactor * getFrameRate();
        int[] bestRange = new int[2];

        int minDiff = Math.abs(list.get(list.size() - 1)[1] - desiredFpsFactored);
        for (int i = 0; i < list.size(); ++i) {
            int[] r = list.get(i);
            int diff = Math.abs(r[1] - desiredFpsFactored);
            if (diff <= minDiff) {
                bestRange[0] = r[0];
                bestRange[1] = r[1];
                minDiff = diff;
            }
        }

        minDiff = Math.abs(bestRange[0] - desiredFpsFactored);
        for (int i = 0; i < list.size(); ++i) {
            int[] r = list.get(i);
            if (r[1] == bestRange[1] && Math.abs(r[0] - desiredFpsFactored) < minDiff) {
                bestRange[0] = r[0];
                minDiff = Math.abs(r[0] - desiredFpsFactored);
            }
        }
        Logger.debug("CameraView", "getFpsRange results :" + bestRange[0] + "         " + bestRange[1]);

        return bestRange;

    }

    private boolean isHdEnabled() {
        return AppPreferences.isHdEnabled(context);
    }

    /**
     * Returns at once without a camera. Order matters: format and rotation are applied, then
     * display orientation, then the callback install is queued, then size and fps are set, then
     * the buffer and encoder are prepared, and the preview starts last. It runs on whichever
     * thread calls it: the camera thread for message 5, or the caller of restartPreview.
     */
    private void setupCamera(SurfaceTexture st) {
        if (camera == null) {
            return;
        }
        // Kept false during setup so that judgeOrientation defers instead of restarting a
        // half-configured camera.
        previewStarted = false;
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<Integer> formats = parameters.getSupportedPreviewFormats();
            for (Integer format : formats) {
                Logger.debug("format :" + format);
            }
            // Prefers NV21, then YV12, and otherwise uses the first format the camera lists.
            if (formats.contains(ImageFormat.NV21)) {
                parameters.setPreviewFormat(ImageFormat.NV21);
            } else if (formats.contains(ImageFormat.YV12)) {
                parameters.setPreviewFormat(ImageFormat.YV12);
            } else {
                parameters.setPreviewFormat(formats.get(0));
            }
            // The local variable shadows the static field; both receive the same value.
            int frameRotation = getFrameRotation();
            CameraView.frameRotation = frameRotation;
            parameters.setRotation(frameRotation);
            camera.setParameters(parameters);

            applyDisplayOrientation();

            Logger.debug("CameraView", "FEC: send pkt video frame src late-----------:setupCamera");
            // install the preview callback on the camera thread
            cameraHandler.sendEmptyMessage(0);

            // Copied into PreviewSize objects so the chosen size can be checked with
            // List.contains, which relies on PreviewSize.equals.
            List<Camera.Size> support = parameters.getSupportedPreviewSizes();
            List<PreviewSize> previewSizes = new ArrayList<PreviewSize>();
            for (Camera.Size s : support) {
                previewSizes.add(new PreviewSize(s.width, s.height));
            }
            // With resolution switching on, HD gives 1280x720 and otherwise 640x480; with it off
            // the size is always 1280x720. A size the camera does not list leaves its own.
            Camera.Size cameraSize = parameters.getPreviewSize();
            if (AppPreferences.isResolutionSwitchEnabled(context)) {
                if (isHdEnabled()) {
                    parameters.setPreviewSize(1280, 720);
                } else {
                    parameters.setPreviewSize(640, 480);
                }
            } else {
                parameters.setPreviewSize(1280, 720);
            }
            // Example: a camera that does not list 640x480 gets back the size it reported before
            // the change.
            if (!previewSizes.contains(new PreviewSize(parameters.getPreviewSize().width, parameters.getPreviewSize().height))) {
                parameters.setPreviewSize(cameraSize.width, cameraSize.height);
            }
            final int mWidth = parameters.getPreviewSize().width;
            final int mHeight = parameters.getPreviewSize().height;
            Logger.debug("CameraView", "mWidth===" + mWidth + ",mHeight==" + mHeight);
            int[] fpsRang = chooseFpsRange(parameters.getSupportedPreviewFpsRange());
            Logger.debug("CameraView", "late-----------:" + fpsRang[0] + "_max:" + fpsRang[1]);
            parameters.setPreviewFpsRange(fpsRang[0], fpsRang[1]);
            camera.setParameters(parameters);

            // 4:2:0 formats use 1.5 bytes per pixel: 640x480 gives 460,800 bytes.
            previewBuffer = new byte[mWidth * mHeight * 3 / 2];

            int bitRate = CodecUtil.getBitrate(getContext(), cameraConfig.bitrate);
            Logger.debug("CameraView", mWidth + "   " + mHeight + "    bitrate=" + bitRate);
            int format = parameters.getPreviewFormat();
            // An encoder kept from an earlier setup, as after switchCamera, is reused and
            // reinitialized.
            if (encoder == null) {
                encoder = EncoderFactory.createEncoder(context);
            }
            int frameRate = getFrameRate();
            encoder.init(mWidth, mHeight, frameRate, CodecUtil.getBitrate(getContext(), frameRate), format,
                    frameRotation, isHdEnabled());
            Logger.debug("CameraView", "setupCamera sssss initEncoder mCameraOrientation===========" + cameraOrientation);

            // With setPreviewCallbackWithBuffer, frames are delivered only into queued buffers, so
            // this first buffer must be added before the preview starts.
            camera.addCallbackBuffer(previewBuffer);

            try {
                // A failed texture attach is only logged; the preview is still started.
                camera.setPreviewTexture(st);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            camera.startPreview();
            previewStarted = true;
            CameraFocusManager.startFocus(context, camera);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            Logger.debug("CameraView", "setupCamear RuntimeException ==" + ex.getMessage());
            // Shown from the UI thread: this runs on the camera thread.
            post(() -> ToastUtil.showToast(R.string.initcamarafail, context));
        }
    }

    /**
     * Runs on cameraSubThread and reads the view's camera, encoder and flags directly.
     */
    protected class CameraHandler extends Handler {
        CameraHandler(Looper looper) {
            super(looper);
        }

        /**
         * Uses whatever camera the field holds when the message is handled; a null or released
         * camera throws and is only logged.
         */
        private void installPreviewCallback() {
            try {
                camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        long curTime = System.currentTimeMillis();
                        if ((curTime - lastFrameTime) > 70) {
                        }
                        lastFrameTime = curTime;
                        // Frames are dropped unless an encoder exists, sending is enabled and the
                        // JNI channel is ready.
                        // The encoder is read once: the UI thread may release it meanwhile.
                        VideoEncoder frameEncoder = encoder;
                        if (frameEncoder != null && sendingEnabled
                                && PhoneJNI.instance().isChanReady()) {
                            frameEncoder.feedFrame(data);
                        }
                        // Requeued on every frame, dropped or not, or no further frames would be
                        // delivered; to the camera that gave it, which the field may no longer hold.
                        camera.addCallbackBuffer(previewBuffer);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

                Logger.error("CameraView", "setCameraPreviewCallback :" + e);
            }
        }

        // 4: open the camera, 5: open the camera and start the preview, 0: install the preview callback
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: {
                    Logger.debug("CameraView", "FEC: send pkt video frame src late-----------:openCamera subthread");

                    openCamera();
                }
                break;
                case 5: {
                    // Used by both texture availability and switchCamera. If openCamera finds no
                    // matching camera, the camera stays null and setupCamera returns early.
                    openCamera();
                    setupCamera(localTexture.getSurfaceTexture());
                }
                break;
                case 0: {
                    installPreviewCallback();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Apply a new device orientation and restart the preview.
     */
    private void onOrientationChange(int orientation) {
        Logger.debug("CameraView", "onOrientationChange========== : " + orientation);
        // Stored so that a later openCameraById applies calculateOrientation instead of the
        // default-orientation rule.
        deviceOrientation = orientation;
        calculateOrientation(orientation);
        restartPreview();
    }

    /**
     * With exactly one camera, that camera is opened and its facing is written into cameraConfig,
     * whatever was requested. Otherwise the first camera with the requested facing is opened, and
     * if none matches, the camera field is left as it was.
     */
    private void openCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = 0;
        cameraCount = Camera.getNumberOfCameras();// get cameras number
        Logger.debug("CameraView", "cameraCount" + cameraCount);

        if (cameraCount == 1) {
            Logger.debug("CameraView", "cameraInfo.facing :" + cameraInfo.facing);

            Camera.getCameraInfo(0, cameraInfo);
            cameraConfig.cameraFacing = cameraInfo.facing;
            openCameraById(0, cameraInfo);
            return;
        } else {
            for (int i = 0; i < cameraCount; i++) {
                Logger.debug("CameraView", "cameraInfo.facing :" + cameraInfo.facing);

                Camera.getCameraInfo(i, cameraInfo);// Get camera information
                if (cameraInfo.facing == cameraConfig.cameraFacing) {
                    openCameraById(i, cameraInfo);
                    break;
                }
            }
        }

        Logger.debug("CameraView", "openCamera mCameraOrientation=====================" + cameraOrientation);
    }

    /**
     * On failure the camera is set to null, so setupCamera does nothing afterwards. cameraId is
     * updated only after Camera.open succeeds.
     */
    private void openCameraById(int i, Camera.CameraInfo cameraInfo) {
        try {
            camera = Camera.open(i);
            cameraId = i;

            Logger.debug("CameraView", cameraInfo.orientation + "    " + cameraOrientation);

            // remember the sensor orientation of the opened camera
            sensorOrientation = cameraOrientation = cameraInfo.orientation;

            // A known device orientation goes through the full table in calculateOrientation.
            int orientation = deviceOrientation;
            if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                calculateOrientation(orientation);
            } else {

                if ((getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                        && (cameraConfig.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                    // landscape-default device with the front camera: add an extra 180 degrees
                    cameraOrientation = (cameraOrientation + 180) % 360;
                }
            }
        } catch (RuntimeException ex) {

            ex.printStackTrace();

            Logger.debug("CameraView", " openCamera e: " + ex.getMessage());

            camera = null;
        }
    }

    /**
     * Set camera display orientation.
     */
    private void applyDisplayOrientation() {
        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int degrees = 0;
        try {
            android.hardware.Camera.getCameraInfo(cameraId, info);
        } catch (Exception e) {

            Logger.debug("CameraView", "setCameraDisplayOrientation Exception : " + e);

        }

        switch (cameraRotation) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
            default:
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        Logger.debug("CameraView", "setCameraDisplayOrientation result ===" + result);
        camera.setDisplayOrientation(result);
    }

    public int getCameraRotation() {
        return cameraRotation;
    }

    /**
     * Calculate camera's orientation
     */
    public void calculateOrientation(int orientation) {
        if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {

            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

                if (cameraConfig.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraOrientation = 90;
                } else {
                    if (sensorOrientation == 270) {
                        cameraOrientation = 270;
                    } else if (sensorOrientation == 90) {
                        cameraOrientation = 90;
                    }
                }

            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (cameraConfig.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraOrientation = 0;
                } else {
                    if (sensorOrientation == 270) {
                        cameraOrientation = 0;
                    } else if (sensorOrientation == 90) {
                        cameraOrientation = 180;
                    }
                }

            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {

                if (cameraConfig.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraOrientation = 270;
                } else {
                    if (sensorOrientation == 270) {
                        cameraOrientation = 90;
                    } else if (sensorOrientation == 90) {
                        cameraOrientation = 270;
                    }
                }

            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {

                if (cameraConfig.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraOrientation = 180;
                } else {
                    if (sensorOrientation == 270) {
                        cameraOrientation = 180;
                    } else if (sensorOrientation == 90) {
                        cameraOrientation = 0;
                    }
                }
            }

        } else { // Landscape

            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                cameraOrientation = 0;
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (cameraConfig.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraOrientation = 270;
                } else {
                    cameraOrientation = 90;
                }
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                cameraOrientation = 180;
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {

                if (cameraConfig.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraOrientation = 90;
                } else {
                    cameraOrientation = 270;
                }
            }
        }

        Logger.debug("CameraView", "calculateOrientation mCameraOrientation=================================" + cameraOrientation);
    }


    /**
     * The context must be an Activity, or the cast throws.
     */
    public void judgeOrientation(int rotation) {
        Logger.debug("CameraView", "judgeOrientation rotation===========" + rotation);

        int displayRotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();

        Logger.debug("CameraView", "judgeOrientation rotation2 ================" + displayRotation);


        // Stored before any deferral, so later restarts use the latest rotation for display
        // orientation.
        cameraRotation = rotation;

        Logger.debug("CameraView", "changeOrientation nochange :" + previewStarted);

        // Acts when there is no camera or a preview is running; a camera that is open but still
        // being set up goes to the delayed branch.
        if (camera == null || previewStarted) {
            previewStarted = false;
            if (cameraRotation != displayRotation) {
                Logger.debug("CameraView", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            }
            // Rotations 0 and 180 always apply; 90 and 270 apply only after an extra check against
            // the current configuration's orientation value.
            if (rotation == Surface.ROTATION_0) {
                onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (rotation == Surface.ROTATION_90) {
                if (getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (rotation == Surface.ROTATION_180) {
                onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            } else if (rotation == Surface.ROTATION_270) {
                if (getResources().getConfiguration().orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    onOrientationChange(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }

        } else { // if no change
            Logger.debug("CameraView", "changeOrientation nochange");

            // Removing pending message 0 first means only the newest rotation is retried 200 ms
            // later.
            Message changeMsg = new Message();
            changeMsg.what = 0;
            changeMsg.arg1 = rotation;
            orientationHandler.removeMessages(0);
            orientationHandler.sendMessageDelayed(changeMsg, 200);
        }
    }

    /**
     * Flushes the encoder but keeps it and the camera running.
     */
    public void stopEncoding() {
        if (encoder != null) {
            encoder.flush();
        }
    }

    /**
     * Width and height are unused; the camera thread reads the surface from localTexture when it
     * handles message 5.
     */
    public void onLocalTextureAvailable(SurfaceTexture st, int width, int height) {

        Logger.debug("CameraView", "onLocalTextureAvailable");

        cameraHandler.sendEmptyMessage(5);
    }

    /**
     * Runs on the UI thread. If stopping throws, the camera field is still cleared but the encoder
     * is not released.
     */
    public void onLocalTextureDestroyed(SurfaceTexture surface) {
        Logger.debug("CameraView", "onLocalTextureDestroyed");
        CameraFocusManager.stopFocus();
        if (camera != null) {

            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
                releaseEncoder();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                camera = null;
            }
        }
    }

    /** Ends the camera thread; the view is not used after this. */
    public void quitCameraThread() {
        // Pending camera messages are discarded when the looper quits.
        cameraHandler.getLooper().quit();
    }

    /**
     * Stretches the preview vertically: 1.363 for portrait and 2.353 otherwise.
     */
    public void setCameraPortrait(boolean portrait) {
        Logger.debug("CameraView", "setCameraPortrait :" + portrait);
        localTexture.setScaleY(portrait ? 1.363F : 2.353F);
    }

    /**
     * Closing releases the encoder before clearing the flag and unmutes audio. Reopening only sets
     * the flag, and frames stay dropped until a later setupCamera creates a new encoder.
     */
    public void setLocalCamera(boolean open) {
        if (!open) {
            releaseEncoder();
            PhoneCallData.getInstance(context).setMuteAudio(false);
        }
        this.sendingEnabled = open;
    }

    /**
     * Keeps the camera open but stops its preview and clears its callback, then reconfigures it on
     * the calling thread. If stopping throws, the camera is cleared and setupCamera returns early.
     */
    public void restartPreview() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);

            } catch (RuntimeException ex) {
                ex.printStackTrace();
                camera = null;
            }
            releaseEncoder();
        }
        setupCamera(localTexture.getSurfaceTexture());
    }
}
