/*
 * Stand-in for the Umeng analytics library (com.umeng.analytics.MobclickAgent), written for this
 * app. The real library reports usage to an analytics service; this stand-in keeps and sends
 * nothing, so starting it and reporting a resumed screen have no effect.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    /** The app key and channel the app would report under. */
    public static class UMAnalyticsConfig {
        public UMAnalyticsConfig(Context context, String appkey, String channel) {
            // Nothing is kept: no report is ever sent.
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        // Records nothing.
    }

    public static void onResume(Context context) {
        // Records nothing.
    }
}
