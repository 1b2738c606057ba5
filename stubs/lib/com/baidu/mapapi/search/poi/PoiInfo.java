/*
 * Stands in for the Baidu map SDK (com.baidu.mapapi), written for this app: one place found by
 * PoiSearch.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/**
 * A place: its name and where it is.
 */
public class PoiInfo {
    public String name;
    public LatLng location;
}
