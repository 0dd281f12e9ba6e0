/*
 * Opens the meeting info popup by tapping the title and checks its fields, then its share and
 * view-all buttons. The creator is set on the server before the join so the popup shows it. Share
 * must start a chooser wrapping an ACTION_SEND intent whose subject is the title and whose text
 * holds the number, creator line and time line. View-all must open the server's pstn page. Each
 * tap is preceded by a 900 ms sleep so the app's 800 ms tap guard does not drop it.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetingInfoPopupTest {

    @Test
    public void meetingInfoShareAndViewAll() throws Exception {
        AppDriver driver = new AppDriver();
        driver.server.getMeeting("8001").creator = "Zoe";
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        driver.idle(1);

        View info = open(driver, conf);
        assertEquals("Weekly sync", ((TextView) info.findViewById(R.id.meeting_info_title)).getText().toString());
        assertEquals("8001", ((TextView) info.findViewById(R.id.meeting_info_id)).getText().toString());
        // The link is the server base URL plus "/join/" plus the number, e.g. base + "/join/8001".
        assertEquals(driver.server.getBaseUrl() + "/join/8001", ((TextView) info.findViewById(R.id.meeting_info_url)).getText().toString());
        assertEquals("Zoe", ((TextView) info.findViewById(R.id.meeting_info_creater)).getText().toString());
        String time = ((TextView) info.findViewById(R.id.meeting_info_time)).getText().toString();
        // The time must look like yyyy-MM-dd HH:mm, only the shape is checked, not the value.
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
        // The dark overlay on the meeting screen is shown while the popup is up.
        assertTrue(conf.findViewById(R.id.pop_viewdark).isShown());

        Thread.sleep(900); // taps under 800 ms apart are ignored
        info.findViewById(R.id.meeting_info_share).performClick();
        // The started activity is a chooser, and the ACTION_SEND intent rides in its EXTRA_INTENT.
        Intent send = shadowOf(conf).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Weekly sync", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text lines are the creator label followed by the name, and the time label followed
        // by the shown time, each ending in a newline.
        assertTrue(text, text.contains("8001") && text.contains(conf.getString(R.string.creator) + "Zoe\n")
                && text.contains(conf.getString(R.string.time) + time + "\n"));

        // The popup is opened again for the second button.
        info = open(driver, conf);
        Thread.sleep(900);
        info.findViewById(R.id.meeting_info_viewall).performClick();
        Intent browser = shadowOf(conf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // View-all opens the base URL plus "/pstn/" plus the number in a browser.
        assertEquals(driver.server.getBaseUrl() + "/pstn/8001", browser.getDataString());
    }

    /** Taps the title: the meeting info drops down under it. */
    private static View open(AppDriver driver, Activity conf) throws InterruptedException {
        // Sleeps first because open can follow another tap at once.
        Thread.sleep(900);
        conf.findViewById(R.id.option_meeting_title_parent).performClick();
        driver.idle(1);
        return shadowOf(driver.app).getLatestPopupWindow().getContentView();
    }
}
