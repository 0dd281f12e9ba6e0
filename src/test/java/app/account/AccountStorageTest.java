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

    private Account account(String server, String username) {
        Account account = new Account();
        account.setName("Ann");
        account.setServer(server);
        account.setUsername(username);
        account.setPassword("secret");
        account.setEmail("ann@example.org");
        account.setKeepAlive(true);
        return account;
    }

    @Test
    public void savedAccountReadsBackFromNvramPerSlot() {
        AccountManager manager = AccountManager.getInstance();
        manager.saveAccount(0, account("sip.example.org:5060", "7001"), false, RuntimeEnvironment.getApplication());
        manager.saveAccount(1, account("", "7002"), false, RuntimeEnvironment.getApplication());

        Account first = manager.getAccount(0);
        assertEquals("Ann", first.getName());
        assertEquals("7001", first.getUsername());
        assertEquals("secret", first.getPassword());
        assertEquals("ann@example.org", first.getEmail());
        assertTrue(first.isKeepAlive());
        assertTrue(first.isEnabled());
        assertEquals("7001", AccountStorage.getPrimaryAccountField());
        assertEquals("sip.example.org:5060", AccountStorage.getSecondaryAccountField());
        // a slot without a server is not enabled
        assertFalse(manager.getAccount(1).isEnabled());
        assertEquals(null, manager.getAccount(6));
    }
}
