/*
 * Shows short toasts from a string resource or a text string, hiding the soft keyboard first when
 * the context is an activity. An invalid message or a null context is ignored or logged rather
 * than shown.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import app.util.AppLog;

public class ToastUtil {

    public static void showToast(int toastTextId, Context context) {

        // -1 serves as a "no message" value, and nothing is shown for it.
        if (toastTextId == -1) {
            return;
        }

        if (context == null) {
            AppLog.errorWithTag(ToastUtil.class.getSimpleName(), "the context is null");
            return;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Only an Activity context gets its soft keyboard hidden; other contexts go straight
            // to the toast.
            AppUtils.hideSoftKeyboard(activity);
        }

        CustomToast toast = CustomToast.makeText(context, toastTextId, Toast.LENGTH_SHORT);
        toast.setText(toastTextId);
        toast.show();
    }

    public static void showToastText(String toastText, Context context) {

        if (TextUtils.isEmpty(toastText)) {
            return;
        }

        if (context == null) {
            AppLog.errorWithTag(ToastUtil.class.getSimpleName(), "the context is null");
            return;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            AppUtils.hideSoftKeyboard(activity);
        }

        // Built with the text it shows. The empty check above ensures toastText is non-empty.
        CustomToast toast = CustomToast.makeText(context, toastText, Toast.LENGTH_SHORT);
        toast.setText(toastText);
        toast.show();
    }
}
