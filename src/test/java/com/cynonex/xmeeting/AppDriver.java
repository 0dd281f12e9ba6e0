package com.cynonex.xmeeting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.xmeeting.connect.PhoneJNI;
import com.cynonex.xmeeting.stub.MeetingServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.account.AccountManager;
import app.common.AppPreferences;
import common.BaseJsBridge;

/**
 * Runs the app the way its user does, for the job tests: the meeting server stand-in with a meeting
 * (8001, host code 1234, no password), the launcher start, the home page's bridges, the main looper.
 */
public class AppDriver {

    public final MeetingServer server = new MeetingServer();
    public final Application app = RuntimeEnvironment.getApplication();
    public final PhoneJNI engine = PhoneJNI.instance();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public AppDriver() throws IOException {
        AppPreferences.setApiServer(app, server.start());
        server.addMeeting("8001", "Weekly sync", "", "1234", false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The launcher start: WelcomeActivity, then the activity it starts, after the logo animation. */
    public MainActivity launch(Intent intent) {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        started.add(welcome);
        MainActivity main = (MainActivity) startNext(welcome.get());
        idle(3);
        return main;
    }

    public MainActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts the activity the given one started last, as the system would. */
    public Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), next);
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (HTTP answers come from other threads) until the app starts an activity of the type, then starts it. */
    public Activity startWhenStarted(Activity from, Class<? extends Activity> type, int seconds) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()), seconds);
        return startNext(from);
    }

    /** Signs in from the home page with a SIP account and waits until the engine has registered it. */
    public void signIn(MainActivity main, String sipId, String name, String email) {
        post(main, "updateSipConfigEvent", "{\"sipID\":\"" + sipId + "\",\"sipPassword\":\"pw" + sipId
                + "\",\"disPlayName\":\"" + name + "\",\"email\":\"" + email + "\"}");
        waitFor(() -> AccountManager.getInstance().isRegistered(), 20);
    }

    /** The far end invites the user into meeting conf; returns the screen the app starts for it. */
    public Activity ring(Activity from, String conf, String inviter) {
        engine.ringIncomingCall(conf, inviter);
        idle(1);
        return startNext(from);
    }

    /** The device's network changes (null: none left), announced the way the system does. */
    public void setNetwork(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1);
    }

    /** What the home page sends through one of its bridges. */
    public void post(MainActivity main, String bridge, String json) {
        WebView page = main.findViewById(R.id.home_webview);
        ((BaseJsBridge) shadowOf(page).getJavascriptInterface(bridge)).postMessage(json);
    }

    /** Joins meeting 8001 from the home page as a guest and returns the meeting screen. */
    public Activity join(MainActivity main, String name, String email) throws InterruptedException {
        return join(main, name, email, "");
    }

    /** Joins meeting 8001 from the home page; with its host code (1234) as the host. */
    public Activity join(MainActivity main, String name, String email, String hostCode) throws InterruptedException {
        Thread.sleep(1000); // a user's taps are more than the app's double-tap guard (800 ms) apart
        post(main, "JoinMeeting", "{\"meetingNum\":\"8001\",\"name\":\"" + name + "\",\"email\":\"" + email
                + "\",\"hostCode\":\"" + hostCode + "\",\"meetingPW\":\"\"}");
        return awaitMeeting(main);
    }

    /** Types a password into the password dialog and confirms it. */
    public static void submitPassword(Dialog dialog, String password) throws InterruptedException {
        Thread.sleep(1000); // a user's taps are more than the app's double-tap guard (800 ms) apart
        ((EditText) dialog.findViewById(R.id.input_dialog_password)).setText(password);
        dialog.findViewById(R.id.input_dialog_bt_ok).performClick();
    }

    /** Waits until the home screen starts the meeting screen, and starts it. */
    public Activity awaitMeeting(MainActivity main) {
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                && shadowOf(main).peekNextStartedActivity().getComponent().getClassName().endsWith("ConfActivity"), 20);
        return startNext(main);
    }

    /** A page of the meeting screen by its tag: meeting_tag, participant_tag, qa_tag, chat_tag, video_settings_tag. */
    @SuppressWarnings("unchecked")
    public static <T extends android.app.Fragment> T page(Activity conf, String tag) {
        return (T) conf.getFragmentManager().findFragmentByTag(tag);
    }

    /** Taps item {@code type} (numbered as MeetingFragment.buildMenuOptions) of the meeting page's more menu. */
    public void moreItem(Activity conf, int type) {
        conf.findViewById(R.id.meeting_frag_more).performClick();
        android.widget.ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.more_list);
        int position = ((com.cynonex.xmeeting.ui.meeting.fragment.MeetingFragment) page(conf, "meeting_tag"))
                .buildMenuOptions().indexOf(type);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle(1);
    }

    /** A user's tap: more than the app's double-tap guard (800 ms) after the last one. */
    public void tap(android.view.View view) throws InterruptedException {
        Thread.sleep(800);
        view.performClick();
        idle(1);
    }

    /** Row {@code position} of a list as its adapter shows it. */
    public static android.view.View row(android.widget.AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The dialog shown last. */
    public static Dialog shownDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.get(shown.size() - 1);
    }

    /** Opens the meeting screen's More menu and returns its row of a type (MeetingFragment.buildMenuOptions), or null. */
    public static View moreRow(Activity conf, int type) {
        conf.findViewById(R.id.meeting_frag_more).performClick();
        ListView list = shadowOf(conf.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Integer.valueOf(type).equals(row.getTag(R.id.more_list_icon))) {
                return row;
            }
        }
        return null;
    }

    /** Taps the More menu's row of a type and lets the engine answer. */
    public void tapMore(Activity conf, int type) {
        View row = moreRow(conf, type);
        ListView list = shadowOf(conf.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_list);
        list.getOnItemClickListener().onItemClick(list, row, 0, 0);
        idle(1);
    }

    /** The participant list's row of a user, by display name, as its adapter draws it now. */
    public static View participantRow(Activity conf, String display) {
        ListView list = conf.findViewById(R.id.participant_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (display.equals(((TextView) row.findViewById(R.id.chat_item_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The controller of an activity started here, to take it through its lifecycle as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                return (ActivityController<T>) controller;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    public void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        destroyFinished();
    }

    /** As the system does: an activity that finished is paused, stopped and destroyed. */
    private void destroyFinished() {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** The text a TextView of the activity shows. */
    public static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows. */
    public static int imageRes(android.view.View view) {
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Runs the main looper for a while of wall-clock time (for HTTP answers that may still come). */
    public void runFor(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        waitFor(() -> System.currentTimeMillis() >= end, seconds + 1);
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads). */
    public void waitFor(BooleanSupplier condition, int seconds) {
        long wall = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > wall) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            destroyFinished();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // ---- media: the device's H.264 codecs, the surfaces the system hands a TextureView ----

    /**
     * Registers the device's AVC encoder and decoder. The encoder puts out its config (SPS, PPS)
     * first, then per picture an IDR slice carrying the picture's first and last two bytes (of a
     * YUV 4:2:0 picture: its first luma sample and its last chroma pair); the decoder keeps each access unit it is given, in the returned list.
     */
    public List<byte[]> addVideoCodecs() {
        List<byte[]> decoded = new java.util.concurrent.CopyOnWriteArrayList<>();
        ShadowMediaCodec.CodecConfig encoder = new ShadowMediaCodec.CodecConfig(1 << 21, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            private int pictures;

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                pictures = 0;
            }

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                int end = in.limit();
                out.put(pictures++ == 0 ? new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0, 0, 1, 0x68, (byte) 0xce}
                        : new byte[]{0, 0, 0, 1, 0x65, in.get(0), in.get(end - 2), in.get(end - 1)});
            }
        });
        ShadowMediaCodec.CodecConfig decoder = new ShadowMediaCodec.CodecConfig(1 << 16, 64, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            decoded.add(unit);
        });
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        ShadowMediaCodec.addEncoder("c2.avc.encoder", encoder);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, encoder);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, decoder);
        return decoded;
    }

    /** A camera of the device that also previews at 1280x720. */
    public static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        Camera camera = Camera.open(id); // the host keeps a camera's parameters from its first opening on
        camera.getParameters().set("preview-size-values", "320x240,640x480,1280x720");
        camera.release();
    }

    /** Bob joins meeting 8001 with his camera on: the remote video page gets its surface and starts its decoder. */
    public TextureView remoteCameraOn(Activity conf) {
        engine.remoteJoin("8001", "2002", "Bob", "participant");
        engine.remoteCommand("8001", "2002", "uid=2002;action=video;status=1");
        idle(2);
        TextureView remote = viewIn(conf.findViewById(R.id.viewpager), TextureView.class);
        remote.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 405);
        return remote;
    }

    /** Turns the local camera on from the meeting screen; returns its preview window once it previews. */
    public ViewGroup cameraOn(Activity conf) throws InterruptedException {
        Thread.sleep(1600); // the camera button ignores taps within 1.5 s of the last tap
        conf.findViewById(R.id.meeting_frag_share_camera).performClick();
        idle(2);
        TextureView preview = conf.findViewById(R.id.meeting_camera_local);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 180);
        ViewGroup window = conf.findViewById(R.id.meeting_camera_view);
        waitFor(() -> camera(window) != null && shadowOf(camera(window)).isPreviewing(), 5);
        return window;
    }

    /** The camera the preview window has open. */
    public static Camera camera(ViewGroup window) {
        return ReflectionHelpers.getField(window.getChildAt(0), "camera");
    }

    /** The view with that id in any window the app added (popups, overlays), or null. */
    public static View windowView(Context context, int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            View found = root.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of that type under root (a TextureView: the system hands it no surface here, a test does). */
    public static <T extends View> T viewIn(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = viewIn(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
