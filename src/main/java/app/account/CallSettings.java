/*
 * Caches four dial settings read from fixed NVRAM keys on first use, and keeps the cache in step
 * when they are set. The int key passed to each getter and setter does not select the stored
 * value: all accounts share the same NVRAM keys and cached fields, and key is only handed on to
 * DialPlan. Changes to the dial rule and to the enable flag notify DialPlan, while the secondary
 * flag is stored without notice.
 */
package app.account;

import android.text.TextUtils;

import com.cynonex.xmeeting.connect.NvramJNI;
import com.cynonex.xmeeting.phone.base.DialPlan;

public class CallSettings
{
    private static CallSettings instance;
    private boolean enabled;
    private boolean secondaryEnabled;
    private String dialRule;
    private String dialPrefix;

    private CallSettings()
    {
        load();
    }

    public static CallSettings getInstance()
    {
        if (instance == null)
        {
            instance = new CallSettings();
        }
        return instance;
    }

    /**
     * Turns only null into "". readNvramOrDefault, below, also replaces an empty value with the
     * given default.
     */
    private String readNvram(String key)
    {
        String val = NvramJNI.nvramGet(key);
        return val != null ? val : "";
    }

    private String readNvramOrDefault(String key, String defaultValue)
    {
        String val = NvramJNI.nvramGet(key);
        return TextUtils.isEmpty(val) ? defaultValue : val;
    }

    /**
     * The keys "72", "290" and "66" are account 0's entries in AccountStorage's dialKeyKeys,
     * dialplanKeys and dialingPrefixKeys.
     */
    private void load()
    {
        this.enabled = isPositiveNumber(readNvram("72"));
        this.dialRule = readNvram("290");
        this.secondaryEnabled = isPositiveNumber(readNvramOrDefault("2382", "0"));
        this.dialPrefix = readNvram("66");
    }

    /**
     * Examples: "1" gives true. "0", "", "-2" or "yes" give false, the last through the -1
     * fallback.
     */
    private boolean isPositiveNumber(String value)
    {
        return parseIntOrMinusOne(value) > 0;
    }

    private int parseIntOrMinusOne(String s)
    {
        int result = -1;
        if (TextUtils.isEmpty(s))
        {
            return result;
        }
        try
        {
            result = Integer.parseInt(s);
        }
        catch (NumberFormatException numberFormatException) {}
        return result;
    }

    public String getDialRule(int key)
    {
        return this.dialRule;
    }

    public String getDialPrefix(int key)
    {
        return this.dialPrefix;
    }

    public boolean isSecondaryEnabled(int key)
    {
        return this.secondaryEnabled;
    }

    public boolean isEnabled(int key)
    {
        return this.enabled;
    }

    /**
     * A rule that is empty or only spaces is replaced by the default; rule must be non-null
     * because trim is called on it. The method stores and caches the rule, notifies DialPlan and
     * reloads its engines for key. When loadEngines returns 0, the returned rule is read back from
     * the cache.
     */
    public String setDialRule(int key, String rule)
    {
        String dialRule = rule;
        String defaultDialRule = "{ x+ | \\+x+ | *x+ | *xx*x+ }";
        if (TextUtils.isEmpty(dialRule.trim()))
        {
            dialRule = defaultDialRule;
        }
        NvramJNI.nvramSet("290", dialRule);
        this.dialRule = dialRule;
        DialPlan.instance().onDialRuleChange(key);
        int result = DialPlan.instance().loadEngines(key);
        if (result == 0)
        {
            dialRule = getDialRule(key);
            this.dialRule = dialRule;
        }
        return dialRule;
    }

    public String resetDialRule(int key)
    {
        return setDialRule(key,"{ x+ | \\+x+ | *x+ | *xx*x+ }");
    }

    /**
     * Of the setters, only this one and setDialRule notify DialPlan.
     */
    public void setEnabled(int key, boolean enabled)
    {
        NvramJNI.nvramSet("72", boolToString(enabled));
        this.enabled = enabled;
        DialPlan.instance().onDialRuleChange(key);
    }

    public void setSecondaryEnabled(int key, boolean enabled)
    {
        NvramJNI.nvramSet("2382", boolToString(enabled));
        this.secondaryEnabled = enabled;
    }

    private String boolToString(boolean b)
    {
        return b ? "1" : "0";
    }
}
