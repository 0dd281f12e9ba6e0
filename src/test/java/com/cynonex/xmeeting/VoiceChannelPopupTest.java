/*
 * Sets up a connected Bluetooth headset through shadows of the audio manager and the Bluetooth
 * adapter, so the voice button starts on the Bluetooth icon. The channel popup lists four channels
 * with Bluetooth selected. Choosing earpiece, then silent, changes the routing and the icon. Each
 * choice also shows as the selected row when the popup is opened again.
 */
package com.cynonex.xmeeting;

import static com.cynonex.xmeeting.AppDriver.imageRes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class VoiceChannelPopupTest {

    @Test
    public void bluetoothEarpieceAndSilent() throws Exception {
        AppDriver driver = new AppDriver();
        // a Bluetooth headset is connected
        AudioManager audio = (AudioManager) driver.app.getSystemService(Context.AUDIO_SERVICE);
        // SCO availability, an enabled adapter, a headset proxy and a connected state are all set
        // before launch, so the app finds a headset when it joins.
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        Activity conf = driver.join(driver.launch(), "Ann", "ann@example.org");
        driver.idle(1);
        View voice = conf.findViewById(R.id.option_image_voice);
        assertEquals(R.drawable.ic_voice_checked_headset_bluetooth, imageRes(voice));

        ListView list = open(driver, conf);
        // The rows in order: index 0 silent, 1 speaker, 2 earpiece and 3 Bluetooth.
        assertEquals("Silent Speaker Earpiece Bluetooth", row(list, 0) + " " + row(list, 1) + " " + row(list, 2) + " " + row(list, 3));
        assertTrue(selected(list, 3));
        choose(driver, list, 2);
        // Earpiece routing means neither SCO nor the speakerphone is on.
        assertFalse(audio.isBluetoothScoOn() || audio.isSpeakerphoneOn());
        assertEquals(R.drawable.ic_voice_checked_earpiece, imageRes(voice));
        // The popup is opened again, so the mark shows that the choice outlasts the popup it was
        // made in.
        assertTrue(selected(open(driver, conf), 2));

        choose(driver, open(driver, conf), 0);
        assertEquals(R.drawable.ic_voice_checked_slient, imageRes(voice));
        assertTrue(selected(open(driver, conf), 0));
    }

    /**
     * Each call clicks the voice button again and returns the list from the newest popup.
     */
    private static ListView open(AppDriver driver, Activity conf) {
        conf.findViewById(R.id.option_image_voice).performClick();
        driver.idle(1);
        return shadowOf(driver.app).getLatestPopupWindow().getContentView().findViewById(R.id.voice_channel_list);
    }

    private static String row(ListView list, int position) {
        // getView with no recycled view builds a fresh row, so the text reflects the adapter's
        // current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.channel_name)).getText().toString();
    }

    private static boolean selected(ListView list, int position) {
        // Reads the selected state of the row's selection mark, again from a freshly built row.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.channel_select).isSelected();
    }

    private static void choose(AppDriver driver, ListView list, int position) throws InterruptedException {
        // The row view, the position and the ID passed here are what the list's item click
        // listener receives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Thread.sleep(100); // the playout refresh runs on its own thread
        // idle(1) after the wait lets the main-thread work that follows the choice run before the
        // checks.
        driver.idle(1);
    }
}
