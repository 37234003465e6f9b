package com.pririrex.piptec;

import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps one analytics tracker per target.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    private final Map<Target, Tracker> mTrackers = new EnumMap<>(Target.class);

    private AnalyticsTrackers() {
    }

    /**
     * Created on first use; synchronized, so concurrent first calls share one instance.
     */
    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) sInstance = new AnalyticsTrackers();
        return sInstance;
    }

    /**
     * Creates each target's tracker on its first request and returns that same tracker afterwards.
     */
    public synchronized Tracker get(Target target) {
        Tracker tracker = mTrackers.get(target);
        if (tracker == null) {
            tracker = new Tracker();
            mTrackers.put(target, tracker);
        }
        return tracker;
    }
}
