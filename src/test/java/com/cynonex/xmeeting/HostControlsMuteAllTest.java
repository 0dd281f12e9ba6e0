/*
 * Exercises the host panel's mute-all, unmute-all and hands-down actions with the local user
 * joined with the host password and two remote participants added through the engine. Each click
 * is followed by driver.idle, then both the users in MeetingData and each participant row's icon
 * are checked, so the shared data and the list drawing must agree. The panel's view is fetched
 * once and clicked three times, so it relies on the popup content staying the same view between
 * actions.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.cynonex.xmeeting.xml.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.meeting.MeetingData;

@RunWith(RobolectricTestRunner.class)
public class HostControlsMuteAllTest {

    @Test
    public void hostMutesAndUnmutesEveryoneElseAndPutsHandsDown() throws Exception {
        AppDriver driver = new AppDriver();
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org", "1234");
        driver.engine.remoteJoin("8001", "9001", "Bob", "participant");
        driver.engine.remoteJoin("8001", "9002", "Cid", "participant");
        // The command raises a hand for uid 9001 with status 1; the hands-up icon checked near the
        // end comes from this.
        driver.engine.remoteCommand("8001", "9001", "uid=9001;action=hand;conf-id=8001;status=1");
        driver.idle(1);
        // More row 7 opens the host controls; the popup read next is taken as that panel.
        driver.tapMore(conf, 7);
        View panel = shadowOf(driver.app).getLatestPopupWindow().getContentView();

        panel.findViewById(R.id.pop_control_mute_all).performClick();
        driver.idle(1);
        for (User user : MeetingData.getInstance().getAllUser().getUsers()) {
            // The display name is the failure message; each user's muted-by-host flag must be the
            // opposite of isHost, so with one host and two others exactly the two others are
            // muted.
            assertEquals(user.getDisplay(), !user.isHost(), user.isMuteByHost());
        }
        // The icon is compared by the resource id its drawable was created from, which is what the
        // list adapter chose to set.
        assertEquals(R.drawable.list_unmute1_icon_selector, icon(conf, "Bob", R.id.chat_item_voice));
        assertEquals(R.drawable.list_unmute1_icon_selector, icon(conf, "Cid", R.id.chat_item_voice));

        panel.findViewById(R.id.pop_control_unmute_all).performClick();
        driver.idle(1);
        for (User user : MeetingData.getInstance().getAllUser().getUsers()) {
            assertFalse(user.getDisplay(), user.isMuteByHost());
        }
        assertEquals(R.drawable.list_mute_icon_selector, icon(conf, "Bob", R.id.chat_item_voice));

        // The raised hand still shows before hands-down; afterwards the row's whole share and hand
        // area is GONE rather than showing another icon.
        assertEquals(R.drawable.participant_list_hands_up_selector, icon(conf, "Bob", R.id.chat_item_hand));
        panel.findViewById(R.id.pop_control_hand_down_all).performClick();
        driver.idle(1);
        assertEquals(View.GONE, AppDriver.participantRow(conf, "Bob").findViewById(R.id.chat_item_share_hand).getVisibility());
    }

    /**
     * Finds the participant row by display name and returns the resource id the given ImageView's
     * drawable was created from.
     */
    private static int icon(Activity conf, String display, int id) {
        ImageView view = AppDriver.participantRow(conf, display).findViewById(id);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
