/*
 * For a meeting added with the final addMeeting flag set, the host panel must show a Q&A row and a
 * list-count row labelled with allow_view_list_all_size. Tapping Q&A must turn its switch on and
 * tapping the count row must turn its switch off, and More must then have a row at index 4.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostControlsWebinarTest {

    @Test
    public void webinarHostOpensQaAndHidesTheCount() throws Exception {
        AppDriver driver = new AppDriver();
        // Added before launch so the join below reaches a meeting set up this way.
        driver.server.addMeeting("8001", "Weekly sync", "", "1234", true);
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org", "1234");
        driver.tapMore(conf, 7);
        View panel = shadowOf(driver.app).getLatestPopupWindow().getContentView();
        TextView countRow = panel.findViewById(R.id.pop_control_view_list_all);
        assertEquals(conf.getString(R.string.allow_view_list_all_size), countRow.getText().toString());

        assertEquals(View.VISIBLE, panel.findViewById(R.id.pop_control_layout_qa).getVisibility());
        panel.findViewById(R.id.pop_control_layout_qa).performClick();
        driver.idle(1);
        // Both rows are tapped before either switch is read, so each switch must keep its own
        // state after the other row's answer.
        panel.findViewById(R.id.pop_control_layout_list_all).performClick();
        driver.idle(1);

        ImageView qa = panel.findViewById(R.id.pop_control_qa_switch);
        assertEquals(R.drawable.button_on_icon, shadowOf(qa.getDrawable()).getCreatedFromResId());
        ImageView count = panel.findViewById(R.id.pop_control_view_list_all_switch);
        assertEquals(R.drawable.button_off_icon, shadowOf(count.getDrawable()).getCreatedFromResId());
        // Only the presence of a More row at index 4 is checked, not what it does.
        assertNotNull(AppDriver.moreRow(conf, 4));
    }
}
