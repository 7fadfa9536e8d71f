package app.compat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Helper for building a new synthetic task stack for transitions between activities.
 */
public final class TaskStackBuilder implements Iterable<Intent> {
    /**
     * An {@link Activity} can implement this interface to supply the {@link
     * TaskStackBuilder} with its own parent {@link Intent}.
     */
    public interface ParentIntentProvider {
        /**
         * @return the {@link Intent} that should be used as parent intent, or null.
         */
        Intent getParentIntent();
    }


    /**
     * Ordered root first: index 0 becomes the bottom of the new task and the last entry its top.
     */
    private final ArrayList intents = new ArrayList();
    private final Context context;

    private TaskStackBuilder(Context context) {
        this.context = context;
    }

    /**
     * Create an instance of {@link TaskStackBuilder} for the given context.
     *
     * @param context The context that represents the new task.
     * @return A new TaskStackBuilder
     */
    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }


    /**
     * Add a new Intent to the task stack.
     *
     * @param nextIntent the Intent to add to the task stack
     * @return This TaskStackBuilder for method chaining
     */
    public TaskStackBuilder addIntentWithParent(Intent nextIntent) {
        // Appends as the new top, without looking up any parents.
        intents.add(nextIntent);
        return this;
    }

    /**
     * Add the parent chain of the Intent's target Activity, if it can be resolved, followed by
     * the Intent itself.
     *
     * @param intent a fully valid Intent to add to the stack
     * @return This TaskStackBuilder for method chaining
     * @see #addFromActivity(Activity)
     * @see #addParentStack(ComponentName)
     */
    public TaskStackBuilder addIntentWithParentChain(Intent intent) {
        // An explicit component is used as is, otherwise the PackageManager resolves one; with
        // neither, only the intent itself is added.
        ComponentName target = intent.getComponent();
        if (target == null) {
            target = intent.resolveActivity(context.getPackageManager());
        }
        if (target != null) {
            addParentStack(target);
        }
        addIntentWithParent(intent);
        return this;
    }

    /**
     * Add the parent Intent of the given Activity, preceded by its own parent chain, to the
     * task stack.
     *
     * @param sourceActivity Source activity.
     * @return This TaskStackBuilder for method chaining
     */
    public TaskStackBuilder addFromActivity(Activity sourceActivity) {
        // The activity's own ParentIntentProvider answer wins; the helper lookup runs only when it
        // gives null. With no parent, nothing is added.
        Intent parent = null;
        if (sourceActivity instanceof ParentIntentProvider) {
            parent = ((ParentIntentProvider) sourceActivity).getParentIntent();
        }
        if (parent == null) {
            parent = NavUtils.getParentActivityIntent(sourceActivity);
        }
        if (parent != null) {
            ComponentName target = parent.getComponent();
            if (target == null) {
                target = parent.resolveActivity(context.getPackageManager());
            }
            addParentStack(target);
            addIntentWithParent(parent);
        }
        return this;
    }

    /**
     * Add the parent chain of the given component to the task stack builder.
     *
     * @param sourceActivityName Source activity.
     * @return This TaskStackBuilder for method chaining.
     */
    public TaskStackBuilder addParentStack(ComponentName sourceActivityName) {
        // Every ancestor is inserted at the same index, so farther ones land before nearer ones:
        // if B is A's parent and C is B's, the list grows to [..., C, B].
        final int insertAt = intents.size();
        try {
            Intent parent = NavUtils.getParentActivityIntent(context,
                    sourceActivityName);
            while (parent != null) {
                intents.add(insertAt, parent);
                parent = NavUtils.getParentActivityIntent(context, parent.
                        getComponent());
            }
            return this;
        } catch (PackageManager.NameNotFoundException e) {
            // The error is rethrown unchecked, and parents inserted before it stay in the list.
            throw new IllegalArgumentException(e);
        }

    }

    /**
     * Start the task stack constructed by this builder.
     */
    public void startActivities() {
        startActivitiesWithOptions(null);
    }


    /**
     * Start the task stack constructed by this builder.
     *
     * @param options Additional options for how the Activity should be started. May be null if there
     *                are no options.
     */
    public void startActivitiesWithOptions(Bundle options) {
        // An empty stack has no root to start a task from.
        if (intents.isEmpty()) {
            throw new IllegalStateException(
                    "No intents added to TaskStackBuilder; cannot startActivities");
        }
        // Flags go on a copy in this local array, so the stored intents stay unchanged for later
        // calls.
        final Intent[] intents = (Intent[]) this.intents.toArray(new Intent[this.intents.size()]);
        // Only the root gets these flags: it starts a fresh task, clears any existing one and
        // returns to home past the root.
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        // When startActivities returns false, only the top intent is started, in a new task.
        if (!ContextCompat.startActivities(context, intents, options)) {
            final Intent topIntent = new Intent(intents[intents.length - 1]);
            topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(topIntent);
        }
    }

    /**
     * @return An Iterator over the Intents in the task stack from parent to child.
     */
    @Override
    public Iterator<Intent> iterator() {
        // Yields the stored intents root first, without start flags; removing through it changes
        // the stack.
        return intents.iterator();
    }

}
