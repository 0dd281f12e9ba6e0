/*
 * A host with two remote participants works the participant list. The test covers the list title
 * and count, a search that marks the match, the host's mic, camera and hand controls on Bob's row,
 * a reused row view, the long-press menu and the invite button. The rowOf, name and longPressMenu
 * helpers find rows by their shown name.
 */
package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.AppDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonex.xmeeting.common.view.InviteUserDialog;
import com.cynonex.xmeeting.connect.PhoneJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticipantsTest {

    @Test
    public void hostSeesSearchesAndControlsTheRoster() throws Exception {
        AppDriver driver = new AppDriver();
        // The name has an ß before "Hal", which matters for the highlight check further down.
        Activity conf = driver.join(driver.launch(), "Weiß Hal", "hal@example.org", "1234");
        // Bob gets his video on and his hand raised, so his camera and hand indicators show; "Room
        // 1" joins with the extra argument 1.
        driver.engine.remoteJoin("8001", "7101", "Bob", "participant");
        driver.engine.remoteJoin("8001", "7102", "Room 1", "participant", 1);
        driver.engine.remoteCommand("8001", "7101", "uid=7101;action=video;status=1");
        driver.engine.remoteCommand("8001", "7101", "uid=7101;action=hand;status=1");
        driver.idle(1);

        // More item 2 opens the participant list; its title and adapter both count all three
        // users, Ann included.
        driver.moreItem(conf, 2);
        ListView list = conf.findViewById(R.id.participant_list);
        assertEquals("Participants (3)", ((TextView) conf.findViewById(R.id.chat_option_textview_title_left)).getText().toString());
        assertEquals(3, list.getAdapter().getCount());

        // search filters the list by name
        driver.tap(conf.findViewById(R.id.chat_option_imageview_right));
        ((EditText) conf.findViewById(R.id.participant_search)).setText("bo");
        // "bo" finds "Bob" though his name has a capital B, so the search ignores case; neither
        // other name contains it.
        ListView found = conf.findViewById(R.id.participant_list_search);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Bob", name(row(found, 0)));
        // a name whose upper case is longer (ß) before the match: the match itself is marked
        ((EditText) conf.findViewById(R.id.participant_search)).setText("hal");
        Spanned shown = (Spanned) ((TextView) row(found, 0).findViewById(R.id.chat_item_name)).getText();
        ForegroundColorSpan mark = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
        assertEquals("Hal", shown.subSequence(shown.getSpanStart(mark), shown.getSpanEnd(mark)).toString());
        // The left icon closes the search, and the results list is no longer shown.
        driver.tap(conf.findViewById(R.id.chat_option_imageview_left));
        assertFalse(found.isShown());

        // Bob's mic, camera and hand: the host's commands, and the list shows the focus's answer
        assertEquals(View.VISIBLE, rowOf(list, "Bob").findViewById(R.id.chat_item_share_camera).getVisibility());
        assertEquals(View.VISIBLE, rowOf(list, "Bob").findViewById(R.id.chat_item_share_hand).getVisibility());
        // Tapping Bob's voice area as host must set the second character of the engine's "s" field
        // for 7101 to '1' and switch his icon to list_unmute1.
        driver.tap(rowOf(list, "Bob").findViewById(R.id.chat_item_voice_layout));
        assertEquals('1', PhoneJNI.user("8001", "7101").get("s").charAt(1));
        assertEquals(R.drawable.list_unmute1_icon_selector,
                shadowOf(((ImageView) rowOf(list, "Bob").findViewById(R.id.chat_item_voice)).getDrawable()).getCreatedFromResId());
        // the room system loses its microphone; shown in the view Bob's row showed, it has no mute state
        driver.engine.remoteCommand("8001", "7102", "uid=7102;action=mic;status=0");
        driver.idle(1);
        // Passing Bob's row as the recycled view for position 2 must rewrite the name and clear
        // the voice icon, so Bob's mute icon cannot linger on a user without a microphone.
        View reused = list.getAdapter().getView(2, rowOf(list, "Bob"), list);
        assertEquals("Room 1", name(reused));
        assertNull(((ImageView) reused.findViewById(R.id.chat_item_voice)).getDrawable());
        // As host, tapping Bob's camera indicator and then his hand indicator turns each off, and
        // each one goes from visible to gone.
        driver.tap(rowOf(list, "Bob").findViewById(R.id.chat_item_share_camera));
        assertEquals(View.GONE, rowOf(list, "Bob").findViewById(R.id.chat_item_share_camera).getVisibility());
        driver.tap(rowOf(list, "Bob").findViewById(R.id.chat_item_share_hand));
        assertEquals(View.GONE, rowOf(list, "Bob").findViewById(R.id.chat_item_share_hand).getVisibility());

        // the host's long-press menu: request the room system's camera, then remove it
        longPressMenu(driver, list, "Room 1").getListView().performItemClick(null, 0, 0);
        driver.idle(1);
        assertEquals(View.VISIBLE, rowOf(list, "Room 1").findViewById(R.id.chat_item_share_camera).getVisibility());
        // its camera is on now: the menu only offers removal
        longPressMenu(driver, list, "Room 1").getListView().performItemClick(null, 0, 0);
        // Removal is confirmed through the dialog's OK; afterwards the list holds two rows and the
        // engine has no record for 7102.
        driver.idle(1);
        AppDriver.shownDialog().findViewById(R.id.input_dialog_bt_ok).performClick();
        driver.idle(1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(null, PhoneJNI.user("8001", "7102"));

        // invite opens the invite dialog
        driver.tap(conf.findViewById(R.id.chat_option_btn_add));
        assertTrue(AppDriver.shownDialog() instanceof InviteUserDialog);
    }

    /** The context menu a long press on the user's row shows. */
    static AlertDialog longPressMenu(AppDriver driver, AbsListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.chat_item_name);
            if (shown != null && name.equals(shown.getText().toString())) {
                list.getChildAt(i).performLongClick();
                driver.idle(1);
                return (AlertDialog) AppDriver.shownDialog();
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Walks the adapter positions through AppDriver.row and returns the first row whose shown name
     * matches; with duplicate names the earliest position wins.
     */
    private static View rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(name(row(list, i)))) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Assumes the view has a chat_item_name TextView; a row without one fails with an exception.
     */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.chat_item_name)).getText().toString();
    }
}
