/*
 * Accepts an invitation while the join is stuck, then has the host end the meeting for everyone.
 * The ringing screen must show the reason in its status line and then close.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingingExitCodeTest {

    @Test
    public void meetingEndedWhileConnectingShowsTheReason() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        driver.signIn(main, "7200", "Carol", "carol@example.org");
        driver.server.stop(); // the guest join stays pending, so the screen waits
        // Bob is already in meeting 8001 as host before the call rings; his later kick is what
        // ends the meeting.
        driver.engine.remoteJoin("8001", "7100", "Bob", "host");

        Activity ringing = driver.ring(main, "8001", "Bob");
        ringing.findViewById(R.id.accept_video).performClick();
        driver.idle(2);
        // uid=all addresses every participant of conf-id 8001.
        driver.engine.remoteCommand("8001", "7100", "uid=all;action=kick;conf-id=8001");
        driver.idle(1);

        assertEquals("Call failed: The meeting has ended.", ((TextView) ringing.findViewById(R.id.call_status)).getText().toString());
        assertTrue(ringing.isDestroyed());
    }
}
