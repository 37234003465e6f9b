package com.pririrex.piptec.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored result of the licence check.
 */
public final class PrefHelper {

    private static final String PREFS_NAME = "piptec__prefs";
    private static final String KEY_CONFIG_LICENSE = "config_license";

    private PrefHelper() {
    }

    /** Whether the licence check has allowed the app. */
    public static boolean getConfigLicense(Context context) {
        // This is false until a result has been stored, so a fresh install counts as not licensed.
        return prefs(context).getBoolean(KEY_CONFIG_LICENSE, false);
    }

    public static void setConfigLicense(Context context, boolean licensed) {
        // apply() writes to disk in the background. A read right after it already sees the new
        // value.
        prefs(context).edit().putBoolean(KEY_CONFIG_LICENSE, licensed).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
