package com.pririrex.piptec.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in preferences.
 */
public final class AppSettings {

    private static final String PREFS_NAME = "piptec__settings";
    private static final String KEY_ICON_PACKS_LAST_UPDATE = "icon_packs_last_update";

    private AppSettings() {
    }

    /** The package update time that the icon packs table was last built for (0: never built). */
    public static long getIconPacksLastUpdate(Context context) {
        // The default 0 matches no real package update time.
        return prefs(context).getLong(KEY_ICON_PACKS_LAST_UPDATE, 0);
    }

    public static void setIconPacksLastUpdate(Context context, long time) {
        // apply writes to disk in the background; reads in this process see the new value at once.
        prefs(context).edit().putLong(KEY_ICON_PACKS_LAST_UPDATE, time).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
