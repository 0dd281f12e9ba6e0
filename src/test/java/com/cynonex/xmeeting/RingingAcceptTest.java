/*
 * Accepts an invitation that the engine rings in, and checks that the ringing screen hands over to
 * the meeting screen with the line connected. A first join and exit leave the account registered,
 * as the comment below notes. The meeting is added to the test server so that the join can pick up
 * its theme.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.cynonex.xmeeting.connect.PhoneJNI;
import com.cynonex.xmeeting.ui.meeting.ConfActivity;
import com.cynonex.xmeeting.ui.meeting.RingingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.CallStatusManager;
import app.call.CallStatus;
import app.meeting.MeetingData;

@RunWith(RobolectricTestRunner.class)
public class RingingAcceptTest {

    @Test
    public void invitationAcceptedJoinsTheMeeting() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        // a guest who was in a meeting before, so the account is registered
        Activity first = driver.join(main, "Ann", "ann@example.org");
        first.findViewById(R.id.option_right_exit).performClick();
        // Confirming the exit dialog leaves the first meeting, and idle lets that leave finish
        // before the invitation rings.
        AppDriver.shownDialog().findViewById(R.id.input_dialog_bt_ok).performClick();
        driver.idle(3);
        driver.server.addMeeting("8002", "Design review", "", "5678", false);

        driver.engine.ringIncomingCall("8002", "Bob");
        driver.idle(1);
        // The incoming-call event starts the ringing screen from the main activity, so it is the
        // next activity started.
        Activity ringing = driver.startNext(main);
        assertTrue(ringing instanceof RingingActivity);
        assertEquals("Bob invites you to a meeting", ((TextView) ringing.findViewById(R.id.name)).getText().toString());
        assertEquals("Meeting ID: 8002", ((TextView) ringing.findViewById(R.id.number)).getText().toString());

        ringing.findViewById(R.id.accept_video).performClick();
        // Waits up to 20 for the meeting screen to be started from the ringing one.
        Activity conf = driver.startWhenStarted(ringing, ConfActivity.class, 20);
        driver.idle(3);

        assertTrue(ringing.isFinishing());
        assertFalse(conf.isFinishing());
        assertEquals(CallStatus.STATUS_CONNECTED.getValue(), CallStatusManager.getInstance(conf).getLine(0).state);
        // The local user must come first in the engine's user list for meeting 8002.
        assertEquals(MeetingData.getInstance().getSelfId(), PhoneJNI.users("8002").get(0));
        assertEquals("Design review", MeetingData.getInstance().getTheme());
    }
}
