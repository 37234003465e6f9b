// Stand-in for bratania's simpleprovider library (not served by any registry): content URIs of the tables.
package bratania.android.simpleprovider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import bratania.android.simpleprovider.annotation.Table;

/** URIs of a {@link SimpleProvider}'s tables: {@code content://authority/table} and {@code .../table/_id}. */
public final class SimpleContract {

    private SimpleContract() {
    }

    public static Uri getContentUri(Context context, Class<? extends SimpleProvider> provider, Class<?> table) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(SimpleProvider.getAuthorities(context, provider))
                .appendPath(table.getAnnotation(Table.class).value()).build();
    }

    public static Uri getContentItemUri(Context context, Class<? extends SimpleProvider> provider, Class<?> table, long id) {
        return ContentUris.withAppendedId(getContentUri(context, provider, table), id);
    }
}
