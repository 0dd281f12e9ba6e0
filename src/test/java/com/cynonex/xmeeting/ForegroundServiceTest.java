/*
 * Checks that a call and a screen share each run in a service with a foreground notification, and
 * that declining screen capture stops the share service. startedService does the system's part: it
 * takes the next service start the app requested, builds that service from the intent, runs create
 * and startCommand, and returns the notification it put in the foreground. Calls must therefore
 * follow the order of the app's start requests.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import com.cynonex.xmeeting.screen.ShareScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

    @Test
    public void callAndScreenShareKeepANotification() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        Activity conf = driver.join(main, "Ann", "ann@example.org");

        Notification call = startedService(driver, BaseService.class);
        assertEquals("XMeeting", call.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("In meeting: Weekly sync", call.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the call notification leads back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(call.contentIntent).getSavedIntent().getComponent().getClassName());

        conf.findViewById(R.id.meeting_frag_video_share).performClick();
        shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_share_screen).performClick();
        Notification share = startedService(driver, ShareScreenService.class);
        assertEquals("You are sharing your screen.", share.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the user turns down the screen capture: the share service stops
        shadowOf(conf).receiveResult(shadowOf(conf).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Cancelling the capture prompt must make the app stop the share service.
        assertEquals(ShareScreenService.class.getName(), shadowOf(driver.app).getNextStoppedService().getComponent().getClassName());
    }

    /** Starts the service the app asked for, as the system would, and returns its foreground notification. */
    private static Notification startedService(AppDriver driver, Class<? extends Service> type) {
        Intent intent = shadowOf(driver.app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, as the system would for a first
        // start.
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // This is null if the service never went to the foreground, and the caller's read of
        // extras then fails.
        return shadowOf(service).getLastForegroundNotification();
    }
}
