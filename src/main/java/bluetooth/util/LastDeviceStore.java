/*
 * Caches the last device MAC address from the private "setting" preferences under "last_mac". It
 * is read once at construction, defaulting to "" when absent; saveLastMac updates the cache and
 * the file.
 */
package bluetooth.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LastDeviceStore {
    private SharedPreferences prefs;

    private String lastMac;

    public LastDeviceStore(Context context) {
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        loadLastMac();

    }

    private void loadLastMac() {
        lastMac = prefs.getString("last_mac", "");
    }


    public String getLastMac() {
        return lastMac;
    }

    public void saveLastMac(String macAddress) {
        lastMac = macAddress;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_mac", macAddress);
        // commit writes synchronously before returning.
        editor.commit();


    }


}
