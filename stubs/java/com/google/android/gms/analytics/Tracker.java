// Stand-in for Google Analytics (play-services-analytics, not served by Maven Central): records hits in the log, sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Records each hit in the log; nothing is sent anywhere. */
public class Tracker {

    public void send(Map<String, String> params) {
        // Only writes to the log, where Analytics queues the hit for sending.
        Log.d("Tracker", "hit " + params);
    }
}
