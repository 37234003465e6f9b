package com.pririrex.libs.commons.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Widget settings kept as one provider row per widget, whose {@code _id} is the widget id.
 */
public final class WidgetRows {

    private WidgetRows() {
    }

    /** The column of the row at {@code itemUri}, or null when there is no row or no value. */
    public static String get(Context context, Uri itemUri, String column) {
        final Cursor cursor = context.getContentResolver().query(itemUri, new String[]{column}, null, null, null);
        if (cursor == null) return null;
        try {
            // Only the first row is read; a null value in the column also gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // Closed in finally, so the cursor is released even when reading throws.
            cursor.close();
        }
    }

    /** Updates the widget's row at {@code itemUri}, or inserts it into {@code tableUri} when there is none. */
    public static void put(Context context, Uri itemUri, Uri tableUri, int appWidgetId, ContentValues values) {
        final ContentResolver resolver = context.getContentResolver();
        // Update first; zero rows changed means the widget has no row yet.
        if (resolver.update(itemUri, values, null, null) <= 0) {
            // The id is added only for the insert, so the new row's _id is the widget id. This
            // also changes the caller's values.
            values.put(BaseColumns._ID, appWidgetId);
            resolver.insert(tableUri, values);
        }
    }
}
