/*
 * Builds an explicit Intent for the parent activity named in an activity's manifest entry, in the
 * same package. Returns null when no parent is declared.
 */
package support.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/**
 * Reads the parent activity an activity declares in the manifest (parentActivityName).
 */
class ParentActivityHelper {

    static Intent getParentIntent(Activity activity) {
        try {
            return getParentIntent(activity, activity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure is rethrown as an unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    static Intent getParentIntent(Context context, ComponentName component)
            throws PackageManager.NameNotFoundException {
        ActivityInfo info = context.getPackageManager().getActivityInfo(component, 0);
        if (info.parentActivityName == null) {
            return null;
        }
        // Combines the given component's package with the declared parent class name.
        return new Intent().setComponent(new ComponentName(component.getPackageName(), info.parentActivityName));
    }
}
