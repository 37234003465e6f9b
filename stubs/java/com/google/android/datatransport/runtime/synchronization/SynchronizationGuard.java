// Stand-in for the transport-runtime library internals (its members called here are private in the served artifact).
package com.google.android.datatransport.runtime.synchronization;

/** Runs work on the store exclusively. */
public interface SynchronizationGuard {
    interface CriticalSection<T> {
        T execute();
    }

    /** @throws SynchronizationException when exclusive access could not be had */
    <T> T runCriticalSection(CriticalSection<T> criticalSection);
}
