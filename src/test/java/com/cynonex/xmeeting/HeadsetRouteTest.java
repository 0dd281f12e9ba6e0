/*
 * Drives one joined meeting through two audio route changes: it starts on the speaker, then a
 * wired headset is plugged in by setting the shadow audio flag and broadcasting a plug intent,
 * then a Bluetooth headset connects through the shadow adapter and a SCO state broadcast. After
 * each change it checks the speakerphone and SCO flags, the engine's sound channel, and the voice
 * channel popup. The popup is opened once and its list is read again after Bluetooth arrives, so
 * the same adapter must grow from three rows to four. assertRow checks the name at one position
 * and that only that row is marked.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeadsetRouteTest {

    @Test
    public void headsetThenBluetoothTakeTheAudio() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        Activity conf = driver.join(main, "Ann", "ann@example.org");
        AudioManager audio = (AudioManager) driver.app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        // At join the speaker route is channel 1; the headset and Bluetooth steps below expect 0
        // and 2.
        assertEquals(1, driver.engine.soundChannel());

        // The shadow flag is set before the broadcast so code handling ACTION_HEADSET_PLUG sees a
        // headset present; a "state" extra of 1 means plugged in.
        audio.setWiredHeadsetOn(true);
        driver.app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        driver.idle(1);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(0, driver.engine.soundChannel());
        conf.findViewById(R.id.option_image_voice).performClick();
        // The latest popup the shadow application recorded is used, so the voice option click just
        // above must be what showed it.
        ListView list = shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.voice_channel_list);
        assertEquals(3, list.getAdapter().getCount());
        // With three rows, position 2 is the last one: the headset row comes after the two earlier
        // routes and must be the only one selected.
        assertRow(list, 2, "Headset");

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Adapter enabled, headset profile connected and SCO available off call are all set before
        // the SCO broadcast, so the app sees a complete Bluetooth headset when it reacts.
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        driver.app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        driver.idle(1);
        assertTrue(audio.isBluetoothScoOn());
        assertEquals(2, driver.engine.soundChannel());
        // The list is not reopened, so a count of 4 means the popup's adapter was updated in
        // place.
        assertEquals(4, list.getAdapter().getCount());
        assertRow(list, 3, "Bluetooth");
    }

    /** The popup's row at position shows the name and is the only one marked. */
    private static void assertRow(ListView list, int position, String name) {
        // Each row is built fresh with a null convertView, so the check reads what the adapter
        // binds now rather than a recycled view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Exactly one row may be selected: for position 3 in a four-row list, rows 0 to 2 must
            // be unselected and row 3 selected.
            assertEquals(i == position, row.findViewById(R.id.channel_select).isSelected());
        }
        assertEquals(name, ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.channel_name)).getText().toString());
    }
}
