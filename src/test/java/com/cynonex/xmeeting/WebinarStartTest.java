/*
 * Joins a webinar as host Ann but declines the start prompt, then calls the one panelist, who
 * joins while the meeting stays unstarted. The start button on the conference screen then sends
 * the start command, which sets the meeting flag, marks the meeting started and hides the start
 * panel.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cynonex.xmeeting.connect.PhoneJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.meeting.MeetingData;

@RunWith(RobolectricTestRunner.class)
public class WebinarStartTest {

    @Test
    public void hostPreparesCallsPanelistsAndStarts() throws Exception {
        AppDriver driver = new AppDriver();
        driver.server.addMeeting("8001", "Product launch", "", "1234", true).panelists.put("7300", "Dana");
        MainActivity main = driver.launch();
        Activity conf = driver.join(main, "Ann", "ann@example.org", "1234");

        Dialog prepare = AppDriver.shownDialog();
        assertTrue(prepare.isShowing());
        assertEquals("The meeting is in preparation. Start it now?", title(prepare));
        // Cancel keeps the meeting in preparation; the panelist prompt still follows.
        prepare.findViewById(R.id.input_dialog_bt_cancel).performClick(); // keep preparing
        Dialog callNow = AppDriver.shownDialog();
        assertEquals("Calling panelists: Dana", title(callNow));
        callNow.findViewById(R.id.input_dialog_bt_ok).performClick();
        driver.idle(2);
        // The focus takes each number from the sip URIs in the recipient list, in order.
        assertEquals(Collections.singletonList("7300"), driver.engine.invitedNumbers());
        assertTrue(PhoneJNI.users("8001").contains("7300"));
        // No start command has been sent, so the webinar is still in preparation.
        assertFalse(MeetingData.getInstance().isConfStarted());

        View start = conf.findViewById(R.id.start_meeting);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        driver.idle(1);
        assertEquals('1', PhoneJNI.conferenceFlags("8001").charAt(10));
        assertTrue(MeetingData.getInstance().isConfStarted());
        // Once started, the start panel is hidden.
        assertEquals(View.GONE, conf.findViewById(R.id.meeting_frag_layout_start_conf).getVisibility());
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.input_dialog_title)).getText().toString();
    }
}
