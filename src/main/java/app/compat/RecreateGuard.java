package app.compat;

import android.app.Activity;

/** Tells whether an activity is already being destroyed to be created again. */
public abstract class RecreateGuard {

    public static boolean isRecreatePending(Activity activity) {
        // True while the activity is torn down for a configuration change, not for a final finish.
        return activity.isChangingConfigurations();
    }
}
