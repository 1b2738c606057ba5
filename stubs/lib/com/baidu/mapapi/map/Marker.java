/*
 * Stands in for the Baidu map SDK (com.baidu.mapapi), written for this app: a marker on the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A marker that {@link BaiduMap#addOverlay(OverlayOptions)} placed on the map.
 */
public final class Marker {
    private final LatLng position;
    private final String title;

    Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * The title given by {@link MarkerOptions#title(String)}, or null.
     */
    public String getTitle() {
        return title;
    }
}
