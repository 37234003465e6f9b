// Stand-in for the transport-runtime library internals (its members called here are private in the served artifact).
package com.google.android.datatransport.runtime.firebase.transport;

/** Why logged events were dropped before upload. */
public final class LogEventDropped {
    /**
     * Only one of the library's reasons is defined.
     */
    public enum Reason { INVALID_PAYLOD }
}
