/*
 * Stand-in for Google Analytics (play-services-analytics), which no registry here serves. It is
 * not the real service: it hands out trackers that send nothing. PRAnalytics posts its own hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker for a configuration resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
