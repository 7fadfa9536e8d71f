/*
 * Static helpers for activities: recreating an activity by a path chosen from the platform level,
 * requesting permissions after checking every entry and telling the activity first, and finishing
 * its affinity group. Recreation consults RecreateGuard on API 27 and lower so an already pending
 * recreate is not repeated. getToken always yields null, since Token declares no members.
 */
package app.compat;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.permission.PermissionChecker;

import java.util.Arrays;

/**
 * Helper for accessing features in {@link Activity}.
 */
public abstract class ActivityCompat extends PermissionChecker {

    public interface PermissionRequestCallback {
        void onPermissionsRequested(int requestCode);
    }

    public interface Token {
    }

    public static Token getToken() {
        return null;
    }

    /**
     * SDK 28 and up recreates at once. SDK 23 and lower posts the work to the main looper. SDK 24
     * to 27 recreates now unless RecreateGuard reports one pending; for example SDK 26 takes this
     * last branch.
     */
    public static void recreateActivity(final Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) {
            activity.recreate();
        } else if (Build.VERSION.SDK_INT <= 23) {
            // On API 23 and lower the recreation is posted to the main thread.
            final Handler mainHandler = new Handler(activity.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // These checks run only when the posted runnable executes, so they see the
                    // activity's state at that moment, not at posting.
                    if (activity.isFinishing()) {
                        return;
                    }

                    if (RecreateGuard.isRecreatePending(activity)) {
                        return;
                    }

                    activity.recreate();
                }
            });
        } else if (!RecreateGuard.isRecreatePending(activity)) {
            activity.recreate();
        }
    }

    /**
     * The loop checks every entry before anything else happens: {"a", ""} throws
     * IllegalArgumentException naming the whole array, with no callback and no request made.
     */
    public static void requestPermissions(final Activity activity,
                                          final String[] permissions, final int requestCode) {
        for (String permission : permissions) {
            if (TextUtils.isEmpty(permission)) {
                throw new IllegalArgumentException("Permission request for permissions "
                        + Arrays.toString(permissions) + " must not contain null or empty"
                        + " values");
            }
        }

        // The callback runs before the platform request and gets the same request code.
        if (activity instanceof PermissionRequestCallback) {
            ((PermissionRequestCallback) activity).onPermissionsRequested(requestCode);
        }
        activity.requestPermissions(permissions, requestCode);
    }

    public static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }

}
