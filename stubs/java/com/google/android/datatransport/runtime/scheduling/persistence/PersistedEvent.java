// Stand-in for the transport-runtime library internals (its members called here are private in the served artifact).
package com.google.android.datatransport.runtime.scheduling.persistence;

import com.google.android.datatransport.runtime.TransportContext;

/** An event waiting in the store for upload. */
public final class PersistedEvent {
    private final long id;
    private final TransportContext transportContext;

    public PersistedEvent(long id, TransportContext transportContext) {
        this.id = id;
        this.transportContext = transportContext;
    }

    public long getId() {
        return id;
    }

    public TransportContext getTransportContext() {
        return transportContext;
    }
}
