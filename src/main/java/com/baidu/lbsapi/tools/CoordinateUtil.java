package com.baidu.lbsapi.tools;

import com.baidu.pplatform.comapi.basestruct.GeoPoint;

/**
 * Plain spherical Mercator projection between longitude/latitude and map coordinates (metres).
 */
public class CoordinateUtil {

    /**
     * This is half the equator length in metres: π × 6378137 ≈ 20037508.34.
     */
    private static final double HALF_EQUATOR = 20037508.34;

    /** From a point in E6 degrees to map coordinates: x east, y north. */
    public static GeoPoint toMapPoint(GeoPoint lonLat) {
        // E6 values are divided by 1e6, so 116407000 becomes 116.407 degrees.
        double[] xy = toMapXY(lonLat.getLongitudeE6() / 1e6, lonLat.getLatitudeE6() / 1e6);
        // The GeoPoint takes y before x, matching its latitude-first order. Both are rounded to
        // whole metres, and values beyond the int range saturate at the cast.
        return new GeoPoint((int) Math.round(xy[1]), (int) Math.round(xy[0]));
    }

    public static double[] toMapXY(double longitude, double latitude) {
        // Longitude 180 gives x = 20037508.34, and latitude 0 gives y = 0. y grows without bound
        // toward ±90 degrees.
        double x = longitude * HALF_EQUATOR / 180;
        double y = Math.log(Math.tan((90 + latitude) * Math.PI / 360)) / (Math.PI / 180) * HALF_EQUATOR / 180;
        return new double[] {x, y};
    }
}
