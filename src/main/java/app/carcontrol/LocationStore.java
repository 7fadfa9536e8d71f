/*
 * Stores three boolean flags in a private preference file, each reading false until first written.
 * init must run before getInstance, which returns null until then; a second init replaces the
 * instance. init keeps the application context, so the store is not tied to one activity. Writes
 * use apply, so they are readable at once while saving to disk happens in the background.
 */
package app.carcontrol;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's persistent flags: car location shown and supported, and the remote (BT) mode. */
public class LocationStore {

    private static LocationStore instance;

    private final SharedPreferences prefs;

    private LocationStore(Context context) {
        prefs = context.getSharedPreferences("location", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new LocationStore(context.getApplicationContext());
    }

    public static LocationStore getInstance() {
        return instance;
    }

    public boolean isShowLocation() {
        return prefs.getBoolean("show_location", false);
    }

    public void toggleShowLocation() {
        // Flips the stored value based on the current read.
        prefs.edit().putBoolean("show_location", !isShowLocation()).apply();
    }

    public boolean isShowLocationSupported() {
        return prefs.getBoolean("location_supported", false);
    }

    public void setShowLocationSupport(boolean supported) {
        prefs.edit().putBoolean("location_supported", supported).apply();
    }

    public boolean isBtMode() {
        return prefs.getBoolean("bt_mode", false);
    }

    public void setBtMode(boolean btMode) {
        prefs.edit().putBoolean("bt_mode", btMode).apply();
    }
}
