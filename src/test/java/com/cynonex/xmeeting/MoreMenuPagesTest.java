package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.cynonex.xmeeting.ui.meeting.ConfActivity;
import com.cynonex.xmeeting.ui.meeting.fragment.ChatListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import chat.ChatType;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuPagesTest {

    @Test
    public void moreMenuRowsOpenTheirPages() throws Exception {
        AppDriver driver = new AppDriver();
        ConfActivity conf = (ConfActivity) driver.join(driver.launch(), "Ann", "ann@example.org");
        // the host (another user) opens Q&A, so the menu offers it
        driver.engine.remoteJoin("8001", "9001", "Bob", "host");
        driver.engine.remoteCommand("8001", "9001", "uid=all;action=enable_qa;conf-id=8001;status=1");
        driver.idle(1);

        driver.tapMore(conf, 2);
        assertFalse(AppDriver.page(conf, "participant_tag").isHidden());

        conf.switchPage(0);
        driver.tapMore(conf, 3);
        ChatListFragment chat = AppDriver.page(conf, "chat_tag");
        assertFalse(chat.isHidden());
        assertEquals(ChatType.TYPE_ALL, chat.getChatType());
        TextView title = chat.getView().findViewById(R.id.chat_tv_title);
        assertEquals(conf.getString(R.string.group_chat), title.getText().toString());

        conf.switchPage(0);
        driver.tapMore(conf, 4);
        assertFalse(AppDriver.page(conf, "qa_tag").isHidden());

        conf.switchPage(0);
        driver.tapMore(conf, 9);
        assertFalse(AppDriver.page(conf, "video_settings_tag").isHidden());
    }
}
