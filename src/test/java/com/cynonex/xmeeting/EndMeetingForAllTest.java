package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import com.cynonex.xmeeting.connect.PhoneJNI;

@RunWith(RobolectricTestRunner.class)
public class EndMeetingForAllTest {

    @Test
    public void hostEndsTheMeetingForEveryone() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        Activity conf = driver.join(main, "Ann", "ann@example.org", "1234");
        driver.engine.remoteJoin("8001", "7100", "Bob", "participant");
        driver.idle(1);

        conf.findViewById(R.id.option_right_exit).performClick();
        AppDriver.shownDialog().findViewById(R.id.leave_dialog_bt_end).performClick();
        driver.idle(3);

        assertTrue(conf.isFinishing());
        assertEquals(Collections.emptyList(), PhoneJNI.users("8001"));
        Dialog error = AppDriver.shownDialog();
        assertTrue(error.isShowing());
        assertEquals("The meeting has ended.", ((TextView) error.findViewById(R.id.dialog_toast_content)).getText().toString());
    }
}
