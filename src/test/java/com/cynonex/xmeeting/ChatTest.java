package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.AppDriver.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.client.MessageDB;
import chat.ChatType;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void sendsToAllAndToOnePersonReceivesAndCountsUnread() throws Exception {
        AppDriver driver = new AppDriver();
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        driver.engine.remoteJoin("8001", "7101", "Bob", "participant");
        driver.idle(1);
        MessageDB db = MessageDB.getInstance(conf);
        TextView badge = conf.findViewById(R.id.meeting_frag_unread_tag);

        // Bob writes to Ann alone: stored and counted on the more button while the meeting page shows
        driver.engine.remoteMessage("8001", "7101", "7001", "Psst");
        driver.idle(1);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // the more menu's chat opens the chat with everyone; Bob's cell in the strip counts his message
        driver.moreItem(conf, 3);
        GridView targets = conf.findViewById(R.id.chat_target_list);
        assertEquals("Bob", text(row(targets, 1), R.id.chat_history_item_name));
        assertEquals("1", text(row(targets, 1), R.id.chat_history_item_unread));

        // a text goes to the engine, is stored, and is marked sent on the engine's answer
        ((EditText) conf.findViewById(R.id.chat_input)).setText("Hello all");
        conf.findViewById(R.id.chat_send).performClick();
        ListView messages = conf.findViewById(R.id.chat_message_list);
        assertEquals(View.VISIBLE, row(messages, 0).findViewById(R.id.chat_send_loading).getVisibility());
        driver.idle(1);
        assertArrayEquals(new String[]{"8001", "all", "Hello all"}, last(driver.engine.sentMessages()));
        assertEquals(1, db.getMsgList("all", ChatType.TYPE_ALL).get(0).getSendState());
        assertEquals(View.GONE, row(messages, 0).findViewById(R.id.chat_send_loading).getVisibility());
        assertEquals("", ((EditText) conf.findViewById(R.id.chat_input)).getText().toString());

        // the far end writes to everyone while the chat is open: stored, shown and read
        driver.engine.remoteMessage("8001", "7101", "all", "Hi Ann");
        driver.idle(1);
        assertEquals("Hi Ann", text(row(messages, 1), R.id.chat_textView));
        assertEquals("Bob", text(row(messages, 1), R.id.chat_name));
        // a long press offers Copy, which puts the text on the clipboard
        messages.getChildAt(1).findViewById(R.id.chat_textView).performLongClick();
        shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_item_layout)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ClipboardManager clipboard = (ClipboardManager) conf.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hi Ann", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // picking Bob opens his chat and reads his message; the reply goes to him alone
        targets.performItemClick(row(targets, 1), 1, 1);
        driver.idle(1);
        assertEquals("Psst", text(row(messages, 0), R.id.chat_textView));
        assertEquals(0, db.getUnReadAllCount());
        ((EditText) conf.findViewById(R.id.chat_input)).setText("Hi Bob");
        conf.findViewById(R.id.chat_send).performClick();
        driver.idle(1);
        assertArrayEquals(new String[]{"8001", "7101", "Hi Bob"}, last(driver.engine.sentMessages()));

        // back to everyone, then to the meeting page: a new message stays unread until the chat opens
        targets.performItemClick(row(targets, 0), 0, 0);
        driver.idle(1);
        assertEquals("Hello all", text(row(messages, 0), R.id.chat_textView));
        conf.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        driver.engine.remoteMessage("8001", "7101", "all", "Anyone?");
        driver.idle(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(1, db.getUnReadCount("", ChatType.TYPE_ALL));
        driver.moreItem(conf, 3);
        assertEquals(0, db.getUnReadAllCount());
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // with the list hidden from participants, the strip names Bob only while he is a host
        driver.engine.remoteJoin("8001", "7000", "Hal", "host");
        driver.engine.remoteCommand("8001", "7000", "uid=all;action=set_userlist_enable;value=0");
        driver.engine.remoteCommand("8001", "7000", "uid=7101;action=set_role;role=host");
        driver.idle(1);
        assertEquals("Bob", text(row(targets, 1), R.id.chat_history_item_name));
        driver.engine.remoteCommand("8001", "7000", "uid=7101;action=set_role;role=participant");
        driver.idle(1);
        assertEquals(conf.getString(R.string.attendee), text(row(targets, 1), R.id.chat_history_item_name));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String[] last(List<String[]> sent) {
        return sent.get(sent.size() - 1);
    }
}
