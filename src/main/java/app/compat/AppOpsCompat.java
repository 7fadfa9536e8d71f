/*
 * Maps a permission to its app-op name and notes a proxied op through the AppOpsManager service
 * without throwing on denial, returning the resulting mode.
 */
package app.compat;

import android.app.AppOpsManager;
import android.content.Context;

public abstract class AppOpsCompat {

    public static String getOpForPermission(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    public static int noteProxyOpNoThrow(Context context, String op,
                                     String packageName) {
        return context.getSystemService(AppOpsManager.class)
                .noteProxyOpNoThrow(op, packageName);
    }

}
