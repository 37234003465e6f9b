package com.pririrex.libs.commons.utils;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.SharedPreferences;

/** Settings shared by the app and its widgets. */
public final class CommonSettings {

    /** Widget providers whose class name ends so draw with the alternate themes. */
    public static final String ALTERNATE_PROVIDER_SUFFIX = "__Alt";

    private static final String PREFS_NAME = "nw_commons__settings";
    private static final String KEY_APP_THEME = "app_theme";

    /**
     * Set by init; isAppWidgetAlternate answers false until init has run.
     */
    private static Context sAppContext;

    private CommonSettings() {
    }

    /** Keeps the application context that {@link #isAppWidgetAlternate(int)} looks widgets up with. */
    public static void init(Context context) {
        // Only the application context is kept, so this static holds no activity or service.
        sAppContext = context.getApplicationContext();
    }

    /** Whether the widget is placed from an alternate provider ({@link #ALTERNATE_PROVIDER_SUFFIX}). */
    public static boolean isAppWidgetAlternate(int appWidgetId) {
        if (sAppContext == null) return false;
        final AppWidgetProviderInfo info = AppWidgetManager.getInstance(sAppContext).getAppWidgetInfo(appWidgetId);
        // A removed widget, a missing provider, or a class name without the suffix counts as not
        // alternate.
        return info != null && info.provider != null && info.provider.getClassName().endsWith(ALTERNATE_PROVIDER_SUFFIX);
    }

    /** The app's theme: 0 light, 1 dark. */
    public static int getAppTheme(Context context) {
        // 0 (light) when never set.
        return prefs(context).getInt(KEY_APP_THEME, 0);
    }

    public static void setAppTheme(Context context, int theme) {
        prefs(context).edit().putInt(KEY_APP_THEME, theme).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
