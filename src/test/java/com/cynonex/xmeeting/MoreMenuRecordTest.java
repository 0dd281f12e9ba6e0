/*
 * Ann joins with code "1234" and starts and then stops recording through more-menu row 5. The
 * recording indicator on the meeting screen goes from gone to visible and back, and the row's
 * label switches to the stop action while recording runs.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuRecordTest {

    @Test
    public void hostStartsAndStopsRecordingFromTheMoreMenu() throws Exception {
        AppDriver driver = new AppDriver();
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org", "1234");
        // The same indicator view is kept across both taps, so it must change its visibility in
        // place rather than be replaced.
        View indicator = conf.findViewById(R.id.meeting_frag_meeting_record);
        assertEquals(View.GONE, indicator.getVisibility());

        driver.tapMore(conf, 5);

        assertEquals(View.VISIBLE, indicator.getVisibility());
        TextView label = AppDriver.moreRow(conf, 5).findViewById(R.id.more_list_text);
        assertEquals(conf.getString(R.string.more_stop_recording), label.getText().toString());

        driver.tapMore(conf, 5);

        assertEquals(View.GONE, indicator.getVisibility());
    }
}
