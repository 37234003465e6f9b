// Stand-in for the transport-runtime library internals (its members called here are private in the served artifact).
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import com.google.android.datatransport.runtime.TransportContext;

/** Schedules a later upload attempt. */
public interface WorkScheduler {
    void schedule(TransportContext transportContext, int attemptNumber);
}
