/*
 * Joins a webinar as host Hal while the engine plays two far-end users, then checks the
 * participant panel, whose group 0 lists panelists and group 1 attendees. Hal promotes attendee
 * Vic through the long-press menu and a confirm dialog, which moves him between groups. Far-end
 * commands then change Pat's and Vic's flags, and recycled rows are checked to show the new state.
 * Last, a second host turns on the head count and makes Hal an attendee.
 */
package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.xmeeting.connect.PhoneJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.meeting.MeetingData;

@RunWith(RobolectricTestRunner.class)
public class WebinarParticipantsTest {

    @Test
    public void hostSeesPanelistsAndAttendeesAndGrantsAPanelist() throws Exception {
        AppDriver driver = new AppDriver();
        driver.server.addMeeting("8001", "Webinar", "", "1234", true);
        Activity conf = driver.join(driver.launch(), "Hal", "hal@example.org", "1234");
        driver.engine.remoteJoin("8001", "7101", "Pat", "webinar_panelist");
        driver.engine.remoteJoin("8001", "7102", "Vic", "participant");
        // Each join's conference-info report is posted to the main looper, so the test lets it run
        // before opening the panel.
        driver.idle(1);

        driver.moreItem(conf, 2);
        ExpandableListView groups = conf.findViewById(R.id.participant_expand);
        // A webinar shows the grouped list, so the flat participant list stays hidden.
        assertEquals(View.GONE, conf.findViewById(R.id.participant_list).getVisibility());
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // The count of two is Pat plus Hal, who is host since the focus later lets him change a
        // role.
        assertEquals("Panelists(2)", title(adapter, 0, groups));
        // Vic, joined with the participant role, is the only attendee.
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals("Vic", ((TextView) adapter.getChildView(1, 0, true, null, groups).findViewById(R.id.chat_item_name))
                .getText().toString());

        // the host makes the attendee a panelist from the long-press menu: the focus moves Vic to the panelists
        ParticipantsTest.longPressMenu(driver, groups, "Vic").getListView().performItemClick(null, 0, 0);
        driver.idle(1);
        // The command reaches the focus a round trip later, so the test idles again before reading
        // the role there.
        AppDriver.shownDialog().findViewById(R.id.input_dialog_bt_ok).performClick();
        driver.idle(1);
        assertEquals("webinar_panelist", PhoneJNI.user("8001", "7102").get("role"));
        // The adapter fetched before the change now reports the new counts.
        assertEquals("Panelists(3)", title(adapter, 0, groups));
        assertEquals(0, adapter.getChildrenCount(1));

        // a row shown in the view of another: Pat mutes herself, Vic's terminal loses its mic
        driver.engine.remoteCommand("8001", "7101", "uid=7101;action=mute;status=1");
        driver.engine.remoteCommand("8001", "7102", "uid=7102;action=mic;status=0");
        driver.idle(1);
        // Hal was put first in the focus's list, so Pat is row 1 and Vic row 2 of the panelists.
        View row = adapter.getChildView(0, 1, false, null, groups);
        assertEquals("Pat", text(row, R.id.chat_item_name));
        // Passing Pat's row as the view to reuse checks that a recycled row is rebound to Vic's
        // state.
        row = adapter.getChildView(0, 2, false, row, groups);
        assertEquals("Vic", text(row, R.id.chat_item_name));
        // Vic's mic flag is now off, so his voice icon has no image.
        assertNull(((ImageView) row.findViewById(R.id.chat_item_voice)).getDrawable());

        // a co-host shows the attendee count and makes Hal an attendee: his own row, then the one counting the others
        driver.engine.remoteJoin("8001", "7000", "Cyd", "host");
        driver.engine.remoteCommand("8001", "7000", "uid=all;action=show_people_number;status=1");
        driver.engine.remoteCommand("8001", "7000", "uid=" + MeetingData.getInstance().getSelfId() + ";action=set_role;role=participant");
        driver.idle(1);
        assertEquals(2, adapter.getChildrenCount(1));
        // Row 1 is built in the view of row 0, so it must drop Hal's access text and hand icon.
        row = adapter.getChildView(1, 1, true, adapter.getChildView(1, 0, false, null, groups), groups);
        assertEquals("", text(row, R.id.chat_item_access));
        assertEquals(View.GONE, row.findViewById(R.id.chat_item_share_hand).getVisibility());
    }

    /**
     * Builds the group header with no view to reuse and reads its title text.
     */
    private static String title(ExpandableListAdapter adapter, int group, ExpandableListView list) {
        return ((TextView) adapter.getGroupView(group, true, null, list).findViewById(R.id.webinar_group_title)).getText().toString();
    }
}
