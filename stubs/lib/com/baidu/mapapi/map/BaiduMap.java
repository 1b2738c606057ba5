/*
 * Stands in for the Baidu map SDK (com.baidu.mapapi), written for this app: the map controller
 * that a MapView hands out. It keeps the markers; its MapView draws them.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the markers of one {@link MapView}. Call it on the main thread, as with the real SDK.
 */
public final class BaiduMap {
    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<Marker>();

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Puts a marker (MarkerOptions, the only options the app gives) on the map and redraws it.
     */
    public Marker addOverlay(OverlayOptions options) {
        MarkerOptions markerOptions = (MarkerOptions) options;
        Marker marker = new Marker(markerOptions.getPosition(), markerOptions.getTitle());
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        markers.clear();
        mapView.invalidate();
    }

    /**
     * The markers on the map, in the order they were added (read-only).
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }
}
