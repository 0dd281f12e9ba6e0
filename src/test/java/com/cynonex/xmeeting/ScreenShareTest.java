/*
 * Runs screen sharing against two shadows. Projection plays the granted capture: it keeps the stop
 * callbacks registered on it and fires them when stopped. ScreenCodec records the encoder whose
 * input surface is requested, so the test can queue screen pictures into it. The first test shares
 * from the popup, checks that three pictures reach the engine, and stops the share from the
 * floating window. The second keeps a grant through a remote presentation and a recreated screen,
 * shares on it later, and checks that ending the projection stops the service.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.view.Surface;

import com.cynonex.xmeeting.screen.ShareScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSettings;

import java.util.HashMap;
import java.util.Map;

import app.meeting.MeetingData;

/** J12: screen share from the share popup, its frames to the engine, stopped from the floating window. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenShareTest.Projection.class, ScreenShareTest.ScreenCodec.class})
public class ScreenShareTest {

    @Test
    public void sharesTheScreenUntilStoppedFromTheFloatingWindow() throws Exception {
        AppDriver driver = new AppDriver();
        driver.addVideoCodecs();
        // Overlay drawing is allowed so that the floating stop window can be shown.
        ShadowSettings.setCanDrawOverlays(true);
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");

        conf.findViewById(R.id.meeting_frag_video_share).performClick();
        AppDriver.windowView(conf, R.id.pop_share_screen).performClick();
        // the user grants the capture; the system starts the foreground service the app asked for
        Intent capture = shadowOf(conf).getNextStartedActivityForResult().intent;
        shadowOf(conf).receiveResult(capture, Activity.RESULT_OK, grant());
        driver.idle(2);
        Intent started = shadowOf(driver.app).getNextStartedService();
        // Other services may have been started first, so the queue is read until the share
        // service's intent turns up; the loop relies on that intent being there.
        while (!ShareScreenService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(driver.app).getNextStartedService();
        }
        // The service is built from the real start intent, so it receives whatever extras the app
        // sent; startCommand(0, 1) delivers it once with start id 1.
        ServiceController<ShareScreenService> service = Robolectric.buildService(ShareScreenService.class, started)
                .create().startCommand(0, 1);

        assertTrue(MeetingData.getInstance().isMePresenter());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertNotNull(AppDriver.windowView(conf, R.id.screen_stop_textView));
        // the screen, drawn into the encoder's input surface: config, then two pictures, the last
        // 40 minutes into the share
        driver.waitFor(() -> ScreenCodec.screen != null, 5);
        ScreenCodec.show(0);
        ScreenCodec.show(1_000_000L);
        ScreenCodec.show(2_400_000_000L);
        // Polls until the first value of mediaFrames(1) reaches 3, one for each show call.
        driver.waitFor(() -> driver.engine.mediaFrames(1)[0] == 3, 5);
        // The second value equals the last picture's time divided by 1000: 2,400,000,000 µs gives
        // 2,400,000.
        assertArrayEquals(new long[]{3, 2_400_000}, driver.engine.mediaFrames(1));

        AppDriver.windowView(conf, R.id.screen_stop_textView).performClick();
        driver.idle(2);
        assertFalse(MeetingData.getInstance().isMePresenter());
        // The floating window is removed once the share stops, so this lookup finds no view.
        assertNull(AppDriver.windowView(conf, R.id.screen_stop_textView));
        assertEquals(ShareScreenService.class.getName(), shadowOf(driver.app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aShareOnTheGrantOfARecreatedScreenStopsWhenTheSystemEndsTheProjection() throws Exception {
        AppDriver driver = new AppDriver();
        driver.addVideoCodecs();
        ShadowSettings.setCanDrawOverlays(true);
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        // Bob (7200) joins meeting 8001 as a participant so that his present command can hold back
        // Ann's share.
        driver.engine.remoteJoin("8001", "7200", "Bob", "participant");

        // Bob starts presenting before Ann grants the capture: her share waits, the grant is kept
        conf.findViewById(R.id.meeting_frag_video_share).performClick();
        AppDriver.windowView(conf, R.id.pop_share_screen).performClick();
        Intent capture = shadowOf(conf).getNextStartedActivityForResult().intent;
        // status=1 makes Bob the presenter before the grant comes back, so Ann's share must wait
        // while the grant is kept.
        driver.engine.remoteCommand("8001", "7200", "uid=7200;action=present;status=1");
        driver.idle(1);
        shadowOf(conf).receiveResult(capture, Activity.RESULT_OK, grant());
        // the system recreates the meeting screen; once Bob stops, Ann shares on that grant
        conf = driver.controller(conf).recreate().get();
        driver.engine.remoteCommand("8001", "7200", "uid=7200;action=present;status=0");
        driver.idle(1);
        // With Bob's presentation ended, the share popup is opened again on the recreated screen,
        // and the share runs on the grant received before the recreate.
        conf.findViewById(R.id.meeting_frag_video_share).performClick();
        AppDriver.windowView(conf, R.id.pop_share_screen).performClick();
        driver.idle(2);
        assertTrue(MeetingData.getInstance().isMePresenter());

        // the system ends the projection: the share stops with it
        while (shadowOf(driver.app).getNextStoppedService() != null) {
        }
        // The loop above drains services stopped earlier, so the next stopped service read below
        // is the one stopped by this projection end; stop only posts onStop, so idle is needed to
        // run it.
        Projection.last.stop();
        driver.idle(1);
        assertEquals(ShareScreenService.class.getName(), shadowOf(driver.app).getNextStoppedService().getComponent().getClassName());
        // Ann ends her presentation from the floating window
        AppDriver.windowView(conf, R.id.screen_stop_textView).performClick();
        driver.idle(2);
    }

    /** The user's grant of the screen capture. */
    private static Intent grant() {
        // MediaProjectionManager takes the projection from a binder stored under
        // EXTRA_MEDIA_PROJECTION; a new Binder is enough here because the Projection shadow's
        // constructor does not use it.
        Bundle grant = new Bundle();
        grant.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder());
        return new Intent().putExtras(grant);
    }

    /** The system's screen projection, once the user granted it; stopping it reports onStop. */
    @Implements(MediaProjection.class)
    public static class Projection {
        /**
         * The most recently constructed projection, kept so the test can stop it the way the
         * system would.
         */
        static Projection last;
        /**
         * Each registered callback, mapped to the handler its onStop must be posted to.
         */
        private final Map<MediaProjection.Callback, Handler> callbacks = new HashMap<>();

        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl) {
            last = this;
        }

        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
            callbacks.put(callback, handler);
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback callback) {
            callbacks.remove(callback);
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // No display is returned; pictures reach the encoder through ScreenCodec.show instead.
            return null;
        }

        @Implementation
        protected void stop() {
            // Each onStop is posted rather than called, so it runs only when its handler's looper
            // is idled.
            callbacks.forEach((callback, handler) -> handler.post(callback::onStop));
        }
    }

    /** An encoder that takes its pictures from an input surface: the projected screen draws into it. */
    @Implements(MediaCodec.class)
    public static class ScreenCodec extends ShadowMediaCodec {
        /**
         * volatile, so that the codec stored by createInputSurface, on whatever thread it runs, is
         * seen by the waitFor poll.
         */
        static volatile MediaCodec screen;
        @RealObject
        private MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            // Records which codec is the screen encoder and returns null as its surface.
            screen = codec;
            return null;
        }

        /**
         * Queues one 3-byte picture carrying the given time in microseconds.
         */
        static void show(long timeUs) {
            // The timeout is in microseconds, so this waits up to one second for a free input
            // buffer.
            int index = screen.dequeueInputBuffer(1_000_000);
            screen.getInputBuffer(index).put(new byte[]{16, (byte) 128, (byte) 128});
            screen.queueInputBuffer(index, 0, 3, timeUs, 0);
        }
    }
}
