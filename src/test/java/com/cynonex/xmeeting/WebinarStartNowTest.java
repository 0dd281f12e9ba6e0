/*
 * Joins a webinar with two listed panelists as host Ann and starts it from the first dialog.
 * Starting it sets the meeting's started flag, then a second dialog names the panelists, and
 * confirming it has each number invited and joined.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.cynonex.xmeeting.connect.PhoneJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebinarStartNowTest {

    @Test
    public void hostStartsFromThePrepareDialogThenCallsPanelists() throws Exception {
        AppDriver driver = new AppDriver();
        // Numbers and display names the host is offered to call after joining.
        Map<String, String> panelists = driver.server.addMeeting("8001", "Product launch", "", "1234", true).panelists;
        panelists.put("7300", "Dana");
        panelists.put("7301", "Eve");
        MainActivity main = driver.launch();
        Activity conf = driver.join(main, "Ann", "ann@example.org", "1234");

        Dialog prepare = AppDriver.shownDialog();
        prepare.findViewById(R.id.input_dialog_bt_ok).performClick(); // start meeting
        driver.idle(1);
        assertFalse(prepare.isShowing());
        // Flag 10 is what start-conf sets; a webinar's host leaves it off on joining.
        assertEquals('1', PhoneJNI.conferenceFlags("8001").charAt(10));

        Dialog callNow = AppDriver.shownDialog();
        assertTrue(callNow.isShowing());
        assertEquals("Calling panelists: Dana,Eve", ((TextView) callNow.findViewById(R.id.input_dialog_title)).getText().toString());
        callNow.findViewById(R.id.input_dialog_bt_ok).performClick();
        // Each invited number joins about a second after the invite, so the test idles longer
        // here.
        driver.idle(2);
        assertEquals(Arrays.asList("7300", "7301"), driver.engine.invitedNumbers());
        assertTrue(PhoneJNI.users("8001").containsAll(Arrays.asList("7300", "7301")));
        // The conference screen stays open after the calls go out.
        assertFalse(conf.isFinishing());
    }
}
