/*
 * Holds one point of a route as longitude, latitude and name, each set once in the constructor and
 * only read afterwards.
 */
package com.baidu.navisdk.adapter;

/**
 * A point of a route: its longitude, latitude and name.
 */
public class BNRoutePlanNode {

    private final double longitude;
    private final double latitude;
    private final String name;

    public BNRoutePlanNode(double longitude, double latitude, String name) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getName() {
        return name;
    }
}
