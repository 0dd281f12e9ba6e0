/*
 * Sends the engine a meeting info event with the code and value shown and checks the meeting
 * screen's reaction: the timer text turns red, the toast layout shows with the ending message, and
 * PhoneCallData is marked rejoinable.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.meeting.PhoneCallData;

@RunWith(RobolectricTestRunner.class)
public class MeetingEndCodeTest {

    @Test
    public void meetingEndingSoonTurnsTheTimerRed() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        Activity conf = driver.join(main, "Ann", "ann@example.org");

        // The two numbers are passed as they stand; the assertions below are what this pair must
        // produce.
        driver.engine.remoteInfo("8001", 20039, 5);
        driver.idle(1);

        assertEquals(Color.RED, ((TextView) conf.findViewById(R.id.meeting_frag_meeting_time)).getCurrentTextColor());
        assertEquals(View.VISIBLE, conf.findViewById(R.id.meeting_frag_toast_layout).getVisibility());
        assertEquals("The meeting will end soon.", ((TextView) conf.findViewById(R.id.meeting_frag_toast)).getText().toString());
        // The same event must also leave the call marked rejoinable, not only change the screen.
        assertTrue(PhoneCallData.getInstance(conf).isRejoinable());
    }
}
