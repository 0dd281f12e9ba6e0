/*
 * Builds a toast that can still appear when the app's notifications are turned off. In that case,
 * for an Activity context, it wraps an EToast; otherwise it wraps a platform Toast. Each
 * construction rechecks the notification setting and records the result in a static field shared
 * by all instances.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import support.app.NotificationManagerCompat;

/**
 * Holds either a platform Toast or an EToast, chosen at construction. The setters and show
 * dispatch on the runtime type.
 */
public class CustomToast {
    private Object toast;
    /**
     * 1 means notifications were off at the most recent construction, 0 means on; because it is
     * static and rewritten each time, it reflects only the last toast built.
     */
    private static int notificationsBlocked = 1;

    /**
     * If construction throws, toast stays null. setText and show then silently do
     * nothing.
     */
    private CustomToast(Context context, String text, int duration) {
        try {
            notificationsBlocked =!isNotificationEnabled(context) ?1:0;
            Logger.debug("Toast", "checkNotification :"+notificationsBlocked);
            // when notifications are blocked, an activity shows the custom toast instead of the system one
            if ( (notificationsBlocked == 1) && (context instanceof Activity)) {
                toast = EToast.makeText(context, text, duration);
            } else {
                toast = Toast.makeText(context, text, duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isNotificationEnabled(Context context){
        boolean isOpened = false;
        try{
            // Any failure here leaves isOpened false, which the constructors treat as
            // notifications blocked and, for an activity, answer with an EToast.
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled();
        }catch (Exception e){
            e.printStackTrace();
        }
        return isOpened;

    }



    public static CustomToast makeText(Context context, int resId, int duration) {
        return new CustomToast(context, resId, duration);
    }

    public static CustomToast makeText(Context context, String text, int duration){
        return new CustomToast(context, text, duration);
    }

    public void setText(int resId) {
        if (toast instanceof EToast) {
            ((EToast) toast).setMessage(resId);
        } else  if (toast instanceof Toast){
            ((Toast) toast).setText(resId);
        }
    }

    public void setText(CharSequence text) {
        if (toast instanceof EToast) {
            ((EToast) toast).setMessage(text);
        } else if(toast instanceof Toast){
            ((Toast) toast).setText(text);
        }
    }

    public void show() {
        if (toast instanceof EToast) {
            ((EToast) toast).show();
        } else  if (toast instanceof Toast){
            ((Toast) toast).show();
        }
    }

    /**
     * Makes the same choice as the String constructor but without its try block, so an exception
     * from either makeText reaches the caller instead of leaving toast null.
     */
    private CustomToast(Context context, int resId, int duration) {
        notificationsBlocked =!isNotificationEnabled(context) ?1:0;
        Logger.debug("Toast", "checkNotification :"+notificationsBlocked);
        if ((notificationsBlocked == 1) && (context instanceof Activity)) {
            toast = EToast.makeText(context, resId, duration);
        } else {
            toast = Toast.makeText(context, resId, duration);
        }
    }
}
