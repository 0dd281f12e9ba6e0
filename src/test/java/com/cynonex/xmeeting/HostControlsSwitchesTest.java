/*
 * Opens the host control panel and taps six switch rows in turn, checking after each that its
 * toggle image shows the state the meeting now reports. The table pairs each tappable row with its
 * switch image and the expected on or off after the engine answers; some rows end off, so the test
 * checks that the switch follows the answer instead of simply flipping on. After all taps, the
 * lock indicator and the recording indicator on the meeting screen must both be visible, tying two
 * of the switches to the main screen.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostControlsSwitchesTest {

    @Test
    public void eachSwitchShowsTheMeetingsNewState() throws Exception {
        AppDriver driver = new AppDriver();
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org", "1234");
        driver.tapMore(conf, 7);
        PopupWindow panel = shadowOf(driver.app).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        View lock = conf.findViewById(R.id.option_image_lock);
        // The lock icon starts hidden, so its being VISIBLE at the end shows the lock row drove
        // it.
        assertEquals(View.GONE, lock.getVisibility());

        // row tapped, its switch, the state it shows after the engine's answer
        int[][] rows = {
                {R.id.pop_control_layout_lock, R.id.pop_control_lock_switch, 1},
                {R.id.pop_control_layout_mute_enter, R.id.pop_control_mute_enter_switch, 1},
                {R.id.pop_control_layout_disable_chat, R.id.pop_control_disable_chat_switch, 0},
                {R.id.pop_control_layout_list_all, R.id.pop_control_view_list_all_switch, 0},
                {R.id.pop_control_layout_share, R.id.pop_control_share_switch, 0},
                {R.id.pop_control_layout_recording, R.id.pop_control_recording_switch, 1}};
        // Rows are tapped in table order with the panel left open; the content view is fetched
        // again on each pass.
        for (int[] row : rows) {
            panel.getContentView().findViewById(row[0]).performClick();
            driver.idle(1);
            ImageView toggle = panel.getContentView().findViewById(row[1]);
            // The tapped row's entry name, such as pop_control_layout_lock, is the failure
            // message, so a failure names the row; 1 in the table means button_on_icon, 0 means
            // button_off_icon.
            assertEquals(conf.getResources().getResourceEntryName(row[0]),
                    row[2] == 1 ? R.drawable.button_on_icon : R.drawable.button_off_icon,
                    shadowOf(toggle.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.VISIBLE, conf.findViewById(R.id.meeting_frag_meeting_record).getVisibility());
    }
}
