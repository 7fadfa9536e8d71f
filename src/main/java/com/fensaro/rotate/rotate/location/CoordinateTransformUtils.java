/*
 * Converts longitude/latitude pairs between the three coordinate systems named in the class
 * comment and returns them as the nested Point type. wgs84ToBd09 runs two steps. First,
 * wgs84ToGcj02 shifts the point by the offsets from delta, which combines the transformLat and
 * transformLng series with a scale that depends on latitude. Then gcj02ToBd09 adjusts the result
 * in polar form and adds a fixed shift. Points outside a fixed longitude/latitude rectangle skip
 * the first step; every method is static and keeps no state.
 */
package com.fensaro.rotate.rotate.location;

import java.io.Serializable;

/**
 * 坐标转换工具类
 * 1. WGS84：地球坐标系，国际通用坐标系
 * 2. GCJ02：火星坐标系，又称国测局坐标系，中国标准
 * 3. BD09：百度坐标系，百度地图专用
 */
public abstract class CoordinateTransformUtils {
    /**
     * 火星坐标系(GCJ-02)—>百度坐标系(BD-09)
     * 谷歌、高德、腾讯—>百度
     */
    public static Point gcj02ToBd09(double lng, double lat) {
        // Works in polar form: z is the distance from the origin plus a small term that depends on
        // latitude, and theta is the angle plus a small term that depends on longitude; the return
        // turns them back into x/y and adds the fixed shift.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * 52.35987755982988);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * 52.35987755982988);
        return new Point(z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006);
    }
    /**
     * Returns {longitude offset, latitude offset} in degrees, in that order, to be added to the
     * WGS84 point. Both series take coordinates relative to a fixed reference point. Each is then
     * divided by a radius term that depends on latitude, and the longitude term also uses the
     * cosine of latitude.
     */
    public static double[] delta(double wgLon, double wgLat) {
        double latSeries = transformLat(wgLon - 105.0, wgLat - 35.0);
        double lngSeries = transformLng(wgLon - 105.0, wgLat - 35.0);
        double radlat = wgLat / 180.0 * Math.PI;
        double magic = Math.sin(radlat);
        magic = 1.0 - 0.006693421622965943 * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        double dlat = latSeries * 180.0 / (6335552.717000426 / (magic * sqrtmagic) * Math.PI);
        double dlng = lngSeries * 180.0 / (6378245.0 / sqrtmagic * Math.cos(radlat) * Math.PI);
        return new double[]{dlng, dlat};
    }

    /**
     * True when the point lies outside the rectangle; for example (0, 0) fails lng < 72.004, so
     * wgs84ToGcj02(0, 0) returns (0, 0) unchanged.
     */
    public static boolean outOfChina(double lng, double lat) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * GPS坐标系(WGS84)—>百度坐标系(BD-09)
     */
    public static Point wgs84ToBd09(double lng, double lat) {
        // Outside the rectangle only the GCJ-02 shift is skipped; gcj02ToBd09 still applies its
        // shift.
        Point gcj02 = wgs84ToGcj02(lng, lat);
        return gcj02ToBd09(gcj02.getLng(), gcj02.getLat());
    }

    public static Point wgs84ToGcj02(double lng, double lat) {
        if (outOfChina(lng, lat)) {
            return new Point(lng, lat);
        }
        double[] delta = delta(lng, lat);
        return new Point(lng + delta[0], lat + delta[1]);
    }

    /**
     * 经纬度
     */
    public static class Point implements Serializable {
        private static final long serialVersionUID = 3584864663880053897L;
        // 经度
        private double lng;
        // 纬度
        private double lat;

        /**
         * @param lng 经度
         * @param lat 纬度
         */
        public Point(double lng, double lat) {
            this.lng = lng;
            this.lat = lat;
        }

        public Point() {
            super();
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        @Override
        public String toString() {
            // Longitude comes first, e.g. "121.2,31.5", matching the (lng, lat) constructor order.
            return lng + "," + lat;
        }
    }
}
