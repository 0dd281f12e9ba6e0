/*
 * Checks that a text refused while chat is off is stored as failed, flagged on its row and on the
 * strip's cell, and can be resent once chat is back. Ann is first kicked from the meeting and
 * joins again, so the message store is exercised after a rejoin. CHAT_OFF and CHAT_ON are host
 * commands that differ only in their value field.
 */
package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.AppDriver.row;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.client.MessageDB;
import chat.ChatType;

@RunWith(RobolectricTestRunner.class)
public class ChatResendTest {

    private static final String CHAT_OFF = "uid=all;action=conf_config;conf-id=8001;param=options;value=00";
    private static final String CHAT_ON = "uid=all;action=conf_config;conf-id=8001;param=options;value=10";

    @Test
    public void aRefusedTextIsMarkedFailedAndResent() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        // the host removes Ann from a first meeting: the chat store must still work when she is back
        Activity first = driver.join(main, "Ann", "ann@example.org");
        driver.engine.remoteJoin("8001", "7100", "Hal", "host");
        // 7001 is Ann's id, the same one ChatTest writes to.
        driver.engine.remoteCommand("8001", "7100", "uid=7001;action=kick;conf-id=8001");
        driver.idle(3);
        // The kick must finish the first conference activity before the second join starts.
        assertEquals(true, first.isFinishing());
        Activity conf = driver.join(main, "Ann", "ann@example.org");
        driver.moreItem(conf, 3);

        // the host turns chat off while Ann's text is on its way: the focus refuses it
        ((EditText) conf.findViewById(R.id.chat_input)).setText("Hello");
        // The command is handled before the send click, so the text is refused.
        driver.engine.remoteCommand("8001", "7100", CHAT_OFF);
        conf.findViewById(R.id.chat_send).performClick();
        driver.idle(1);
        ListView messages = conf.findViewById(R.id.chat_message_list);
        MessageDB db = MessageDB.getInstance(conf);
        // State 0 marks the failed message, and both the row's fail icon and cell 0's error marker
        // follow it.
        assertEquals(0, db.getMsgList("all", ChatType.TYPE_ALL).get(0).getSendState());
        View failIcon = row(messages, 0).findViewById(R.id.chat_send_fail);
        assertEquals(View.VISIBLE, failIcon.getVisibility());
        GridView targets = conf.findViewById(R.id.chat_target_list);
        assertEquals(View.VISIBLE, row(targets, 0).findViewById(R.id.chat_history_item_error).getVisibility());

        // resend is refused while chat is off, and goes through once the host allows chat again
        failIcon.performClick();
        driver.idle(1);
        // The first attempt still reached the engine; the resend refused while chat is off adds
        // nothing.
        assertEquals(1, driver.engine.sentMessages().size());
        driver.engine.remoteCommand("8001", "7100", CHAT_ON);
        driver.idle(1);
        row(messages, 0).findViewById(R.id.chat_send_fail).performClick();
        driver.idle(1);
        assertEquals(2, driver.engine.sentMessages().size());
        // Resending updates the stored message in place: one entry, now in state 1, and a single
        // adapter row with no duplicate.
        assertEquals(1, db.getMsgList("all", ChatType.TYPE_ALL).size());
        assertEquals(1, db.getMsgList("all", ChatType.TYPE_ALL).get(0).getSendState());
        assertEquals(View.GONE, row(messages, 0).findViewById(R.id.chat_send_fail).getVisibility());
        assertEquals(1, messages.getAdapter().getCount());
    }
}
