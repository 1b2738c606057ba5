/*
 * Stands in for the Baidu map SDK (com.baidu.mapapi), written for this app: only what
 * MainActivity calls is here. The real SDK loads native code and checks an API key; this one
 * needs no start-up.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * Start-up entry of the map SDK. MainActivity calls {@link #initialize(Context)} once, before any
 * map view is made.
 */
public final class SDKInitializer {

    private SDKInitializer() {
    }

    /**
     * Does nothing: the stand-in's map and search need no start-up.
     */
    public static void initialize(Context context) {
    }
}
