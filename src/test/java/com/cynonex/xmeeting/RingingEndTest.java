/*
 * Ends a call while an accepted invitation is still joining. With the server stopped the join
 * never completes, so the end button alone must hang up. Afterwards the line is idle, the ringing
 * screen is destroyed and nobody is left in meeting 8001.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cynonex.xmeeting.connect.PhoneJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.CallStatusManager;
import app.call.CallStatus;

@RunWith(RobolectricTestRunner.class)
public class RingingEndTest {

    @Test
    public void endWhileConnectingHangsUp() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        driver.signIn(main, "7200", "Carol", "carol@example.org");
        driver.server.stop(); // the guest join stays pending, so the screen waits

        Activity ringing = driver.ring(main, "8001", "Bob");
        ringing.findViewById(R.id.accept_video).performClick();
        driver.idle(2);
        ringing.findViewById(R.id.end_call).performClick();
        driver.idle(1);

        assertTrue(ringing.isDestroyed());
        assertEquals(CallStatus.STATUS_IDLE.getValue(), CallStatusManager.getInstance(ringing).getLine(0).state);
        // The empty list shows that the hang-up also took the local user out of the engine's
        // meeting.
        assertTrue(PhoneJNI.users("8001").isEmpty());
    }
}
