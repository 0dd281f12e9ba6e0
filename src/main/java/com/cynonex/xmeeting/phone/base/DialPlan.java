/*
 * Checks dialed digit strings against each account's dial rule through a native library loaded
 * when the class initializes. instance creates the singleton lazily and, on first creation, resets
 * any empty rule for accounts 0 to 5. dialPlanCheck pushes an account's rule into the native
 * engine only when that account is flagged as changed, then maps the bit key of the engine's
 * result to a state. For success and enter-more states it also adds the account's dial prefix.
 * handleEnterNumber filters typed text down to dialable characters.
 */
package com.cynonex.xmeeting.phone.base;

import android.text.TextUtils;

import app.account.AccountManager;
import app.account.CallSettings;

import com.cynonex.xmeeting.account.Account;

import app.common.Logger;

public class DialPlan {
    // Singleton
    private static DialPlan mInstance = null;
    private final String TAG = "CallLog";

    private static final String STAR_CODE = "*01*02*16*17*18*19*67*82*83*84*30*31*70*71*72*73*74*90*91*92*93*47";

    /**
     * One flag per account, indices 0 to 5. True means the rule must be loaded into the native
     * engine before the next check; every account starts flagged.
     */
    private boolean[] mDialRuleChange = {true, true, true, true, true, true};

    public static DialPlan instance() {
        if (mInstance == null) {
            mInstance = new DialPlan();
            for (int i = 0; i < 6; i++) {
                if (TextUtils.isEmpty(CallSettings.getInstance().getDialRule(i))) {
                    CallSettings.getInstance().resetDialRule(i);
                }
            }
        }
        return mInstance;
    }

    private DialPlan() {
    }

    /**
     * @return return values is one of according to the current dial-plan
     * <br />-1:Match not enter, <br />0:Partial match, <br />1:Enter more, <br />2:Full match success
     */
    public DialPlanStateValue dialPlanCheck(int account, String dtmf, int len, boolean closeTimer) {
        DialPlanStateValue dstValue;
        // When the account's dial plan is disabled or nothing was typed, the digits come back
        // unchanged with state enter-more and key 0, and the native engine is not called.
        if (!CallSettings.getInstance().isEnabled(account) || TextUtils.isEmpty(dtmf)) {
            dstValue = new DialPlanStateValue(DialPlanStateValue.STATE_DP_ENTER_MORE_MATCH);
            dstValue.mDtmfReplaced = dtmf;
            return dstValue;
        }

        // The return value is not checked here.
        loadEngines(account);
        // With starCodeType returning -1, the final else branch is taken and addSpecialPrefix
        // stays false.
        int code = starCodeType(dtmf);
        boolean addSpecialPrefix = false;
        if (code == 1 && len == 4 && dtmf.endsWith("#")) { //  *xx# do not contain *
            dstValue = (DialPlanStateValue) dialPlanEngine(account, dtmf, len, closeTimer);
        } else if (code == 1) {
            addSpecialPrefix = true;
            String strippedDtmf = getNormalNumber(dtmf)[1]; // remove *xx
            dstValue = (DialPlanStateValue) dialPlanEngine(account, strippedDtmf, strippedDtmf.length(), closeTimer);
        } else {
            dstValue = (DialPlanStateValue) dialPlanEngine(account, dtmf, len, closeTimer);
        }

        // A null result from the native engine is returned to the caller as null.
        if (dstValue == null)
            return null;

        Logger.info(TAG, "DialPlan  dtmf->" + dtmf + "--len->" + len + "--state->" + dstValue.mKey + "---replace->" + dstValue.mDtmfReplaced);

        int key = dstValue.mKey;
        // Bits are tested in order: error, then 0x1, then 0x4. Example: key 0x12 is an error, but
        // 0x1A has 0x8 set and, with neither 0x1 nor 0x4, ends as a partial match. Key 0x5 is a
        // success.
        if ((((key & 0x10) == 0x10) || ((key & 0x2) == 2)) && (key & 0x8) != 0x8) { // match error unless bit 0x8 is set
            dstValue.mState = DialPlanStateValue.STATE_DP_MATCH_ERROR;
        } else if ((key & 0x1) == 0x1) { // matched, follow-up
            // dial-plan
            dstValue.mState = DialPlanStateValue.STATE_DP_PM_SUCCESS_MATCH;
            // Only the success and enter-more states get a prefix; partial and error keep the
            // engine's replacement as is.
            dstValue.mDtmfReplaced = addPrefix(dstValue.mDtmfReplaced, dtmf, account, addSpecialPrefix);
        } else if ((key & 0x4) == 0x4) { // unlimited, all the letters should be
            // add to the replaced
            // string
            dstValue.mState = DialPlanStateValue.STATE_DP_ENTER_MORE_MATCH;
            dstValue.mDtmfReplaced = addPrefix(dstValue.mDtmfReplaced, dtmf, account, addSpecialPrefix);
        } else { // not matched for now, need more letters
            dstValue.mState = DialPlanStateValue.STATE_DP_PARTIAL_MATCH;
        }

        return dstValue;
    }

    /**
     * dtmfReplaced must not be null, since equals is called on it. With code -1, an empty
     * replacement becomes prefix plus dtmf, otherwise prefix plus replacement, then the result is
     * trimmed. Example: prefix "9", dtmf "123" and an empty replacement give "9123".
     */
    private String addPrefix(String dtmfReplaced, String dtmf, int account, boolean addSpecialPrefix) {
        int code = starCodeType(dtmf);
        String prefix = "";
        String strippedDtmf = "";
        if (code == 0 || code == 1) { // special number
            String[] numGroup = getNormalNumber(dtmf);
            prefix = numGroup[0];
            strippedDtmf = numGroup[1];
        }
        if (dtmfReplaced.equals("")) {
            if (code == 0) {
                dtmfReplaced = dtmf;
            } else if (code == 1) {
                dtmfReplaced = prefix + CallSettings.getInstance().getDialPrefix(account) + strippedDtmf;
            } else {
                dtmfReplaced = CallSettings.getInstance().getDialPrefix(account) + dtmf;
            }
        } else {
            int replacedCode = starCodeType(dtmfReplaced);
            if (replacedCode == 0) {
            } else if (replacedCode == 1) {
                dtmfReplaced = prefix + CallSettings.getInstance().getDialPrefix(account) + dtmfReplaced;
            } else {
                if (addSpecialPrefix) {
                    dtmfReplaced = prefix + CallSettings.getInstance().getDialPrefix(account) + dtmfReplaced;
                } else {
                    dtmfReplaced = CallSettings.getInstance().getDialPrefix(account) + dtmfReplaced;
                }
            }
        }
        return dtmfReplaced.trim();
    }

    private int starCodeType(String dtmf) {
        return -1;
        // 方法作废，直接返回无特殊值。
    }

    /**
     * Splits after the first three characters, e.g. "*12345" gives ["*12", "345"]. Three or fewer
     * characters give [dtmf, ""].
     */
    private String[] getNormalNumber(String dtmf) {
        String[] group = {dtmf, ""};
        if (dtmf.length() > 3) {
            group[0] = dtmf.substring(0, 3);
            group[1] = dtmf.substring(3);
        }
        return group;
    }

    /**
     * Returns "" for null, and a copy of the input when the account's plan is disabled. Otherwise
     * it keeps digits, * # +, A-D in either case, . and :, e.g. "(01) 23-4a" gives "01234a".
     */
    public String handleEnterNumber(int account, String number) {
        if (number == null)
            return "";

        if (!CallSettings.getInstance().isEnabled(account))
            return new String(number);

        int i = 0;
        // Sized to the input because filtering can only shrink it; i counts the kept characters.
        char[] output = new char[number.length()];
        for (int j = 0; j < number.length(); j++) {
            char c = number.charAt(j);
            if ((c >= '0' && c <= '9') || c == '*' || c == '#' || c == '+' || (c >= 'A' && c <= 'D') || (c >= 'a' && c <= 'd') || c == '.' || c == ':') {
                output[i++] = c;
            }
        }

        return new String(output, 0, i);
    }

    /**
     * Returns -1 for an account outside 0-5, a missing or disabled account, or an unchanged rule.
     * It returns 1 when the native load succeeds and 0 when it fails and the default rule is
     * stored instead.
     */
    public int loadEngines(int account) {
        if (account < 0 || account >= 6)
            return -1;

        Account accountInfo = AccountManager.getInstance().getAccount(account);
        if (accountInfo == null || !accountInfo.isEnabled())
            return -1;

        if (mDialRuleChange[account]) {
            // Cleared before loading, so a failed load is not retried until onDialRuleChange flags
            // the account again.
            mDialRuleChange[account] = false;
            int status = loadEnginesNative(account, CallSettings.getInstance().isSecondaryEnabled(account), CallSettings.getInstance().getDialRule(account));
            if (status != 1) { // if load failed, using default
                final String defaultRule = "{ x+ | \\+x+ | *x+ | *xx*x+ }";
                // The default rule goes into the settings only; this call does not load it into
                // the native engine.
                CallSettings.getInstance().setDialRule(account, defaultRule);
                return 0;
            }
            return 1;
        }
        return -1;
    }

    public void onDialRuleChange(int account) {
        // Indices outside 0-5 are ignored. Call this after a rule is edited so the next check
        // reloads it.
        if (account >= 0 && account < 6) {
            mDialRuleChange[account] = true;
        }
    }

    private native int loadEnginesNative(int lineID, boolean enable, String dialPlan);

    // (accountID, dtmf, length, bTimerClosed)
    private native Object dialPlanEngine(int account, String dtmf, int len, boolean closeTimer);

    static {
        // If the library cannot be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("dial_plan");
    }
}
