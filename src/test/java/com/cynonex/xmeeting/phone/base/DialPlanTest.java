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

    private static final String DEFAULT_RULE = "{ x+ | \\+x+ | *x+ | *xx*x+ }";

    @Test
    public void badRuleFallsBackToTheDefaultAndDigitsAreMatchedAgainstIt() {
        Account account = new Account();
        account.setServer("sip.example.org");
        account.setUsername("7001");
        AccountManager.getInstance().saveAccount(0, account, false, RuntimeEnvironment.getApplication());
        CallSettings settings = CallSettings.getInstance();
        settings.setEnabled(0, true);

        assertEquals(DEFAULT_RULE, settings.setDialRule(0, "not a rule"));
        assertEquals(DEFAULT_RULE, settings.getDialRule(0));

        DialPlanStateValue digits = DialPlan.instance().dialPlanCheck(0, "8001*123", 8, false);
        assertEquals(DialPlanStateValue.STATE_DP_MATCH_ERROR, digits.mState);

        DialPlanStateValue number = DialPlan.instance().dialPlanCheck(0, "8001", 4, false);
        assertEquals(DialPlanStateValue.STATE_DP_ENTER_MORE_MATCH, number.mState);
        assertEquals("8001", number.mDtmfReplaced);

        settings.setDialRule(0, "{ 12# }");
        assertEquals(DialPlanStateValue.STATE_DP_PARTIAL_MATCH, DialPlan.instance().dialPlanCheck(0, "12", 2, false).mState);
        assertEquals(DialPlanStateValue.STATE_DP_PM_SUCCESS_MATCH, DialPlan.instance().dialPlanCheck(0, "12#", 3, false).mState);
    }
}
