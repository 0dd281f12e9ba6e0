package capture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The permission to draw over other apps, which the floating share window needs.
 */
public class OverlayHelper {

    public static boolean canDrawOverlay(Activity activity) {
        return Settings.canDrawOverlays(activity);
    }

    /**
     * Opens the system page for this app; the answer comes back to the activity's
     * onActivityResult with requestCode.
     */
    public static void requestOverlayPermission(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
