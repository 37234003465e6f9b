package com.pririrex.libs.commons.utils;

import android.app.PendingIntent;
import android.os.Build;

/** Helpers for intents. */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** Adds {@link PendingIntent#FLAG_IMMUTABLE} where the platform has it (Android 6 on). */
    public static int withImmutable(int pendingIntentFlags) {
        // Before Android 6 the flag does not exist, so the flags are returned unchanged.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? pendingIntentFlags | PendingIntent.FLAG_IMMUTABLE : pendingIntentFlags;
    }
}
