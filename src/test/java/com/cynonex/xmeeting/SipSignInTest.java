/*
 * Signs in by posting a SIP config event with an ID, password, name and email, then waits for the
 * account manager to register. It checks the stored preferences, the stored account and the active
 * state. Posting the same event with every field empty signs out: the login is cleared, auto-login
 * is turned off and the account is unregistered.
 */
package com.cynonex.xmeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.AccountManager;
import app.account.AccountStorage;
import app.common.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SipSignInTest {

    @Test
    public void signInRegistersTheAccountAndSignOutTakesItDown() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launch();

        driver.post(main, "updateSipConfigEvent",
                "{\"sipID\":\"5001\",\"sipPassword\":\"secret\",\"disPlayName\":\"Bob\",\"email\":\"bob@example.org\"}");
        // Registration completes asynchronously, so the test polls for up to 10.
        driver.waitFor(() -> AccountManager.getInstance().isRegistered(), 10);

        assertTrue(AppPreferences.isLogin(main));
        assertEquals("5001", AppPreferences.getSipId(main));
        assertEquals("Bob", AppPreferences.getDisplayName(main));
        assertEquals("5001", AccountStorage.getAccountUsername());
        // The stored server is the loopback address on port 5060.
        assertEquals("127.0.0.1:5060", AccountStorage.getAccountServer());
        assertEquals("secret", AccountManager.getInstance().getAccount(0).getPassword());
        assertTrue(AccountManager.getInstance().isActive());

        // An event whose fields are all empty is the sign-out signal.
        driver.post(main, "updateSipConfigEvent", "{\"sipID\":\"\",\"sipPassword\":\"\",\"disPlayName\":\"\",\"email\":\"\"}");
        driver.idle(1);

        assertFalse(AppPreferences.isLogin(main));
        assertEquals("", AppPreferences.getSipId(main));
        assertFalse(AccountManager.getInstance().getAccount(0).isAutoLogin());
        assertFalse(AccountManager.getInstance().isRegistered());
        assertFalse(AccountManager.getInstance().isActive());
    }
}
