/*
 * Collects an ordered list of intents and launches them together, so the last intent ends on top
 * and the earlier ones form its back stack. addNextIntent appends, while the parent-stack methods
 * walk parent metadata and insert ancestors ahead of whatever they add. At least one intent must
 * be added before starting.
 */
package support.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import support.content.ContextCompat;

/**
 * Builds a back stack of intents and starts them as a new task.
 */
public final class TaskStackBuilder implements Iterable<Intent> {

    private final ArrayList<Intent> intents = new ArrayList<>();
    private final Context context;

    private TaskStackBuilder(Context context) {
        this.context = context;
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addNextIntent(Intent nextIntent) {
        intents.add(nextIntent);
        return this;
    }

    public TaskStackBuilder addParentStack(Activity sourceActivity) {
        Intent parent = null;
        // A parent supplied by the activity itself wins; the helper lookup is used only when that
        // yields null.
        if (sourceActivity instanceof ParentIntentProvider) {
            parent = ((ParentIntentProvider) sourceActivity).getParentActivityIntent();
        }
        if (parent == null) {
            parent = ParentActivityHelper.getParentIntent(sourceActivity);
        }
        if (parent != null) {
            ComponentName target = parent.getComponent();
            // An intent without an explicit component is resolved through the package manager, so
            // the ancestor walk has a concrete target.
            if (target == null) {
                target = parent.resolveActivity(context.getPackageManager());
            }
            addParentStackFor(target);
            addNextIntent(parent);
        }
        return this;
    }

    public TaskStackBuilder addParentStackFor(ComponentName target) {
        final int insertAt = intents.size();
        try {
            Intent parent = ParentActivityHelper.getParentIntent(context, target);
            while (parent != null) {
                // Every ancestor is inserted at the same position, so the root ends first. For
                // example, with [X] and the chain C to B to A, B gives [X,B] and then A gives
                // [X,A,B].
                intents.add(insertAt, parent);
                parent = ParentActivityHelper.getParentIntent(context, parent.getComponent());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent"
                    + " metadata");
            // Intents added before the failure stay in the list.
            throw new IllegalArgumentException(e);
        }

        return this;
    }

    public void startActivities() {
        startActivitiesWith(null);
    }

    public void startActivitiesWith(Bundle options) {
        if (intents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot " +
                    "startActivities");
        }

        Intent[] intentArray = intents.toArray(new Intent[intents.size()]);
        // Only a copy of the first intent gets NEW_TASK and TASK_ON_HOME, so the stored intent is
        // left unchanged.
        intentArray[0] = new Intent(intentArray[0])
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // When ContextCompat.startActivities reports false, only the top intent is started, in a
        // new task.
        if (!ContextCompat.startActivities(context, intentArray, options)) {
            Intent lastIntent = new Intent(intentArray[intentArray.length - 1]);
            lastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lastIntent);
        }
    }

    @Deprecated
    @Override
    public Iterator<Intent> iterator() {
        return intents.iterator();
    }

    public interface ParentIntentProvider {

        Intent getParentActivityIntent();
    }
}
