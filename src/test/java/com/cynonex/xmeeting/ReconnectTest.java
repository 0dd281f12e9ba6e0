/*
 * Cuts the network during a meeting until the app offers to reconnect, then brings Wi-Fi back and
 * accepts. Accepting destroys the old meeting activity, starts a new ConfActivity from the main
 * activity, and puts the user MeetingData holds as self first in the engine's list for conference
 * 8001.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.cynonex.xmeeting.connect.PhoneJNI;
import com.cynonex.xmeeting.ui.meeting.ConfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.meeting.MeetingData;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

    @Test
    public void lostMediaOffersReconnectAndRejoins() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        Activity conf = driver.join(main, "Ann", "ann@example.org");

        driver.setNetwork(null); // no traffic reaches the app any more
        // Sixty-five seconds of app time with no traffic pass before the reconnect dialog is
        // expected.
        driver.idle(65);
        Dialog reconnect = AppDriver.shownDialog();
        assertTrue(reconnect.isShowing());
        assertEquals("The connection to the meeting was lost. Reconnect?", ((TextView) reconnect.findViewById(R.id.input_dialog_title)).getText().toString());

        // The network comes back before OK is tapped, so the rejoin can reach the engine.
        driver.setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        reconnect.findViewById(R.id.input_dialog_bt_ok).performClick();
        // startWhenStarted waits up to 20 seconds for a ConfActivity that the main activity
        // starts.
        Activity again = driver.startWhenStarted(main, ConfActivity.class, 20);

        assertTrue(conf.isDestroyed());
        assertTrue(again instanceof ConfActivity);
        // The first user listed in conference 8001 must carry the id that MeetingData now holds as
        // self.
        assertEquals(MeetingData.getInstance().getSelfId(), PhoneJNI.users("8001").get(0));
    }
}
