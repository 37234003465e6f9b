package com.pririrex.piptec;

import android.content.Context;

import java.io.File;

/**
 * The app's context and its storage: the cache and the app directory (its folder on external storage),
 * their sizes and their clearing.
 */
public final class ThemeApp {

    /**
     * Null until init. Every method here that reads it, which is all but trimCache, needs init to
     * have run.
     */
    private static Context sAppContext;

    private ThemeApp() {
    }

    /** Keeps the application context; the application calls it when the process starts. */
    public static void init(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /** Deletes everything in the app directory. */
    public static void trimDirectory() {
        deleteContents(sAppContext.getExternalFilesDir(null));
    }

    /** Deletes everything in the internal and external caches. */
    public static void trimCache(Context context) {
        deleteContents(context.getCacheDir());
        // A null external cache, when there is no external storage, is skipped by deleteContents.
        deleteContents(context.getExternalCacheDir());
    }

    /** The size of the app directory, in bytes. */
    public static long getDirectorySize() {
        return sizeOf(sAppContext.getExternalFilesDir(null));
    }

    /** The size of the internal and external caches, in bytes. */
    public static long getCacheSize() {
        return sizeOf(sAppContext.getCacheDir()) + sizeOf(sAppContext.getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        if (file == null) return 0;
        final File[] children = file.listFiles();
        // listFiles gives null for a plain file, so a file counts its length and a directory the
        // sum of its children; null counts 0.
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    private static void deleteContents(File dir) {
        final File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            deleteContents(child);
            // Emptied first, since a non-empty directory cannot be deleted. The top folder itself
            // is kept.
            child.delete();
        }
    }
}
