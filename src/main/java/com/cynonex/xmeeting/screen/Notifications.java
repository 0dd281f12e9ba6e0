/*
 * Constructing an instance on API 26 or later calls createChannel. That method registers a
 * low-importance channel with no app-icon badge through getNotificationManager, which looks up the
 * system notification service on first use and keeps it in a field for later calls.
 */
package com.cynonex.xmeeting.screen;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

/**
 * Wraps a context so the "Recording" notification channel exists as soon as an instance is
 * constructed (from API 26, where channels exist).
 */
public class Notifications extends ContextWrapper {
    private NotificationManager notificationManager;
    private long lastNotifyTime = 0;

    public Notifications(Context base) {
        super(base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        CharSequence channel = "Screen Recorder Notifications";
        // Creating a channel whose id already exists updates that channel instead of adding a
        // second one, so repeating this for each new instance adds no duplicate.
        NotificationChannel mChannel = new NotificationChannel("Recording", channel, NotificationManager.IMPORTANCE_LOW);
        mChannel.setShowBadge(false);
        getNotificationManager().createNotificationChannel(mChannel);
    }


    NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

}
