/*
 * Robolectric test of AccountManager.saveAccount. Slot 0 has a server and is enabled; slot 1 has
 * an empty server and is not. AccountStorage reports slot 0's username.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.cynonex.xmeeting.account.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountStorageTest {

    /**
     * Builds an account with a fixed name and the given server and username.
     */
    private Account account(String server, String username) {
        Account account = new Account();
        account.setName("Ann");
        account.setServer(server);
        account.setUsername(username);
        return account;
    }

    @Test
    public void savedAccountIsEnabledPerSlotOnlyWithAServer() {
        AccountManager manager = AccountManager.getInstance();
        manager.saveAccount(0, account("sip.example.org:5060", "7001"), false, RuntimeEnvironment.getApplication());
        manager.saveAccount(1, account("", "7002"), false, RuntimeEnvironment.getApplication());

        assertTrue(manager.getAccount(0).isEnabled());
        assertEquals("7001", AccountStorage.getAccountUsername());
        // a slot without a server is not enabled
        assertFalse(manager.getAccount(1).isEnabled());
        // Slot 6 was never saved, so getAccount returns null for it.
        assertEquals(null, manager.getAccount(6));
    }
}
