/*
 * Stands in for the Baidu map SDK (com.baidu.mapapi), written for this app: one place found by
 * PoiSearch.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/**
 * A place: its name, street address, city and province names, and where it is.
 */
public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public String province;
    public LatLng location;

    @Override
    public String toString() {
        return name + " (" + province + " " + city + " " + address + ")";
    }
}
