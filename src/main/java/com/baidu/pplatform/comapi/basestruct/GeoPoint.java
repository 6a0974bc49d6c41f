package com.baidu.pplatform.comapi.basestruct;

/**
 * A point in E6 units: latitude and longitude (or map y and x) times a million.
 */
public class GeoPoint {

    /**
     * E6 units: 39.9 degrees is stored as 39900000.
     */
    private int latitudeE6;
    private int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    /** As a map point: x is the longitude (E6) or map x. */
    public int getIntX() {
        return longitudeE6;
    }

    /** As a map point: y is the latitude (E6) or map y. */
    public int getIntY() {
        return latitudeE6;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when both int fields match; a subclass instance with the same values also compares
        // equal.
        return o instanceof GeoPoint && ((GeoPoint) o).latitudeE6 == latitudeE6
                && ((GeoPoint) o).longitudeE6 == longitudeE6;
    }

    @Override
    public int hashCode() {
        // For example, (1, 2) hashes to 33. Overflow wraps silently, which hashCode allows.
        return 31 * latitudeE6 + longitudeE6;
    }

    @Override
    public String toString() {
        return "GeoPoint(" + latitudeE6 + ", " + longitudeE6 + ")";
    }
}
