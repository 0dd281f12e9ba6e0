/*
 * Walks the host's invite dialog through four inputs: a phone number the engine dials out to and
 * which appears in the participant list, a malformed address refused locally, the host's own
 * address refused with no server request, and a valid address the server records. The helper
 * reopens the dialog through More and the host panel each time and returns the dialog shown. After
 * a refusal the same dialog stays shown, so the last step types into it directly instead of
 * reopening. Sleeps of one second keep taps apart by more than the app's double-tap guard.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InviteParticipantsTest {

    @Test
    public void hostInvitesByNumberAndByEmail() throws Exception {
        AppDriver driver = new AppDriver();
        // The meeting's host e-mail is set on the server before the join, so the app has it to
        // compare the typed address against.
        driver.server.getMeeting("8001").hostEmail = "ann@example.org";
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org", "1234");

        // A number rather than an address: the engine records it as invited and a participant row
        // named by that number appears.
        Dialog dialog = invite(driver, conf, "7042");
        driver.idle(2);
        assertFalse(dialog.isShowing());
        assertEquals(conf.getString(R.string.send_invition), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("7042"), driver.engine.invitedNumbers());
        assertNotNull(AppDriver.participantRow(conf, "7042"));

        // The returned dialog is not kept; the assertions use the earlier variable, so they rely
        // on the same dialog object being shown again.
        invite(driver, conf, "bob@");
        assertTrue(dialog.isShowing());
        assertEquals(conf.getString(R.string.invite_user_rule_error), ShadowToast.getTextOfLatestToast());

        invite(driver, conf, "ann@example.org"); // the host's own e-mail
        driver.runFor(1);
        assertTrue(dialog.isShowing());
        assertEquals(conf.getString(R.string.fail_invite_host_email), ShadowToast.getTextOfLatestToast());
        // getRequests holds request paths; the refusal must happen before the e-mail invite
        // endpoint is called.
        assertFalse(driver.server.getRequests().contains("/xmeeting/meeting/invitee_by_emails"));

        Thread.sleep(1000); // past the double-tap guard
        ((EditText) dialog.findViewById(R.id.invite_user_password)).setText("bob@example.org");
        dialog.findViewById(R.id.invite_user_bt_ok).performClick();
        // Waits on the server's recorded list rather than a fixed idle, since the invite must
        // reach the server before it is checked.
        driver.waitFor(() -> !driver.server.getMeeting("8001").invitedEmails.isEmpty(), 10);
        assertEquals(Collections.singletonList("bob@example.org"), driver.server.getMeeting("8001").invitedEmails);
        assertEquals(conf.getString(R.string.send_invition), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    /** More → host controls → invite, and the address typed in the invite dialog. */
    private static Dialog invite(AppDriver driver, Activity conf, String to) throws InterruptedException {
        Thread.sleep(1000); // past the double-tap guard
        driver.tapMore(conf, 7);
        shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_control_invite).performClick();
        // The dialog is read right after the click, so the invite row must show it without further
        // idling.
        Dialog dialog = AppDriver.shownDialog();
        ((EditText) dialog.findViewById(R.id.invite_user_password)).setText(to);
        dialog.findViewById(R.id.invite_user_bt_ok).performClick();
        return dialog;
    }
}
