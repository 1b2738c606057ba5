/*
 * Stands in for the Baidu map SDK (com.baidu.mapapi), written for this app: the answer of a
 * PoiSearch.
 */
package com.baidu.mapapi.search.poi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The places a search found.
 */
public class PoiResult {
    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = Collections.unmodifiableList(new ArrayList<PoiInfo>(allPoi));
    }

    /**
     * Every place found, in the order of the built-in table; empty (never null) when none was.
     */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
