package com.pririrex.libs.commons.utils;

import android.content.Context;

import java.io.File;

/**
 * File helpers.
 */
public final class Files {

    private Files() {
    }

    /** The folder {@code name} in the external cache (the internal cache when there is no external storage). */
    public static File getExternalCacheDir(Context context, String name) {
        final File root = context.getExternalCacheDir();
        // Falls back to the internal cache when getExternalCacheDir returns null. Only the path is
        // built; the folder is not created.
        return new File(root != null ? root : context.getCacheDir(), name);
    }
}
