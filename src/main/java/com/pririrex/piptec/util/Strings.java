package com.pririrex.piptec.util;

import java.util.Locale;

/**
 * String helpers.
 */
public final class Strings {

    private Strings() {
    }

    /** A size in bytes for people: {@code 512 B}, {@code 1.5 KB}, {@code 2.0 MB}, ... */
    public static String sizeToStr(long size) {
        if (size < 1024) return size + " B";
        // For example, 1536 gives exp 1, then 1536 / 1024 = 1.5 and "1.5 KB". Locale.US keeps the
        // dot.
        final int exp = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.US, "%.1f %cB", size / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }
}
