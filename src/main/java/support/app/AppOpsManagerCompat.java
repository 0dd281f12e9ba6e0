/*
 * Forwards to AppOpsManager; noteProxyOp uses the no-throw variant, so a refused op comes back as
 * a mode value rather than an exception.
 */
package support.app;

import android.app.AppOpsManager;
import android.content.Context;

public final class AppOpsManagerCompat {

    public static int noteProxyOp(Context context, String op,
            String proxiedPackageName) {
        return context.getSystemService(AppOpsManager.class)
                .noteProxyOpNoThrow(op, proxiedPackageName);
    }

    public static String permissionToOp(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }
}
