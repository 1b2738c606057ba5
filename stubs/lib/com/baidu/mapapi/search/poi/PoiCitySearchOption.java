/*
 * Stands in for the Baidu map SDK (com.baidu.mapapi), written for this app: what to search for
 * in a city.
 */
package com.baidu.mapapi.search.poi;

/**
 * A search by city (a city or province name, e.g. "杭州市" or "浙江省") and keyword (e.g. "商场").
 */
public class PoiCitySearchOption {
    private String city;
    private String keyword;

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public String getCity() {
        return city;
    }

    public String getKeyword() {
        return keyword;
    }
}
