package com.cynonex.xmeeting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cynonex.xmeeting.connect.PhoneJNI;
import com.cynonex.xmeeting.stub.MeetingServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
}
