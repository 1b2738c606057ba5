/*
 * Stands in for the Baidu map SDK (com.baidu.mapapi), written for this app: what
 * BaiduMap.addOverlay takes. Markers are the only overlay this app draws.
 */
package com.baidu.mapapi.map;

/**
 * Description of something to put on a map. {@link MarkerOptions} is the only kind.
 */
public abstract class OverlayOptions {
    OverlayOptions() {
    }
}
