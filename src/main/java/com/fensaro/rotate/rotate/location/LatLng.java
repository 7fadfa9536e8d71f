/*
 * Immutable latitude/longitude value that Android can pass through a Parcel. The public
 * constructor sets both coordinates to 0 when either is NaN or infinite. It stores the values
 * multiplied by one million in the E6 fields and gets the plain fields by dividing back. The
 * Parcel constructor restores all four fields exactly as written and skips that check.
 */
package com.fensaro.rotate.rotate.location;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng implements Parcelable {
    private static final String TAG = LatLng.class.getSimpleName();
    public final double latitude;
    public final double longitude;
    public final double latitudeE6;
    public final double longitudeE6;


    public String toString() {
        String s = new String();
        s = s + "latitude: ";
        s = s + this.latitude;
        s = s + ", longitude: ";
        s = s + this.longitude;
        return s;
    }

    /**
     * Example: LatLng(31.5, 121.2) gives latitudeE6 31500000.0 and latitude 31.5, while
     * LatLng(NaN, 121.2) gives 0 in all four fields; the E6 fields stay doubles, so no rounding
     * happens.
     */
    public LatLng(double latitude, double longitude) {
        if (Double.isNaN(latitude)) {

            latitude = 0.0D;
            longitude = 0.0D;
        }

        if (Double.isNaN(longitude)) {

            latitude = 0.0D;
            longitude = 0.0D;
        }

        if (Double.isInfinite(latitude)) {

            latitude = 0.0D;
            longitude = 0.0D;
        }

        if (Double.isInfinite(longitude)) {

            latitude = 0.0D;
            longitude = 0.0D;
        }

        latitude *= 1000000.0D;
        longitude *= 1000000.0D;
        this.latitudeE6 = latitude;
        this.longitudeE6 = longitude;
        this.latitude = (latitude / 1000000.0D);
        this.longitude = (longitude / 1000000.0D);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, which reads the same four doubles in the
        // same sequence.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(latitudeE6);
        dest.writeDouble(longitudeE6);
    }

    protected LatLng(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        latitudeE6 = in.readDouble();
        longitudeE6 = in.readDouble();
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel source) {
            return new LatLng(source);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
