// Stand-in for the transport-runtime library internals (its members called here are private in the served artifact).
package com.google.android.datatransport.runtime;

/** The backend a batch of events is sent to. */
public final class TransportContext {
    private final String backendName;

    public TransportContext(String backendName) {
        this.backendName = backendName;
    }

    public String getBackendName() {
        return backendName;
    }
}
