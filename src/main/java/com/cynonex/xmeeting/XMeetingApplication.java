/*
 * Process-wide setup and foreground tracking for the app. Loading the class loads the native
 * libraries. onCreate then initializes preferences, the native layers, audio, the headset
 * receiver, the dial plan and meeting data in a fixed sequence. Last, it registers activity
 * callbacks that maintain the public static fields other classes read: the set of live activity
 * classes, the started-activity count, conferenceResumed and runningInForeground. initialized
 * becomes true only after all of onCreate has run.
 */
package com.cynonex.xmeeting;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;

import com.cynonex.xmeeting.common.HttpUtils;
import com.cynonex.xmeeting.common.NetWorkStatusHelper;
import com.cynonex.xmeeting.connect.NvramJNI;
import com.cynonex.xmeeting.connect.PhoneJNI;
import com.cynonex.xmeeting.phone.base.DialPlan;
import com.cynonex.xmeeting.ui.meeting.ConfActivity;

import app.account.AccountManager;
import app.audio.CallStatusManager;
import app.audio.PhoneAudioManager;
import app.client.MessageDB;
import app.common.AppPreferences;
import app.common.AppUtils;
import app.common.DeviceInfo;
import app.common.Logger;
import app.common.NvramUtil;
import app.meeting.MeetingData;
import app.meeting.main.PermissionManager;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class XMeetingApplication extends Application {

    /**
     * Built from the external storage directory at class load, then handed to the native phone
     * layer in onCreate.
     */
    public final static String sipMessageDir = Environment.getExternalStorageDirectory() + "/XMeetings/sip_message/";
    public static XMeetingApplication instance;
    public static ArrayList<Class<?>> activeActivityClasses;
    public static boolean conferenceResumed = false;
    public static boolean foregroundFlag = false;
    public static boolean runningInForeground = true;
    public static int activityStartCount = 0;
    public static boolean initialized = false;
    public static boolean defaultEnabled = true;
    public static boolean inConference = false;
    public static boolean changeOrientation = true;

    public static Application getInstance() {
        return instance;
    }

    static {
        // Runs once when the class is initialized, before onCreate. System.loadLibrary maps each
        // name to lib<name>.so, and a failure throws UnsatisfiedLinkError, which stops class
        // initialization.
        System.loadLibrary("gscrypto");
        System.loadLibrary("gsssl");
        System.loadLibrary("osipparser2");
        System.loadLibrary("osip2");
        System.loadLibrary("milenage");
        System.loadLibrary("miniupnpc");
        System.loadLibrary("muxer");
        System.loadLibrary("natpmp");
        System.loadLibrary("pcre");
        System.loadLibrary("mad");
        System.loadLibrary("z");
        System.loadLibrary("gsmedia");
        System.loadLibrary("gs_phone");
        System.loadLibrary("share_screen");
    }

    private int getOrientationMode() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int orientation = getResources().getConfiguration().orientation;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Rotations 0 and 2 are ROTATION_0 and ROTATION_180, and 1 and 3 are ROTATION_90 and
        // ROTATION_270; orientation 1 is portrait and 2 is landscape. Landscape while unrotated,
        // or portrait while turned 90 degrees, means the display's natural orientation is
        // landscape and gives 2. For example, rotation 1 with orientation 2 gives 1.
        if (((rotation == 0) || (rotation == 2)) && (orientation == 2)) {
            return 2;
        }
        if (((rotation == 1) || (rotation == 3)) && (orientation == 1)) {
            return 2;
        }
        return 1;
    }

    public static boolean isRunForeground() {
        // Counts activities that are started but not yet stopped, so a value above zero means at
        // least one is visible.
        boolean isForeground = activityStartCount > 0;
        AppLog.infoFormat("XMeetingApplication",  "isRunForeground: %b",isForeground);
        return isForeground;
    }

    private void checkTopActivity() {
        // check top activity.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // On current Android versions getRunningTasks returns only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);

        // An empty list or a missing top activity leaves isTop true.
        boolean isTop = true;
        if (runningTasks.size() > 0) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
            if (runningTaskInfo!=null&&runningTaskInfo.topActivity!=null) {
                String topClassName = runningTaskInfo.topActivity.getClassName();
                String packageName = getPackageName();
                isTop = packageName.equals(runningTaskInfo.topActivity.getPackageName());
                AppLog.debugFormat("XMeetingApplication", "onTopActivity ---- topActivity %s", topClassName);
                AppLog.infoWithTag("XMeetingApplication",  "package name is equals: " + isTop);
            }
        }
        // The flag is only ever ANDed here, so once it is false it stays false unless something
        // else assigns it.
        runningInForeground = runningInForeground && isTop;
    }

    private void registerLifecycleCallbacks() {
        activeActivityClasses = new ArrayList<>();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Classes are stored, not instances, and each class is added once. Destroying any
                // instance removes its class entry, even if another instance of that class is
                // alive.
                if (!activeActivityClasses.contains(activity.getClass())) {
                    activeActivityClasses.add(activity.getClass());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The change from 0 to 1 marks the app coming to the front, and it is detected
                // before the count is raised.
                if (activityStartCount == 0) {
                    PermissionManager.getInstance().onMoveToFront();
                }
                activityStartCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof ConfActivity) {
                    conferenceResumed = true;
                    AppLog.infoWithTag("XMeetingApplication",  " onActivityResumed isConferenceResumed ");
                }
                checkTopActivity();
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
                // conferenceResumed is cleared on stop, not on pause, so it stays true while
                // ConfActivity is paused but still visible.
                if (activity instanceof ConfActivity) {
                    conferenceResumed = false;
                    AppLog.infoWithTag("XMeetingApplication",  " onActivityStopped isConferenceResumed ");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activeActivityClasses.remove(activity.getClass());
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("XMeetingApplication",  "onCreate!");
        AppLog.warn("XMeetingApplication",  "application init start");
        // Set first so that getInstance works for code called later in this method.
        instance = this;
        long startTime = System.currentTimeMillis();
        AppPreferences.setInApplication(this, false);
        HttpUtils.setAppKeyAndAppSecret(getString(R.string.app_key), getString(R.string.app_secret));
        NvramJNI.init(getPackageName());
        NvramUtil.set("whiteboard", "1");
        NetWorkStatusHelper.init(this);
        PhoneJNI.instance().init(getPackageName(),
                DeviceInfo.getDeviceId(),
                AppUtils.getAppVersionName(this), sipMessageDir);
        AccountManager.registerListener(this);
        CallStatusManager.getInstance(this);
        PhoneAudioManager.getInstance();
        HeadsetPlugReceiver.register(this);
        DialPlan.instance();
        // The message database is cleared on every process start.
        MessageDB.getInstance(this).deleteDB();
        MeetingData.getInstance().setDefaultOrientation(getOrientationMode());
        Logger.debug("XMeetingApplication",  "Build.MODEL :" + Build.MODEL);
        // Measures only the setup above; callback registration and the permission step are not
        // included.
        long castedTime = System.currentTimeMillis() - startTime;
        AppLog.warnFormat("XMeetingApplication", "application init cast time %d ms", castedTime);

        // activeActivityClasses is null until this runs. Application.onCreate finishes before any
        // activity is created, so activities find the list already in place.
        registerLifecycleCallbacks();

        PermissionManager.getInstance().onPhonePermissionGranted();
        // Set last, so it stays false if any step above throws.
        initialized = true;
    }

}
