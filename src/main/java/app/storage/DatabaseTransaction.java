package app.storage;

import androidx.room.t0_2;

/**
 * Concrete t0_2 subtype with no extra state.
 */
public final class DatabaseTransaction extends t0_2 {
}
