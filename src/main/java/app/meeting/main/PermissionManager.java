/*
 * Registers PhoneAudioManager's GSM state listeners once READ_PHONE_STATE is granted, and
 * remembers that it did. On each move to the front, a missing registration is retried; if
 * registration was done but the permission is now gone, only the flag is cleared, so a later grant
 * can register again.
 */
package app.meeting.main;

import android.Manifest;
import android.content.pm.PackageManager;

import com.cynonex.xmeeting.XMeetingApplication;

import app.common.Logger;

import app.audio.PhoneAudioManager;

/**
 * 功能描述:  敏感权限管理实现类
 */

public class PermissionManager {
    private boolean phoneStateRegistered = false;
    /**
     * volatile with the synchronized second null check in getInstance ensures at most one instance
     * is created across threads.
     */
    private static volatile PermissionManager instance;

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查电话状态
     */
    private void checkPhoneStatePermission() {
        boolean hasPermission = XMeetingApplication.getInstance().checkSelfPermission(
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;

        // Listeners are not unregistered here; only the flag changes.
        if (phoneStateRegistered) {
            if (!hasPermission) {
                Logger.debug("PermissionManage", "close the phone state permission !");
                phoneStateRegistered = false;
            }
        } else {
            onPhonePermissionGranted();
        }
    }

    /**
     * 切到前台时检查权限
     */
    public void onMoveToFront() {
        Logger.debug("PermissionManage", "moveToFront mHasRegisterGSM://" + phoneStateRegistered);
        checkPhoneStatePermission();
    }

    /**
     * 开启监听
     */
    public void onPhonePermissionGranted() {
        Logger.debug("PermissionManage", "onGrantPhonePermission");
        boolean hasPermission = XMeetingApplication.getInstance().checkSelfPermission(
                Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
        Logger.debug("PermissionManage", "onGrantPhonePermission ：" + hasPermission);
        // The flag is not checked here, so direct calls register again even if already registered.
        if (hasPermission) {
            phoneStateRegistered = true;
            PhoneAudioManager.getInstance().registerGsmStateListeners();
        }
    }
}
