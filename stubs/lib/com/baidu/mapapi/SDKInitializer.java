/*
 * Stands in for the Baidu map SDK (com.baidu.mapapi), written for this app: only what
 * MainActivity and MapFragment call is here. The real SDK loads native code and checks an API
 * key; this one only remembers that it was initialised.
 */
package com.baidu.mapapi;

import android.content.Context;

/**
 * Start-up entry of the map SDK. MainActivity calls {@link #initialize(Context)} once, before any
 * map view is made.
 */
public final class SDKInitializer {

    private static volatile Context appContext;
    private static volatile boolean initialized;

    private SDKInitializer() {
    }

    /**
     * Does no work beyond remembering the application context. Calling it again is harmless.
     */
    public static void initialize(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The context given to {@link #initialize(Context)}, or null before it.
     */
    public static Context getContext() {
        return appContext;
    }
}
