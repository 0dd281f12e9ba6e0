package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoinMeetingInputTest {

    @Test
    public void badMeetingNumbersAreRefusedAndLeadingZerosAreDropped() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();

        driver.post(main, "JoinMeeting", "{\"meetingNum\":\"\",\"name\":\"Ann\",\"email\":\"ann@example.org\"}");
        driver.idle(1);

        TextView message = AppDriver.shownDialog().findViewById(R.id.dialog_toast_content);
        assertEquals(main.getString(R.string.empty_id), message.getText().toString());
        assertEquals(null, driver.engine.lastDialed());
        assertTrue(driver.server.getRequests().isEmpty());

        // a number with a leading zero that is not all digits is refused the same way
        AppDriver.shownDialog().dismiss();
        Thread.sleep(1000); // a user's taps are more than the app's double-tap guard (800 ms) apart
        driver.post(main, "JoinMeeting", "{\"meetingNum\":\"08a01\",\"name\":\"Ann\",\"email\":\"ann@example.org\"}");
        driver.idle(1);
        message = AppDriver.shownDialog().findViewById(R.id.dialog_toast_content);
        assertEquals(main.getString(R.string.empty_id), message.getText().toString());
        assertTrue(driver.server.getRequests().isEmpty());

        // leading zeros are dropped from the number, for the dial and the meeting server alike
        AppDriver.shownDialog().dismiss();
        Thread.sleep(1000); // a user's taps are more than the app's double-tap guard (800 ms) apart
        driver.post(main, "JoinMeeting", "{\"meetingNum\":\"008001\",\"name\":\"Ann\",\"email\":\"ann@example.org\",\"meetingPW\":\"\"}");
        driver.awaitMeeting(main);
        assertEquals("8001*AAAAAA", driver.engine.lastDialed());
    }
}
