/*
 * Rings an invitation in and rejects it, checking that the line goes from ringing to idle and the
 * ringing screen is destroyed. Media players are made strict, so any call made on the ringtone
 * player in the wrong state fails the test.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;

import app.audio.CallStatusManager;
import app.call.CallStatus;

@RunWith(RobolectricTestRunner.class)
public class RingingRejectTest {

    @Test
    public void rejectedInvitationEndsTheLine() throws Exception {
        AppDriver driver = new AppDriver();
        // this host has no ringtone to play; its players refuse calls in a wrong state, as a device's do
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
        MainActivity main = driver.launch();
        driver.signIn(main, "7200", "Carol", "carol@example.org");

        Activity ringing = driver.ring(main, "8001", "Bob");
        // The line is checked as ringing first, so the idle check after the reject shows that the
        // reject changed it.
        assertEquals(CallStatus.STATUS_RINGING.getValue(), CallStatusManager.getInstance(ringing).getLine(0).state);
        ringing.findViewById(R.id.reject).performClick();
        driver.idle(1);

        assertTrue(ringing.isDestroyed());
        assertEquals(CallStatus.STATUS_IDLE.getValue(), CallStatusManager.getInstance(ringing).getLine(0).state);
    }
}
