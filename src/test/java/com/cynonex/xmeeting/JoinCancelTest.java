package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.cynonex.xmeeting.common.view.CommonProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.audio.CallStatusManager;
import app.call.CallStatus;

@RunWith(RobolectricTestRunner.class)
public class JoinCancelTest {

    @Test
    public void cancellingWhileConnectingStopsTheJoin() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();

        driver.post(main, "JoinMeeting", "{\"meetingNum\":\"8001\",\"name\":\"Ann\",\"email\":\"ann@example.org\"}");
        Dialog progress = AppDriver.shownDialog();
        assertTrue(progress instanceof CommonProgressDialog && progress.isShowing());
        progress.cancel(); // Back while connecting
        driver.runFor(4);

        assertFalse(progress.isShowing());
        assertNull(driver.engine.lastDialed());
        assertEquals(CallStatus.STATUS_IDLE.getValue(), CallStatusManager.getInstance(main).getLine(0).state);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
