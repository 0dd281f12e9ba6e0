/*
 * Toggles Ann's own microphone twice from the meeting screen and then has a remote host mute her.
 * Each step checks the mic button's icon and the toast text, and the first step also checks the
 * engine's user record. The icons name the action they offer, so the unmute icon shows while Ann
 * is muted.
 */
package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.AppDriver.imageRes;
import static com.cynonex.xmeeting.AppDriver.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.meeting.MeetingData;

@RunWith(RobolectricTestRunner.class)
public class MuteSelfTest {

    @Test
    public void muteUnmuteSelfAndMutedByHost() throws Exception {
        AppDriver driver = new AppDriver();
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        driver.idle(1);
        String self = MeetingData.getInstance().getSelfId();
        View mic = conf.findViewById(R.id.meeting_frag_mute);
        // mute on joining is the app's default
        assertEquals(R.drawable.unmute_icon_selector, imageRes(mic));

        mic.performClick();
        driver.idle(1);
        // After the unmute, the first character of the engine's "s" field for Ann's id must be
        // '0'.
        assertEquals('0', driver.engine.user("8001", self).get("s").charAt(0));
        assertEquals(R.drawable.mute_icon_selector, imageRes(mic));
        assertEquals("You are unmuted.", text(conf, R.id.meeting_frag_toast));

        Thread.sleep(900); // the mute button ignores a second tap within 800 ms
        mic.performClick();
        driver.idle(1);
        assertEquals(R.drawable.unmute_icon_selector, imageRes(mic));
        assertEquals("You are muted.", text(conf, R.id.meeting_frag_toast));

        // the host mutes Ann too
        driver.engine.remoteJoin("8001", "7100", "Bob", "host");
        driver.idle(1);
        // The command targets Ann by her self id; a host mute gets its own unmute_twice icon and
        // toast, different from a self mute.
        driver.engine.remoteCommand("8001", "7100", "uid=" + self + ";action=mute_user;mute-status=1");
        driver.idle(1);
        assertEquals(R.drawable.unmute_twice_selector, imageRes(mic));
        assertEquals("The host muted you.", text(conf, R.id.meeting_frag_toast));
    }
}
