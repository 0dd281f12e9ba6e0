/*
 * A started, unbound service that puts itself in the foreground with a notification. start and
 * stop send plain intents for this class. onCreate records the running service in the static
 * instance field, and each onStartCommand then builds a low-importance channel and notification
 * and calls startForeground, which relies on that field already being set. Tapping the
 * notification relaunches MainActivity like a launcher tap.
 */
package com.cynonex.xmeeting;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import app.common.Logger;

import app.meeting.MeetingData;

import app.util.AppLog;

public class BaseService extends Service {

    /**
     * Set in onCreate and read by the notification code; it is null until the service has been
     * created.
     */
    private static BaseService instance;

    private static PendingIntent buildContentIntent(Intent intent) {
        // From Android 12 a pending intent must state its mutability, so FLAG_IMMUTABLE is added
        // there. Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent and updates its
        // extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(instance, 1, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getActivity(instance, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public static void start(Context context) {
        context.startService(new Intent(context, BaseService.class));
    }

    @SuppressLint("NewApi")
    private void showForegroundNotification() {
        NotificationManager mNotificationManager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        Intent intent = new Intent();
        // MAIN plus LAUNCHER with NEW_TASK makes the tap behave like opening the app from the
        // launcher, which brings an existing task forward.
        intent.setComponent(new ComponentName(instance.getPackageName(), MainActivity.class.getName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String contentText = instance.getString(R.string.calling) + MeetingData.getInstance().getTheme();

        String pkName = instance.getPackageName();
        String channelName = pkName;
        int importance = NotificationManager.IMPORTANCE_LOW;
        // The channel id and name are both the package name, and the builder below uses the same
        // id.
        NotificationChannel notificationChannel = new NotificationChannel(pkName,
                channelName, importance);
        mNotificationManager.createNotificationChannel(notificationChannel);
        Notification.Builder builder = new Notification.Builder(instance, pkName);
        notification = builder.setSmallIcon(R.mipmap.panel_logo_icon)
                .setLargeIcon(BitmapFactory.decodeResource(instance.getResources(), R.mipmap.logo))
                .setContentTitle(instance.getString(R.string.app_name))
                .setContentText(contentText)
                .setContentIntent(buildContentIntent(intent))
                .build();

        try {
            // A fixed id means repeated onStartCommand calls replace the one notification instead
            // of adding more.
            int notificationId = 1001011;
            instance.startForeground(notificationId, notification);
            AppLog.infoWithTag("BaseService'","sendNotification_26");
        } catch (Exception e) {
            // A failing startForeground is only printed, and the service keeps running without
            // foreground status.
            e.printStackTrace();
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, BaseService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppLog.infoWithTag("BaseService'",  "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("BaseService'","onDestroy!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.infoWithTag("BaseService'", "onStartCommand");
        showForegroundNotification();
        // START_STICKY asks the system to recreate the service after it is killed. The intent
        // argument is not read here, so a restart with a null intent takes the same path.
        return Service.START_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
