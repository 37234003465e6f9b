// Stand-in for the transport-runtime library internals (its members called here are private in the served artifact).
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/** Sends the stored events of a transport context; no backend is reached here, sending empties the batch. */
public class Uploader {
    public final EventStore c;
    public final ClientHealthMetricsStore i;
    private final Context context;
    private final WorkScheduler workScheduler;
    private final SynchronizationGuard guard;

    public Uploader(Context context, EventStore eventStore, WorkScheduler workScheduler,
                    SynchronizationGuard guard, ClientHealthMetricsStore metrics) {
        this.context = context;
        this.c = eventStore;
        this.workScheduler = workScheduler;
        this.guard = guard;
        this.i = metrics;
    }

    public Context getContext() {
        return context;
    }

    public EventStore getEventStore() {
        return c;
    }

    public WorkScheduler getWorkScheduler() {
        return workScheduler;
    }

    public SynchronizationGuard getGuard() {
        return guard;
    }

    /** Sends the context's waiting events and records them as sent. */
    public void logAndUpdateState(TransportContext transportContext, int attemptNumber) {
        guard.runCriticalSection(() -> {
            c.q(c.loadBatch(transportContext));
            return null;
        });
    }
}
