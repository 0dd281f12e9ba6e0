/*
 * Persists the app's settings, server addresses, account and SIP credentials, and last-joined
 * meeting details as key/value pairs in one private SharedPreferences file. Every public getter
 * and setter goes through the four typed helpers at the bottom. Those helpers share one
 * null-context rule: reads fall back to the supplied default, and writes are skipped. Writes use
 * apply, so the in-memory value is visible to the next read at once while the disk write happens
 * in the background. Some keys, such as is_in_applaction, support_meeting_manage, login_info and
 * voip_id, are written here but read by no getter in this class.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    public static String getApiServer(Context context) {
        // Returns an empty string both when the key was never stored and when the context is null,
        // so callers cannot tell those cases apart.
        return getStringPref(context, "api_server", "");
    }

    public static String getMeetingManageServer(Context context) {
        return getStringPref(context, "meeting_manage_server", "");
    }

    public static String getEmail(Context context) {
        return getStringPref(context, "email", "");
    }

    public static String getDisplayName(Context context) {
        return getStringPref(context, "displayName", "");
    }

    public static String getSipId(Context context) {
        return getStringPref(context, "sipId", "");
    }

    public static String getSipPassword(Context context) {
        return getStringPref(context, "sipPassword", "");
    }

    public static boolean isMuteSelf(Context context) {
        // Reads as true until a value is stored, as does local_video_show; the other boolean
        // settings default to false.
        return getBooleanPref(context, "mute_self", true);
    }

    public static boolean isCameraVideoSelf(Context context) {
        return getBooleanPref(context, "camera_video_self", false);
    }

    public static boolean isLocalVideoShow(Context context) {
        return getBooleanPref(context, "local_video_show", true);
    }

    public static boolean isFrameRateEnabled(Context context) {
        return getBooleanPref(context, "is_frame_rate", false);
    }

    public static void setApiServer(Context context, String value) {
        // The value is stored as given, without the null-to-empty mapping the setters below apply.
        // Under the SharedPreferences contract, putting a null string removes the key, so the
        // getter then returns "".
        putStringPref(context, "api_server", value);
    }

    public static void setMeetingManageServer(Context context, String str) {
        // A null argument is stored as the empty string, which reads back the same as the getter's
        // default.
        putStringPref(context, "meeting_manage_server", str == null ? "" : str);
    }

    public static void setEmail(Context context, String value) {
        putStringPref(context, "email", value == null ? "" : value);
    }

    public static void setDisplayName(Context context, String value) {
        putStringPref(context, "displayName", value == null ? "" : value);
    }

    public static void setSipId(Context context, String value) {
        putStringPref(context, "sipId", value == null ? "" : value);
    }

    public static void setSipPassword(Context context, String value) {
        putStringPref(context, "sipPassword", value == null ? "" : value);
    }

    public static void setInApplication(Context context, boolean isInApplaction) {
        // No getter in this class reads this key; any reader elsewhere must use the key string
        // exactly as written here.
        putBooleanPref(context, "is_in_applaction", isInApplaction);
    }

    public static void setMuteSelf(Context context, boolean isMuteSelf) {
        putBooleanPref(context, "mute_self", isMuteSelf);
    }

    public static void setCameraVideoSelf(Context context, boolean isCameraVideoSelf) {
        putBooleanPref(context, "camera_video_self", isCameraVideoSelf);
    }

    public static void setLocalVideoShow(Context context, boolean isLocalVideoShow) {
        putBooleanPref(context, "local_video_show", isLocalVideoShow);
    }

    public static void setFrameRateEnabled(Context context, boolean enable) {
        putBooleanPref(context, "is_frame_rate", enable);
    }


    public static boolean isLogin(Context context) {
        return getBooleanPref(context, "is_login", false);
    }

    public static void setLogin(Context context, boolean login) {
        putBooleanPref(context, "is_login", login);
    }

    public static void setSupportMeetingManage(Context context, String supportMeetingManage) {
        putStringPref(context, "support_meeting_manage", supportMeetingManage == null
                ? "" : supportMeetingManage);
    }

    public static void setVideoBeautyMode(Context context, boolean enableMode) {
        putBooleanPref(context, "video_beauty_mode", enableMode);
    }

    public static boolean isVideoBeautyMode(Context context) {
        return getBooleanPref(context, "video_beauty_mode", false);
    }

    public static void setLoginInfo(Context context, String info) {
        // Like the voip setters below, this stores the argument as is, so a null removes the key
        // rather than storing "".
        putStringPref(context, "login_info", info);
    }


    public static void setVoipName(Context context, String voipName) {
        putStringPref(context, "voip_name", voipName);
    }

    public static String getVoipName(Context context) {
        return getStringPref(context, "voip_name", "");
    }

    public static void setVoipAddress(Context context, String voipAddress) {
        putStringPref(context, "voip_address", voipAddress);
    }

    public static String getVoipAddress(Context context) {
        return getStringPref(context, "voip_address", "");
    }

    public static void setVoipId(Context context, String voipId) {
        putStringPref(context, "voip_id", voipId);
    }

    /**
     * Removes the meeting number, name and address stored for the last join.
     */
    public static void clearMeeting(Context context) {
        if (context != null) {
            // Chaining the three removes on one editor commits them in a single apply, so the
            // meeting number, name and address are cleared together.
            getPreferences(context).edit().remove("voip_id").remove("voip_name")
                    .remove("voip_address").apply();
        }
    }

    /**
     * These flags are constants and ignore the context.
     */
    public static boolean isResolutionSwitchEnabled(Context context){
        return false;
    }

    /** The capture size without resolution switching is 1280x720. */
    public static boolean isHdEnabled(Context context){
        return true;
    }

    public static boolean isFeatureEnabled(Context context){
        return true;
    }

    public static SharedPreferences getPreferences(Context context) {
        // Has no null check of its own; every caller in this class guards against a null context
        // first, and outside callers must do the same.
        return context.getSharedPreferences("default_sharepreference", Context.MODE_PRIVATE);
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        if (context != null) {
            SharedPreferences settings = getPreferences(context);
            // Returns defaultValue when the key is absent; a key stored under a non-string type
            // makes getString throw ClassCastException.
            return settings.getString(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        if (context != null) {
            SharedPreferences settings = getPreferences(context);
            return settings.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void putStringPref(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences settings = getPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            // apply updates the in-memory map immediately and schedules the disk write, so a
            // getter called right after sees the new value before it reaches storage.
            editor.apply();
        }
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences settings = getPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }
}
