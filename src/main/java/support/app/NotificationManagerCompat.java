/*
 * Wraps the system NotificationManager of one context. from builds a new wrapper on each call, and
 * the notification manager is fetched once in the constructor.
 */
package support.app;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class NotificationManagerCompat {

    private static final Object sEnabledNotificationListenersLock = new Object();
    private static Set<String> sEnabledPackages = new HashSet<>();
    private static final Object sLock = new Object();

    private final Context context;

    private final NotificationManager notificationManager;

    private NotificationManagerCompat(Context context) {
        this.context = context;
        notificationManager =
                (NotificationManager) this.context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    /**
     * Returns the platform's answer for the package of the stored context.
     */
    public boolean areNotificationsEnabled() {
        return notificationManager.areNotificationsEnabled();
    }
}
