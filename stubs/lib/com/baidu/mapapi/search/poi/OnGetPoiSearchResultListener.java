/*
 * Stands in for the Baidu map SDK (com.baidu.mapapi), written for this app: the listener of a
 * PoiSearch.
 */
package com.baidu.mapapi.search.poi;

/**
 * Told, on the main thread, what a {@link PoiSearch} found.
 */
public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);
}
