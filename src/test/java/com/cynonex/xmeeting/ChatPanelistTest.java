/*
 * Checks that a webinar host can chat with the panelists as a group. The strip's second cell is
 * Panelists, texts go to the engine with target "panelist", and a reply sent to that target joins
 * the same conversation. The meeting is added to the driver's server with the "1234" that join
 * passes, and the host confirms a dialog to start the webinar.
 */
package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.AppDriver.row;
import static com.cynonex.xmeeting.ChatTest.last;
import static com.cynonex.xmeeting.ChatTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.client.MessageDB;
import chat.ChatType;

@RunWith(RobolectricTestRunner.class)
public class ChatPanelistTest {

    @Test
    public void webinarHostPicksThePanelists() throws Exception {
        AppDriver driver = new AppDriver();
        driver.server.addMeeting("8001", "Webinar", "", "1234", true);
        Activity conf = driver.join(driver.launch(), "Hal", "hal@example.org", "1234");
        AppDriver.shownDialog().findViewById(R.id.input_dialog_bt_ok).performClick(); // start the webinar
        driver.engine.remoteJoin("8001", "7101", "Pat", "webinar_panelist");
        driver.idle(1);

        driver.moreItem(conf, 3);
        GridView targets = conf.findViewById(R.id.chat_target_list);
        assertEquals("Panelists", text(row(targets, 1), R.id.chat_history_item_name));
        // Selecting cell 1, with position and id both 1, switches the conversation to the
        // panelists.
        targets.performItemClick(row(targets, 1), 1, 1);
        driver.idle(1);
        ((EditText) conf.findViewById(R.id.chat_input)).setText("Ready?");
        conf.findViewById(R.id.chat_send).performClick();
        driver.idle(1);
        assertArrayEquals(new String[]{"8001", "panelist", "Ready?"}, last(driver.engine.sentMessages()));

        driver.engine.remoteMessage("8001", "7101", "panelist", "Yes");
        driver.idle(1);
        ListView messages = conf.findViewById(R.id.chat_message_list);
        // Row 1, because row 0 holds Hal's own "Ready?".
        assertEquals("Yes", text(row(messages, 1), R.id.chat_textView));
        // Sent and received messages alike are stored under the panelist type.
        assertEquals(2, MessageDB.getInstance(conf).getMsgList("panelist", ChatType.TYPE_PANELIST).size());
    }
}
