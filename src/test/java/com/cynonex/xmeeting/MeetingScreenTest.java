package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.AppDriver.imageRes;
import static com.cynonex.xmeeting.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MeetingScreenTest {

    @Test
    public void titleBarTimerAndControlBar() throws Exception {
        long conferenceStart = System.currentTimeMillis();
        AppDriver driver = new AppDriver(); // the engine's conference 8001 starts here
        MainActivity main = driver.launch();
        Thread.sleep(3000);
        long joining = System.currentTimeMillis();
        Activity conf = driver.join(main, "Ann", "ann@example.org", "1234");
        driver.idle(1);

        assertEquals("Weekly sync", text(conf, R.id.option_meeting_title));
        assertEquals(R.drawable.network_state_signal_3, imageRes(conf.findViewById(R.id.option_image_network)));
        assertTrue(conf.findViewById(R.id.option_image_voice).isShown() && conf.findViewById(R.id.option_right_exit).isShown());
        assertFalse(conf.findViewById(R.id.option_image_lock).isShown());
        // a co-host locks the meeting: the lock shows
        driver.engine.remoteJoin("8001", "7100", "Bob", "host");
        driver.engine.remoteCommand("8001", "7100", "uid=all;action=lock_room;status=1");
        driver.idle(1);
        assertTrue(conf.findViewById(R.id.option_image_lock).isShown());

        // the timer counts from the conference's start, once a second
        long shown = seconds(conf);
        assertTrue(shown >= (joining - conferenceStart) / 1000 - 1);
        Thread.sleep(1200);
        driver.idle(1);
        assertTrue(seconds(conf) > shown && seconds(conf) <= (System.currentTimeMillis() - conferenceStart) / 1000 + 1);

        // the control bar hides 5 s after the meeting opens; a tap shows it again for 5 s
        driver.idle(5);
        assertFalse(conf.findViewById(R.id.meeting_frag_layout_control).isShown());
        conf.findViewById(R.id.meeting_frag_novideo).performClick();
        assertTrue(conf.findViewById(R.id.meeting_frag_layout_control).isShown());
        driver.idle(5);
        assertFalse(conf.findViewById(R.id.meeting_frag_layout_control).isShown());
        assertTrue(conf.findViewById(R.id.meeting_title).isShown());

        // the screen stays on while the meeting shows, a rotation included, and not once the user goes to another app
        PowerManager.WakeLock screenOn = ReflectionHelpers.getField(conf, "lightWakeLock");
        Configuration landscape = new Configuration(conf.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        driver.controller(conf).configurationChange(landscape);
        assertTrue(screenOn.isHeld());
        driver.controller(conf).pause().stop();
        assertFalse(screenOn.isHeld());
    }

    /** The meeting time shown, hh:mm:ss, in seconds. */
    private static long seconds(Activity conf) {
        String[] time = text(conf, R.id.meeting_frag_meeting_time).split(":");
        return Long.parseLong(time[0]) * 3600 + Long.parseLong(time[1]) * 60 + Long.parseLong(time[2]);
    }
}
