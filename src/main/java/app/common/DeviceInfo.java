package app.common;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.cynonex.xmeeting.XMeetingApplication;

import java.util.UUID;

/**
 * The id the engine registers this device under: the device's ANDROID_ID, or, where the device
 * has none, a random id kept in the preferences so it stays the same across starts.
 */
public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    public static String getDeviceId() {
        Context context = XMeetingApplication.getInstance();
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AppPreferences.getStringPref(context, "device_id", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                AppPreferences.putStringPref(context, "device_id", deviceId);
            }
        }
        Logger.debug(TAG, "device id: " + deviceId);
        return deviceId;
    }
}
