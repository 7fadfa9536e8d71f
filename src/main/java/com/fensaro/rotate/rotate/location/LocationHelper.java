package com.fensaro.rotate.rotate.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import app.carcontrol.LocationStore;

/**
 * Where the car is: the phone's position is kept as the car's when the head unit goes off (the car
 * is parked), shown in place of the main panel, and handed to a map app to walk back to it.
 */
public class LocationHelper {

    private final Activity activity;
    private final SharedPreferences prefs;
    private Location current;

    public LocationHelper(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("car_location", Context.MODE_PRIVATE);
    }

    /** Takes the phone's latest known position. */
    public void start() {
        // Without fine-location permission nothing is read, and current keeps its earlier value,
        // which may be null.
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are asked; across them, the fix with the latest time wins.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // A fix kept from an earlier start competes as well, so an older cached fix never
            // replaces a newer one.
            if (location != null && (current == null || location.getTime() > current.getTime())) {
                current = location;
            }
        }
    }

    /** The unit is off: the car stands where the phone is now. */
    public void reset() {
        start();
        if (current != null) {
            // Saved as strings, which openNavi parses back. Without a fix nothing is written and
            // the earlier spot stays.
            prefs.edit().putString("lat", String.valueOf(current.getLatitude()))
                    .putString("lng", String.valueOf(current.getLongitude())).apply();
        }
    }

    public boolean isLocationViewShown() {
        // "lat" stands for a saved spot, because lat and lng are always written together.
        return LocationStore.getInstance().isShowLocation()
                && LocationStore.getInstance().isShowLocationSupported() && prefs.contains("lat");
    }

    public void openNavi() {
        if (prefs.contains("lat")) {
            new NaviAppLauncher(activity).navigate(new LatLng(Double.parseDouble(prefs.getString("lat", "0")),
                    Double.parseDouble(prefs.getString("lng", "0"))));
        }
    }
}
