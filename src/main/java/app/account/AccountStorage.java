/*
 * Maps six account slots, numbered 0 to 5, onto NVRAM keys held in parallel arrays, where entry i
 * belongs to account i. It also converts between those keys and Account objects. loadAccount reads
 * the eleven per-account fields of accountFieldKeys plus four extra values into a positional
 * array, and buildAccount turns those positions into Account properties. saveAccount writes the
 * same eleven fields back in the same order and commits once. The public cachedValues and
 * cacheValid arrays let a value held outside NVRAM replace the stored name when the account's
 * override flag is "1".
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;

import com.cynonex.xmeeting.account.Account;
import com.cynonex.xmeeting.connect.NvramJNI;

import app.common.NvramUtil;

public class AccountStorage
{
    /**
     * Indexed by account id. It is read here only by loadAccount, and only when the account's
     * override key holds "1".
     */
    public static String[] cachedValues = new String[6];
    /**
     * A non-zero entry marks the matching cachedValues entry as usable.
     */
    public static int[] cacheValid = new int[6];
    public static final String[] sipInfoKeys = new String[] { "2303", "2403", "2503", "2603", "2703", "2803" };
    public static final String[] rfc2833Keys = new String[] { "2302", "2402", "2502", "2602", "2702", "2802" };
    public static final String[] inAudioKeys = new String[] { "2301", "2401", "2501", "2601", "2701", "2801" };
    public static final String[] encryptionKeys = new String[] { "183", "443", "543", "643", "1743", "1843" };
    public static final String[] audioKeys = new String[] { "57", "451", "551", "651", "1751", "1851" };
    public static final String[] ringtoneKeys = new String[] { "104", "423", "523", "623", "1723", "1823" };
    public static final String[] dialingPrefixKeys = new String[] { "66", "419", "519", "619", "1719", "1819" };
    public static final String[] dialplanKeys = new String[] { "290", "459", "559", "659", "1759", "1859" };
    public static final String[] dialKeyKeys = new String[] { "72", "492", "592", "692", "1792", "1892" };
    public static final String[] sipPortKeys = new String[] { "40", "413", "513", "613", "1713", "1813" };
    public static final String[] transportKeys = new String[] { "130", "448", "548", "648", "1748", "1848" };

    public static final String[] overrideFlagKeys = new String[] { "2341", "2441", "2541", "2641", "2741", "2841" };

    public static final String[] portKeys = new String[] { ":4921", ":4922", ":4923", ":4924", ":4925", ":4926" };

    public static final String[] sessionKeys = new String[] { "262", "428", "528", "628", "1728", "1828" };

    /**
     * One row per account and one column per field. Column positions match buildAccount and
     * saveAccount: 0 auto-login flag, 1 name, 2 server, 3 password, 4 username, 5 domain, 6 proxy,
     * 7 email, 8 pin, 9 keep-alive flag, 10 video flag.
     */
    public static final String[][] accountFieldKeys = {
        {
            "271", "270", "47", "2312", "35", "36", "34", "33", "3", "1363", "2337" },
        {
                "401", "417", "402", "2412", "404", "405", "406", "426", "407", "1365", "2437" },
        {
            "501", "517", "502", "2512", "504", "505", "506", "526", "507", "1367", "2537" },
        {
            "601", "617", "602", "2612", "604", "605", "606", "626", "607", "1369", "2637" },
        {
            "1701", "1717", "1702", "2712", "1704", "1705", "1706", "1726", "1707", "1371", "2737" },
        {
            "1801", "1817", "1802", "2812", "1804", "1805", "1806", "1826", "1807", "1373", "2837" } };
    public static final String[] secondaryKeys = new String[] { "2307", "2407", "2507", "2607", "2707", "2807" };
    public static final String[] fallbackKeys = new String[] { "2315", "2415", "2515", "2615", "2715", "2815" };

    /**
     * Returns null for ids outside 0..5. The array has 29 slots, but only 0..14 are filled; the
     * rest stay null, and buildAccount does not read them.
     */
    private Account loadAccount(int accountId) {  
		if ((accountId >= 6) || (accountId < 0)) {     
			return null;  
		}
		Object[] values = new Object[29];  
		String[] keys = accountFieldKeys[accountId];   
		for (int i = 0; i < keys.length; i++) {   
			String value = NvramJNI.nvramGet(keys[i]);     
			// Missing field values become "", so the String casts in buildAccount never see null
			// in slots 0..10.
			values[i] = (value != null ? value : ""); 
		}
		String override = NvramJNI.nvramGet(overrideFlagKeys[accountId]);  
		if ("1".equals(override)) {  
			String cached = cachedValues[accountId];  
			// Example: override "1", cachedValues[2] = "Desk" and cacheValid[2] = 1 make account
			// 2's name "Desk". An empty cache entry or a zero valid flag keeps the stored name.
			if ((cached != null) && (!cached.isEmpty()) && (cacheValid[accountId] != 0)) {
				values[1] = cached;    
			} 
		} 
		
		// Slots 11..14 follow the eleven fields. Unlike slots 0..10, these reads are not
		// defaulted, so they may hold null; buildAccount's null checks allow for that.
		values[keys.length] = NvramJNI.nvramGet(portKeys[accountId]); 
		// The id is stored boxed, and buildAccount passes it to setType.
		values[(keys.length + 1)] = Integer.valueOf(accountId);  
		values[(keys.length + 2)] = NvramJNI.nvramGet(ringtoneKeys[accountId]);    
		values[(keys.length + 3)] = getDisplayFlag(accountId);  
		return buildAccount(values);
		}
    
    /**
     * Always reads account 0's row. Column 4 is the username field, and column 2, used below, is
     * the server field.
     */
    public static String getAccountUsername() {
    return NvramUtil.getOrEmpty(accountFieldKeys[0][4]);
	}

	public static String getAccountServer() {
		return NvramUtil.getOrEmpty(accountFieldKeys[0][2]);
	}


    
    /**
     * The key is built from the id, for example "display_3" for account 3. Any non-empty value
     * yields "1", which buildAccount turns into the default-account flag.
     */
    private String getDisplayFlag(int accountId)
    {
        String displayKey = "display_" + accountId;
        String value = NvramJNI.nvramGet(displayKey);
        return ((value != null) && (!value.isEmpty())) ? "1" : "0";
    }

    /**
     * Depends on the positional layout that loadAccount produces: slot 12 is cast to Integer and
     * every other slot read here is cast to String.
     */
    private Account buildAccount(Object[] values)
    {
        Account account = new Account();
        String activated = (String) values[0];
        if ((activated != null) && (activated.equals("1")))
        {
            account.setAutoLogin(true);
        }
        else
        {
            account.setAutoLogin(false);
        }
        account.setName((String) values[1]);//name
        account.setServer((String) values[2]);//server
        account.setPassword((String) values[3]);//password
        account.setUsername((String) values[4]);//username
        account.setDomain((String) values[5]);//domain
        account.setProxy((String) values[6]);//proxy
        account.setEmail((String) values[7]);
        account.setPin((String) values[8]);
        // An account is enabled only when both the server and the username are non-empty; the
        // remaining fields do not affect this.
        if (TextUtils.isEmpty((String) values[2]) || TextUtils.isEmpty((String) values[4]))
        {
            account.setEnabled(false);
        }
        else
        {
            account.setEnabled(true);
        }
        String autoRegister = (String) values[9];
        if ((autoRegister != null) && (autoRegister.equals("1")))
        {
            account.setKeepAlive(true);
        }
        else
        {
            account.setKeepAlive(false);
        }
        String videoEnabled = (String) values[10];
        if ((videoEnabled != null) && (videoEnabled.equals("1")))
        {
            account.setVideoEnabled(true);
        }
        else
        {
            account.setVideoEnabled(false);
        }
        // Slot 11 holds the value read through portKeys. Notifications are on only when that value
        // equals "Registered" exactly.
        String registrationStatus = (String) values[11];
        if ((registrationStatus != null) && (registrationStatus.equals("Registered")))
        {
            account.setNotifications(true);
        }
        else
        {
            account.setNotifications(false);
        }
        account.setType((Integer) values[12]);//type
        account.setRingtone((String) values[13]);
        String defaultAccount = (String) values[14];
        if ((defaultAccount != null) && (defaultAccount.equals("1")))
        {
            account.setDefaultAccount(true);
        }
        else
        {
            account.setDefaultAccount(false);
        }
        return account;
    }

    public Account getAccount(int accountId)
    {
        return loadAccount(accountId);
    }

    /**
     * Writes the eleven fields in column order, then commits once. Ids outside 0..5 return before
     * any write. Port, ringtone and display values are not written here.
     */
    public void saveAccount(int accountId, Account account, Context context)
    {
        if ((accountId < 0) || (accountId > 5))
        {
            return;
        }
        String[] keys = accountFieldKeys[accountId];
        NvramJNI.nvramSet(keys[0], toFlag(account.isAutoLogin()));
        NvramJNI.nvramSet(keys[1], account.getName());
        NvramJNI.nvramSet(keys[2], account.getServer());
        NvramJNI.nvramSet(keys[3], account.getPassword());
        NvramJNI.nvramSet(keys[4], account.getUsername());
        NvramJNI.nvramSet(keys[5], account.getDomain());
        NvramJNI.nvramSet(keys[6], account.getProxy());
        NvramJNI.nvramSet(keys[7], account.getEmail());
        NvramJNI.nvramSet(keys[8], account.getPin());
        NvramJNI.nvramSet(keys[9], toFlag(account.isKeepAlive()));
        NvramJNI.nvramSet(keys[10], toFlag(account.isVideoEnabled()));

        // Sets enabled only on the caller's object, using the same rule as buildAccount; nothing
        // is stored for it.
        if (TextUtils.isEmpty(account.getUsername()) || TextUtils.isEmpty(account.getServer())){
            account.setEnabled(false);
        } else {
            account.setEnabled(true);
        }

        NvramJNI.nvramCommit();
    }

    /**
     * Column 0 is the field buildAccount reads as auto-login, so this changes what getAccount
     * later reports for that flag.
     */
    public void setAccountActive(int accountId, boolean active)
    {
        if ((accountId < 0) || (accountId > 5))
        {
            return;
        }
        String key = accountFieldKeys[accountId][0];
        NvramJNI.nvramSet(key, toFlag(active));
        NvramJNI.nvramCommit();
    }

    private String toFlag(boolean isActive)
    {
        String str = "0";
        if (isActive)
        {
            str = "1";
        }
        return str;
    }
}
