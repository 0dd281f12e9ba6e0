/*
 * Raises and lowers Ann's hand through more-menu row 1 and checks both places that show it. The
 * row's label always offers the opposite action, and the hand icon in Ann's own participant row
 * follows the state.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuHandUpTest {

    @Test
    public void handGoesUpAndDownFromTheMoreMenu() throws Exception {
        AppDriver driver = new AppDriver();
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");

        driver.tapMore(conf, 1);

        // After the first tap the hand is up, so the label offers "hand down"; the row is looked
        // up again after each tap instead of keeping the old view.
        TextView label = AppDriver.moreRow(conf, 1).findViewById(R.id.more_list_text);
        assertEquals(conf.getString(R.string.more_hand_down), label.getText().toString());
        ImageView hand = AppDriver.participantRow(conf, "Ann").findViewById(R.id.chat_item_hand);
        // The icon is compared by the drawable resource it was created from, which Robolectric's
        // shadow records.
        assertEquals(R.drawable.participant_list_hands_up_selector, shadowOf(hand.getDrawable()).getCreatedFromResId());

        driver.tapMore(conf, 1);

        label = AppDriver.moreRow(conf, 1).findViewById(R.id.more_list_text);
        assertEquals(conf.getString(R.string.more_hand_up), label.getText().toString());
        hand = AppDriver.participantRow(conf, "Ann").findViewById(R.id.chat_item_hand);
        assertEquals(R.drawable.participant_list_hands_down_normal, shadowOf(hand.getDrawable()).getCreatedFromResId());
    }
}
