/*
 * Checks that a plain participant can claim the host role from the more menu by typing a host
 * code. A wrong code keeps the code dialog open with the typed text and shows its message view.
 * The right code closes the dialog, gives Ann the host role in the engine and in ConfActivity, and
 * makes the menu swap row 8 for row 7.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.cynonex.xmeeting.connect.PhoneJNI;
import com.cynonex.xmeeting.ui.meeting.ConfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.meeting.MeetingData;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuClaimHostTest {

    @Test
    public void wrongHostCodeAsksAgainAndTheRightOneMakesHost() throws Exception {
        AppDriver driver = new AppDriver();
        // Joining without a code leaves Ann a plain participant, so more-menu row 7 is absent and
        // row 8 is the row that asks for the code.
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        assertNull(AppDriver.moreRow(conf, 7));

        driver.tapMore(conf, 8);
        Dialog dialog = AppDriver.shownDialog();
        EditText code = dialog.findViewById(R.id.input_dialog_password);
        code.setText("999");
        dialog.findViewById(R.id.input_dialog_bt_ok).performClick();
        driver.idle(1);

        // A rejected code must neither close the dialog nor clear the input, and dialog_custom
        // turning visible is how the rejection shows.
        assertTrue(dialog.isShowing());
        assertEquals("999", code.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_custom).getVisibility());

        // The OK button drops a tap that follows the previous one too closely, so without this
        // wait the second attempt would never be sent.
        Thread.sleep(1000); // past the double-tap guard
        code.setText("1234");
        dialog.findViewById(R.id.input_dialog_bt_ok).performClick();
        driver.idle(1);

        assertFalse(dialog.isShowing());
        // The role is checked both in the engine's user record and through isHost(); the row
        // assertions then show that the menu was rebuilt for the new role.
        assertEquals("host", PhoneJNI.user("8001", MeetingData.getInstance().getSelfId()).get("role"));
        assertTrue(((ConfActivity) conf).isHost());
        assertNotNull(AppDriver.moreRow(conf, 7));
        assertNull(AppDriver.moreRow(conf, 8));
    }
}
