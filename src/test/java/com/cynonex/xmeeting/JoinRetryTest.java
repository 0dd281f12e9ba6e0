/*
 * Joins and leaves once, then makes the engine report the meeting server unreachable and joins
 * again. The app must show a retry dialog titled retry_content, and tapping OK after reachability
 * returns must reach ConfActivity.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.cynonex.xmeeting.ui.meeting.ConfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinRetryTest {

    /**
     * Join request without meetingPW, for meeting 8001.
     */
    private static final String JOIN = "{\"meetingNum\":\"8001\",\"name\":\"Ann\",\"email\":\"ann@example.org\"}";

    @Test
    public void aCallThatGetsNoAnswerOffersARetry() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        // The first join and leave make the failing join start from a screen that has already been
        // in a meeting.
        Activity conf = driver.join(main, "Ann", "ann@example.org");
        conf.findViewById(R.id.option_right_exit).performClick();
        AppDriver.shownDialog().findViewById(R.id.input_dialog_bt_ok).performClick();
        driver.idle(3);

        // the way to the meeting server breaks while the phone still reports a network
        driver.engine.setNetworkReachable(false);
        Thread.sleep(1000); // a user's taps are more than the app's double-tap guard (800 ms) apart
        driver.post(main, "JoinMeeting", JOIN);
        // Waits for a dialog that has an input_dialog_title view, which tells the retry dialog
        // apart from the progress dialog shown first.
        driver.waitFor(() -> AppDriver.shownDialog().findViewById(R.id.input_dialog_title) != null && AppDriver.shownDialog().isShowing(), 20);
        Dialog retry = AppDriver.shownDialog();
        assertEquals(main.getString(R.string.retry_content), ((TextView) retry.findViewById(R.id.input_dialog_title)).getText().toString());

        // Reachability is restored before OK is tapped, and the sleep keeps the tap past the
        // double-tap guard.
        driver.engine.setNetworkReachable(true);
        Thread.sleep(1000);
        retry.findViewById(R.id.input_dialog_bt_ok).performClick();
        assertTrue(driver.awaitMeeting(main) instanceof ConfActivity);
    }
}
