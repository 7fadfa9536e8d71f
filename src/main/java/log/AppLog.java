/*
 * Every method writes the message under the one tag "AppLog". debug and log write at debug level,
 * and info, print and record at info level. verbose and warn use their own levels. The private
 * constructor prevents instances, so all use is static.
 */
package log;

import android.util.Log;

/** The app's log, one class for every file that logs through AppLog. */
public final class AppLog {

    private static final String TAG = "AppLog";

    private AppLog() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void print(String message) {
        Log.i(TAG, message);
    }

    public static void record(String message) {
        Log.i(TAG, message);
    }
}
