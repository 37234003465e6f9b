package com.pririrex.libs.commons.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.Arrays;

/** Helpers for app widgets. */
public final class AppWidgetUtils {

    private AppWidgetUtils() {
    }

    /** The ids of every placed widget of the given provider classes, in class order. */
    public static int[] getAppWidgetIdsAsArray(Context context, Class<?>... providerClasses) {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Starts empty, so no classes, or classes with no placed widgets, give an empty array and
        // never null.
        int[] result = new int[0];
        for (Class<?> clazz : providerClasses) {
            final int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, clazz));
            if (ids == null || ids.length == 0) continue;
            final int count = result.length;
            // Grows the array and appends this class's ids after the earlier ones; 2 ids then 3
            // ids give 5 in that order.
            result = Arrays.copyOf(result, count + ids.length);
            System.arraycopy(ids, 0, result, count, ids.length);
        }
        return result;
    }
}
