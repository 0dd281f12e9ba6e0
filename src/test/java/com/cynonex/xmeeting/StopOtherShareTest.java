/*
 * Ann is in meeting 8001 with two remote participants. A stop button appears when one of them
 * presents. Confirming its dialog clears the engine's presentation flag, hides the share banner
 * and shows a toast. The same button must come back when the second participant presents.
 */
package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.AppDriver.text;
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

@RunWith(RobolectricTestRunner.class)
public class StopOtherShareTest {

    @Test
    public void hostStopsAParticipantsPresentation() throws Exception {
        AppDriver driver = new AppDriver();
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org", "1234");
        driver.engine.remoteJoin("8001", "7200", "Cid", "participant");
        driver.engine.remoteJoin("8001", "7300", "Dan", "participant");
        // Only Cid (7200) presents now; Dan (7300) is kept for the second half.
        driver.engine.remoteCommand("8001", "7200", "uid=7200;action=present;status=1");
        driver.idle(2);
        View stop = conf.findViewById(R.id.btn_stop_other_share);
        assertEquals("Cid is sharing the screen", text(conf, R.id.meeting_frag_share_doc));
        assertTrue(stop.isShown());

        stop.performClick();
        Dialog confirm = AppDriver.shownDialog();
        assertEquals("Cid is sharing. Stop this sharing now?", ((TextView) confirm.findViewById(R.id.input_dialog_title)).getText().toString());
        confirm.findViewById(R.id.input_dialog_bt_ok).performClick();
        driver.idle(2);
        // Index 12, counted from zero, of meeting 8001's flag string must read '0' once the stop
        // goes through.
        assertEquals('0', PhoneJNI.conferenceFlags("8001").charAt(12)); // the presentation flag
        assertFalse(conf.findViewById(R.id.meeting_frag_share_doc_layout).isShown());
        assertEquals("Cid stopped presenting.", text(conf, R.id.meeting_frag_toast));

        // another presenter
        driver.engine.remoteCommand("8001", "7300", "uid=7300;action=present;status=1");
        // The same stop view is checked again, so it must be reused after a stop rather than
        // removed.
        driver.idle(2);
        assertEquals("Dan is sharing the screen", text(conf, R.id.meeting_frag_share_doc));
        assertTrue(stop.isShown());
    }
}
