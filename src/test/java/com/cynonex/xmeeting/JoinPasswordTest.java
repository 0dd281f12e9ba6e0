/*
 * A meeting with a password: an empty meetingPW makes the app show an InputDialog. A wrong
 * password is still dialed, then the same dialog comes back with its error view visible and the
 * typed text kept. The right password reaches the meeting and is dialed.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.cynonex.xmeeting.common.view.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinPasswordTest {

    @Test
    public void aMeetingWithAPasswordAsksForItUntilItIsRight() throws Exception {
        AppDriver driver = new AppDriver();
        driver.server.addMeeting("8002", "Board", "4321", "5678", false);
        MainActivity main = driver.launch();

        driver.post(main, "JoinMeeting", "{\"meetingNum\":\"8002\",\"name\":\"Ann\",\"email\":\"ann@example.org\",\"meetingPW\":\"\"}");
        driver.waitFor(() -> AppDriver.shownDialog() instanceof InputDialog && AppDriver.shownDialog().isShowing(), 20);
        Dialog dialog = AppDriver.shownDialog();
        // The error view starts INVISIBLE, so its being VISIBLE later marks the failed attempt.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dialog_custom).getVisibility());

        AppDriver.submitPassword(dialog, "1111");
        // Waits for both conditions, since the dialog must be showing again and carrying the
        // error.
        driver.waitFor(() -> dialog.isShowing() && dialog.findViewById(R.id.dialog_custom).getVisibility() == View.VISIBLE, 10);
        assertEquals("8002*1111", driver.engine.lastDialed());
        // The wrong password stays in the field, so the user can correct it.
        assertEquals("1111", ((EditText) dialog.findViewById(R.id.input_dialog_password)).getText().toString());

        AppDriver.submitPassword(dialog, "4321");
        driver.awaitMeeting(main);
        assertEquals("8002*4321", driver.engine.lastDialed());
    }
}
