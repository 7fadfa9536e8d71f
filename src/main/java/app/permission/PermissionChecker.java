/*
 * Checks a permission in two stages: first the runtime grant, then the app op that AppOpsCompat
 * maps to it, noted for the package. checkOp returns PERMISSION_GRANTED, PERMISSION_DENIED, or -2
 * when the permission is granted but the op is not allowed. checkPermissionOp runs that check for
 * the current process and its own package.
 */
package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import app.compat.AppOpsCompat;

public abstract class PermissionChecker {

    public static int checkOp(Context context, String permission, int pid, int uid, String packageName) {
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        String op = AppOpsCompat.getOpForPermission(permission);
        // A permission with no app op passes on the runtime grant alone.
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }

        // With no package given, the first package sharing the uid is used; a uid with no packages
        // is denied.
        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packageNames[0];
        }

        if (AppOpsCompat.noteProxyOpNoThrow(context, op, packageName) != AppOpsManager.MODE_ALLOWED) {
            // permission granted, but the app op is not allowed
            return -2;
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    public static int checkPermissionOp(Context context, String permission) {
        return checkOp(context, permission, android.os.Process.myPid(), android.os.Process.myUid(), context.getPackageName());
    }
}
