// Stand-in for Crashlytics (not served by Maven Central): records caught exceptions in the log, sends nothing.
package com.crashlytics.android.core;

import android.util.Log;

/** Records caught exceptions in the log; nothing is sent anywhere. */
public class CrashlyticsCore {

    public void logException(Throwable throwable) {
        // Only writes to the log, where Crashlytics reports it as a non-fatal.
        Log.w("Crashlytics", "caught exception", throwable);
    }
}
