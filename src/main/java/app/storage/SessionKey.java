package app.storage;

import sync.PermitDefaults;
import sync.PermitPool;

/**
 * All SessionKey instances are equal and share one hash, so a map holds at most one entry keyed by
 * this class.
 */
public final class SessionKey {
    public final SessionToken token;
    public final PermitPool buffer;

    public SessionKey(int capacity, SessionToken sessionToken) {
        super();
        this.token = sessionToken;
        int permits = PermitDefaults.defaultPermits;
        // The pool size comes from the capacity argument, not from the defaultPermits value read
        // above.
        this.buffer = new PermitPool(capacity);
    }

    @Override
    public final int hashCode() {
        return SessionKey.class.hashCode();
    }

    @Override
    public final boolean equals(Object object) {
        boolean bl = object instanceof SessionKey;
        return bl;
    }
}
