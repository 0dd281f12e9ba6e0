/*
 * Static helpers over Activity: finishAffinity forwards directly, and requestPermissions first
 * offers the request to an optional delegate, then lets the activity validate the code before
 * asking the platform.
 */
package support.app;

import android.app.Activity;
import android.content.Intent;

import support.content.ContextCompat;

/**
 * Helper for accessing {@link Activity} features.
 */
public class ActivityCompat extends ContextCompat {

    /**
     * When non-null, this delegate is consulted first by requestPermissions.
     */
    private static PermissionCompatDelegate permissionDelegate;

    public static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }

    public static void requestPermissions(Activity activity, String[] permissions,
            int requestCode) {
        PermissionCompatDelegate delegate = permissionDelegate;
        // A delegate returning true counts as having handled the request, so the platform is not
        // asked.
        if (delegate != null && delegate.requestPermissions(activity,
                permissions, requestCode)) {
            return;
        }
        // An activity implementing RequestCodeValidator checks the code before the platform
        // request is made.
        if (activity instanceof RequestCodeValidator) {
            ((RequestCodeValidator)activity).validateRequestCode(requestCode);
        }
        activity.requestPermissions(permissions, requestCode);
    }

    public static PermissionCompatDelegate getPermissionDelegate() {
        return permissionDelegate;
    }

    /**
     * Callback interface to validate request code.
     * see also {@link ActivityCompat#requestPermissions}
     */
    public interface RequestCodeValidator {

        void validateRequestCode(int requestCode);
    }

    public interface PermissionCompatDelegate {

        boolean requestPermissions(Activity activity, String[] permissions,
                int requestCode);

        boolean onActivityResult(Activity activity, int requestCode, int resultCode,
                Intent data);
    }
}
