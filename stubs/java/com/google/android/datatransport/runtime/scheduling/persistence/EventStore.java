// Stand-in for the transport-runtime library internals (its members called here are private in the served artifact).
package com.google.android.datatransport.runtime.scheduling.persistence;

import com.google.android.datatransport.runtime.TransportContext;

/** Where events wait for upload. */
public interface EventStore {
    /** Removes events too old to send; returns how many went. */
    int cleanUp();

    /** The events waiting for {@code transportContext}. */
    Iterable<PersistedEvent> loadBatch(TransportContext transportContext);

    /** Records that {@code events} were sent, so they leave the store. */
    void recordSuccess(Iterable<PersistedEvent> events);
}
