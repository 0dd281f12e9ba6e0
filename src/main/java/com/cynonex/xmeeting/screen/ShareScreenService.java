/*
 * A started service that posts an ongoing notification on each start command and moves itself to
 * the foreground while the screen is shared. Callers start and stop it from any context through
 * startShareScreen and stopShareScreen. onCreate stores the running service in a static field, and
 * showNotification and createContentIntent read their Context from it, so they depend on onCreate
 * having run first. Tapping the notification relaunches the main launcher activity.
 */
package com.cynonex.xmeeting.screen;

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

import com.cynonex.xmeeting.MainActivity;
import com.cynonex.xmeeting.R;

import app.common.DebugLog;

import app.util.AppLog;

public class ShareScreenService extends Service {
    private static final String TAG = "ShareScreenService";
    /**
     * Set in onCreate; the notification helpers use it as their Context instead of this.
     */
    private static ShareScreenService instance;

    private static PendingIntent createContentIntent(Intent intent) {
        // From API 31 (S) a PendingIntent has to declare its mutability, so FLAG_IMMUTABLE is
        // added there; with FLAG_UPDATE_CURRENT and request code 1, repeated calls update the same
        // pending intent instead of creating a new one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(instance, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else
            return PendingIntent.getActivity(instance, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void startShareScreen(Context context) {
        AppLog.infoWithTag(TAG, "start service");
        Intent intent = new Intent(context, ShareScreenService.class);
        context.startService(intent);
    }

    /**
     * The notification id stays fixed, so each start command replaces the same foreground
     * notification instead of stacking new ones.
     */
    private static final int ID = 1001012;

    @SuppressLint("NewApi")
    private void showNotification() {
        NotificationManager manager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(instance.getPackageName(), MainActivity.class.getName());
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        String content = instance.getString(R.string.notification_sharing_screen);
        // The channel id and its user-visible name are both the package name.
        String id = instance.getPackageName();
        String name = instance.getPackageName();
        // Channels exist from API 26 (O); below it the notification is built without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(notificationChannel);
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(instance, id) : new Notification.Builder(instance);
        Notification notification = builder
                .setSmallIcon(R.mipmap.panel_logo_icon)
                .setLargeIcon(BitmapFactory.decodeResource(instance.getResources(), R.mipmap.logo))
                .setContentTitle(instance.getString(R.string.app_name))
                .setContentText(content)
                .setContentIntent(createContentIntent(intent))
                .build();
        // Any exception from startForeground is printed and swallowed, so the service keeps
        // running but without foreground status.
        try {
            instance.startForeground(ID, notification);
            AppLog.infoWithTag(TAG, "sendNotification_26");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopShareScreen(Context context) {
        AppLog.infoWithTag(TAG, "stop service");
        Intent intent = new Intent(context, ShareScreenService.class);
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppLog.infoWithTag(TAG, "onCreate");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.info(TAG, "onDestroy!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.infoWithTag(TAG, "onStartCommand");
        showNotification();
        // If the process is killed, the system may recreate the service and call onStartCommand
        // again with a null intent; the intent is not read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
