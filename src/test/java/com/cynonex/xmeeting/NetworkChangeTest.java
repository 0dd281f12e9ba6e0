/*
 * Drops the network and brings it back on Wi-Fi while Ann is in a meeting. With no network the
 * stored ip_type is "0", the account is no longer registered, the meeting activity stays open and
 * the home page is not reloaded. Once Wi-Fi connects, ip_type changes, registration comes back and
 * the home web view reloads exactly once.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.account.AccountManager;
import app.common.NvramUtil;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    @Test
    public void networkLostAndBackOnWifi() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();
        Activity conf = driver.join(main, "Ann", "ann@example.org");
        WebView page = main.findViewById(R.id.home_webview);

        driver.setNetwork(null);
        assertEquals("0", NvramUtil.get("ip_type"));
        assertFalse(AccountManager.getInstance().isRegistered()); // the engine found no network on the new link
        assertFalse(conf.isFinishing());
        assertEquals(0, shadowOf(page).getReloadInvocations());

        driver.setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Any ip_type other than "0" passes here; the reload count must be exactly 1, not merely
        // above 0.
        assertNotEquals("0", NvramUtil.get("ip_type"));
        assertTrue(AccountManager.getInstance().isRegistered());
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }
}
