/*
 * Has the host leave with the end-for-all option, then checks the outcome. The engine's user list
 * for 8001 is empty, and the conference activity is destroyed while the main activity stays. The
 * call service is stopped, and main shows the meeting-ended message in its error dialog.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.cynonex.xmeeting.connect.PhoneJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        assertTrue(PhoneJNI.users("8001").isEmpty());
        assertTrue(conf.isDestroyed());
        assertFalse(main.isFinishing());
        // The first stop request recorded after the end must be for BaseService.
        assertEquals(BaseService.class.getName(), shadowOf(driver.app).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.errorDialog.isShowing());
        assertEquals("The meeting has ended.", ((TextView) main.errorDialog.findViewById(R.id.dialog_toast_content)).getText().toString());
    }
}
