// Stand-in for Crashlytics (not served by Maven Central): crash reporting that records in the log and sends nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

/** Crash reporting: the {@link #core} records exceptions. */
public class Crashlytics {

    private static final Crashlytics INSTANCE = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }
}
