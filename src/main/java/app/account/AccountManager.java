/*
 * Fronts per-account configuration for the account slots kept by AccountStorage. Reads and writes
 * go through one AccountStorage instance. Each write is followed by a "cfupdated" event to
 * PhoneJNI, and for some writes by "restart_stack" for that account. Registration state arrives
 * separately through registerListener: its callback stores the state in two static flags and
 * rebroadcasts it as an Intent, and isActive, isRegistered and reset read or clear those flags.
 * Setting lookups map a group name to a six-entry array of storage keys and pick the entry for one
 * slot.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cynonex.xmeeting.account.Account;
import com.cynonex.xmeeting.connect.PhoneJNI;

import app.common.Logger;
import app.util.AppLog;

public class AccountManager
{
    /**
     * Created lazily by getInstance and then reused.
     */
    private static AccountManager instance;
    private AccountStorage storage;
    /**
     * Static, so it is shared across callers and written by the listener callback rather than by
     * any instance method.
     */
    private static boolean registered;
    private static boolean active;

    private AccountManager()
    {
        storage = new AccountStorage();
    }

    /**
     * The context is captured by the anonymous listener and used for every broadcast it sends.
     */
    public static void registerListener(final Context context)
    {
        PhoneJNI.instance().addPhoneEventListenerUnBlock(new PhoneJNI.PhoneEventListener()
        {
            @Override
            public PhoneJNI.PhoneEventListener.EventResult guiCallBack(String eventType, Object[] args)
            {
                // Every other event type is ignored, and the callback returns null for those
                // events as well.
                if (eventType.equals("register_status"))
                {
                    // Logs every argument followed by three spaces before parsing. For example,
                    // args {a, 1, 0, 0} logs "a   1   0   0   ".
                    StringBuilder sb = new StringBuilder();
                    for (Object arg : args)
                    {
                        sb.append(arg).append("   ");
                    }
                    Logger.info("AccountManager", "account result==" + sb.toString());
                    // Expects at least four arguments; index 0 is only logged.
                    String status = args[1].toString();
                    String state = args[2].toString();
                    String accountCode = args[3].toString();
                    // For registered, all three conditions must hold. Status "1", state "2" and
                    // code "0" set both flags true. Code "5" leaves active true but registered
                    // false. A state of "-1" clears both flags whatever the other values are.
                    registered = (!state.equals("-1")) && ("1".equals(status)) && ("0".equals(accountCode));
                    active = (!state.equals("-1")) && ("1".equals(status));
                    Intent intent = new Intent();
                    intent.setAction("com.action.xmeeting.account.change");
                    intent.putExtra("status", active);
                    // The extra is a cast, so args[3] must be an Integer object here, even though
                    // it is compared as a string above.
                    intent.putExtra("account_code", (Integer) args[3]);
                    context.sendBroadcast(intent);
                }
                return null;
            }

        });
    }

    private String[] getAudioSettings()
    {
        return AccountStorage.audioKeys;
    }

    private String[] getDtmfInAudioSettings()
    {
        return AccountStorage.inAudioKeys;
    }

    private String[] getDtmfRfc2833Settings()
    {
        return AccountStorage.rfc2833Keys;
    }

    private String[] getDtmfSipInfoSettings()
    {
        return AccountStorage.sipInfoKeys;
    }
    
    private String[] getEncryptionSettings()
    {
        return AccountStorage.encryptionKeys;
    }

    /**
     * The bounds check admits index 6, but the six-entry key arrays then fail the length test, so
     * 6 also yields "".
     */
    private String getSettingValue(String[] values, int index)
    {
        String value = "";
        if ((values != null) && (values.length > index) && (index >= 0) && (index <= 6))
        {
            value = values[index];
        }
        return value;
    }

    /**
     * Matches the group name exactly and case-sensitively. An unknown name returns null, and so
     * does "vedio_settings", because getVideoSettings has no array. The key must be non-null;
     * getSetting checks this before calling.
     */
    private String[] getSettingsByKey(String key)
    {
        String[] settings = null;
        if (key.equals("ringtone"))
        {
            settings = getRingtoneSettings();
        }
        else
        {
            if (key.equals("dialing_prefix"))
            {
                settings = getDialingPrefixSettings();
            }
            else
            {
                if (key.equals("dialplan"))
                {
                    settings = getDialplanSettings();
                }
                else
                {
                    if (key.equals("dial_key"))
                    {
                        settings = getDialKeySettings();
                    }
                    else
                    {
                        if (key.equals("sip_port"))
                        {
                            settings = getSipPortSettings();
                        }
                        else
                        {
                            if (key.equals("transport_protocol"))
                            {
                                settings = getTransportProtocolSettings();
                            }
                            else
                            {
                                if (key.equals("dtmf_settings_in_audio"))
                                {
                                    settings = getDtmfInAudioSettings();
                                }
                                else
                                {
                                    if (key.equals("dtmf_settings_rfc2833"))
                                    {
                                        settings = getDtmfRfc2833Settings();
                                    }
                                    else
                                    {
                                        if (key.equals("dtmf_settings_sip_info"))
                                        {
                                            settings = getDtmfSipInfoSettings();
                                        }
                                        else
                                        {
                                            if (key.equals("audio_settings"))
                                            {
                                                settings = getAudioSettings();
                                            }
                                            else
                                            {
                                                if (key.equals("vedio_settings"))
                                                {
                                                    settings = getVideoSettings();
                                                }
                                                else
                                                {
                                                    if (key.equals("encryptioin_settings"))
                                                    {
                                                        settings = getEncryptionSettings();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return settings;
    }

    /**
     * The manager, and with it its AccountStorage, is created on the first call only.
     */
    public static AccountManager getInstance()
    {
        if (instance == null)
        {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Storage writes and commits the flag before the two events are sent, so the native side is
     * signalled after the change is stored. For an id outside 0..5, storage does nothing, but both
     * events are still sent.
     */
    public void updateAccountActive(int accountId, boolean active)
    {
        Logger.info("AccountManager", "updateAccountActive => accountID :" + accountId + "  ,active:" + active);
        this.storage.setAccountActive(accountId, active);
        PhoneJNI.instance().handleGuiEvent("cfupdated");
        PhoneJNI.instance().handleGuiEvent("restart_stack", accountId);
    }

    public Account getAccount(int accountId)
    {
        return this.storage.getAccount(accountId);
    }

    public String[] getDialplanSettings()
    {
        return AccountStorage.dialplanKeys;
    }

    public String[] getDialKeySettings()
    {
        return AccountStorage.dialKeyKeys;
    }

    public String[] getDialingPrefixSettings()
    {
        return AccountStorage.dialingPrefixKeys;
    }

    /**
     * Returns the storage key for that setting in slot index, not the stored value. Returns "" for
     * a null key, an index outside 0..5, an unknown name or "vedio_settings".
     */
    public String getSetting(String key, int index)
    {
        String value = "";
        if ((key != null) && (index >= 0) && (index <= 6))
        {
            // Example: key "sip_port" with index 3 yields the fourth entry of
            // AccountStorage.sipPortKeys, which is "613".
            String[] settings = getSettingsByKey(key);
            if (settings != null)
            {
                value = getSettingValue(settings, index);
            }
        }
        return value;
    }

    public String[] getRingtoneSettings()
    {
        return AccountStorage.ringtoneKeys;
    }

    /**
     * Returns null when storage has no account for the id (it only knows ids 0..5) or when that
     * account's ringtone is empty. Otherwise it parses the stored text as given.
     */
    public Uri getRingtoneUri(int accountId)
    {
        Uri uri = null;
        AppLog.infoFormat("AccountManager", "account id: %d", accountId);
        Account account = getAccount(accountId);
        if (null == account) {
            return uri;
        }
        String uriStr = account.getRingtone();
        if (TextUtils.isEmpty(uriStr)) {
            return uri;
        }
        AppLog.infoFormat("AccountManager", "ringtone uri: %s", uriStr);
        uri = Uri.parse(uriStr);
        return uri;
    }

    public String[] getSipPortSettings()
    {
        return AccountStorage.sipPortKeys;
    }

    public String[] getTransportProtocolSettings()
    {
        return AccountStorage.transportKeys;
    }

    private String[] getVideoSettings()
    {
        return null;
    }

    /**
     * Reflects the last register_status event since startup or the last reset; it is false before
     * any such event.
     */
    public boolean isActive()
    {
        return active;
    }

    public boolean isRegistered()
    {
        return registered;
    }

    /**
     * Clears both shared flags until the next register_status event sets them again.
     */
    public void reset()
    {
        active = false;
        registered = false;
    }

    /**
     * Storage returns without writing for ids outside 0..5, yet "cfupdated" and, when requested,
     * "restart_stack" are still sent.
     */
    public void saveAccount(int accountId, Account account, boolean needRestart, Context context)
    {
        this.storage.saveAccount(accountId, account, context);
        PhoneJNI.instance().handleGuiEvent("cfupdated");
        if (needRestart)
        {
            PhoneJNI.instance().handleGuiEvent("restart_stack", accountId);
        }
    }
}
