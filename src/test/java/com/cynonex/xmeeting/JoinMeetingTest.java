package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.cynonex.xmeeting.ui.meeting.ConfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.audio.CallStatusManager;
import app.call.CallStatus;
import app.meeting.MeetingData;

@RunWith(RobolectricTestRunner.class)
public class JoinMeetingTest {

    @Test
    public void guestJoinsLeavesAndJoinsAgain() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();

        Activity conf = driver.join(main, "Ann", "ann@example.org");

        assertTrue(conf instanceof ConfActivity);
        assertEquals("8001*AAAAAA", driver.engine.lastDialed());
        assertEquals(CallStatus.STATUS_CONNECTED.getValue(), CallStatusManager.getInstance(conf).getLine(0).state);
        // The local user must be first in the user list, compared by entity against the self id.
        assertEquals(MeetingData.getInstance().getSelfId(), MeetingData.getInstance().getAllUser().getUsers().get(0).getEntity());
        // containsAll checks only that the three paths were requested, in any order.
        assertTrue(driver.server.getRequests().containsAll(Arrays.asList("/pro/server/location",
                "/xmeeting/user/voip_tourist", "/xmeeting/meeting/join_meeting_info")));
        // getNextStartedService takes the next started service from Robolectric's queue, so this
        // reads the service the join started.
        assertEquals(BaseService.class.getName(), shadowOf(driver.app).getNextStartedService().getComponent().getClassName());

        // leave: the title bar's exit, then OK in the confirmation
        conf.findViewById(R.id.option_right_exit).performClick();
        Dialog confirm = AppDriver.shownDialog();
        confirm.findViewById(R.id.input_dialog_bt_ok).performClick();
        driver.idle(3);

        // isFinishing is true once the screen has called finish, even before it is destroyed.
        assertTrue(conf.isFinishing());
        assertEquals(CallStatus.STATUS_IDLE.getValue(), CallStatusManager.getInstance(conf).getLine(0).state);
        // the closed screen no longer takes the meeting's events
        assertNull(ReflectionHelpers.getField(CallStatusManager.getInstance(conf), "listener"));
        assertEquals(BaseService.class.getName(), shadowOf(driver.app).getNextStoppedService().getComponent().getClassName());

        Activity again = driver.join(main, "Ann", "ann@example.org");
        assertTrue(again instanceof ConfActivity);
        assertEquals(CallStatus.STATUS_CONNECTED.getValue(), CallStatusManager.getInstance(conf).getLine(0).state);
    }
}
