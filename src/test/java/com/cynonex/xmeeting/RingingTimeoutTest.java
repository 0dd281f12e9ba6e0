/*
 * Accepts an invitation while the meeting server is stopped and checks both sides of the give-up
 * timeout. The screen is still waiting after idle(20) and gone after 12 more. At that point the
 * line is idle and the local entry has been removed from meeting 8001.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cynonex.xmeeting.connect.PhoneJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.CallStatusManager;
import app.call.CallStatus;

@RunWith(RobolectricTestRunner.class)
public class RingingTimeoutTest {

    @Test
    public void acceptedInvitationGivesUpWhenTheJoinNeverCompletes() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        driver.signIn(main, "7200", "Carol", "carol@example.org");
        driver.server.stop(); // the meeting server cannot be reached: the guest join never succeeds

        Activity ringing = driver.ring(main, "8001", "Bob");
        ringing.findViewById(R.id.accept_video).performClick();
        driver.idle(20);
        // At this point the screen is still waiting with its end button shown, and the local id
        // 7200 is already listed in the engine's meeting.
        assertFalse(ringing.isFinishing());
        assertEquals(View.VISIBLE, ringing.findViewById(R.id.end_call).getVisibility());
        assertEquals("7200", PhoneJNI.users("8001").get(0));

        driver.idle(12);
        // The give-up falls between 20 and 32 idle units after the accept.
        assertTrue(ringing.isDestroyed());
        assertEquals(CallStatus.STATUS_IDLE.getValue(), CallStatusManager.getInstance(ringing).getLine(0).state);
        assertTrue(PhoneJNI.users("8001").isEmpty());
    }
}
