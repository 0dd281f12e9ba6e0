package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.cynonex.xmeeting.common.view.CommonProgressDialog;
import com.cynonex.xmeeting.common.view.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.CallStatusManager;
import app.call.CallStatus;

@RunWith(RobolectricTestRunner.class)
public class JoinCancelTest {

    @Test
    public void cancellingWhileConnectingStopsThatJoinOnly() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();

        // Sends a JoinMeeting bridge call with its JSON; the progress dialog must be showing at
        // once afterwards.
        driver.post(main, "JoinMeeting", "{\"meetingNum\":\"8001\",\"name\":\"Ann\",\"email\":\"ann@example.org\"}");
        Dialog progress = AppDriver.shownDialog();
        assertTrue(progress instanceof CommonProgressDialog && progress.isShowing());
        progress.cancel(); // Back while connecting
        // Time for the cancelled join to run on; a null lastDialed then shows its dial step was
        // skipped.
        driver.runFor(4);

        assertFalse(progress.isShowing());
        assertNull(driver.engine.lastDialed());
        assertEquals(CallStatus.STATUS_IDLE.getValue(), CallStatusManager.getInstance(main).getLine(0).state);
        // Null means the cancelled join started no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // a new join, of a meeting with a password, through the password dialog: it reaches the meeting
        driver.server.addMeeting("8002", "Board", "4321", "5678", false);
        Thread.sleep(1000); // a user's taps are more than the app's double-tap guard (800 ms) apart
        // An empty meetingPW for a meeting that has one makes the app ask for it through an
        // InputDialog.
        driver.post(main, "JoinMeeting", "{\"meetingNum\":\"8002\",\"name\":\"Ann\",\"email\":\"ann@example.org\",\"meetingPW\":\"\"}");
        driver.waitFor(() -> AppDriver.shownDialog() instanceof InputDialog && AppDriver.shownDialog().isShowing(), 20);
        AppDriver.submitPassword(AppDriver.shownDialog(), "4321");
        driver.awaitMeeting(main);
        // The dial string is the meeting number and password joined by '*': 8002 and 4321 give
        // "8002*4321".
        assertEquals("8002*4321", driver.engine.lastDialed());
    }
}
