/*
 * Stands in for the Baidu map SDK (com.baidu.mapapi), written for this app: a point on the map.
 */
package com.baidu.mapapi.model;

/**
 * An immutable latitude/longitude pair in degrees.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
