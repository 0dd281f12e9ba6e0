/*
 * Saves and enables account 0, then checks that an unparsable dial rule is replaced by the default
 * both in what setDialRule returns and in what getDialRule reads back.
 */
package com.cynonex.xmeeting.phone.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cynonex.xmeeting.account.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.account.AccountManager;
import app.account.CallSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialPlanTest {

    /**
     * The rule the settings fall back to when given one they cannot accept.
     */
    private static final String DEFAULT_RULE = "{ x+ | \\+x+ | *x+ | *xx*x+ }";

    @Test
    public void badRuleFallsBackToTheDefault() {
        Account account = new Account();
        account.setServer("sip.example.org");
        account.setUsername("7001");
        AccountManager.getInstance().saveAccount(0, account, false, RuntimeEnvironment.getApplication());
        CallSettings settings = CallSettings.getInstance();
        // The account must be saved and enabled before its dial rule is set.
        settings.setEnabled(0, true);

        assertEquals(DEFAULT_RULE, settings.setDialRule(0, "not a rule"));
        // The fallback is stored, not only returned.
        assertEquals(DEFAULT_RULE, settings.getDialRule(0));
    }
}
