package app.storage;

import androidx.room.t0_2;

/**
 * t0_2 subtype carrying only an integer version.
 */
public final class VersionedKey extends t0_2 {
    public final int version;

    public VersionedKey(int versionId) {
        this.version = versionId;
    }
}
