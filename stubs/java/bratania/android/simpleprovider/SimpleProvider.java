// Stand-in for bratania's simpleprovider library (not served by any registry): a SQLite content provider.
package bratania.android.simpleprovider;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A content provider over one SQLite database. Its tables are the {@link Table} interfaces nested in the
 * provider class, their columns the {@link Column} constants, each with an {@code _id} integer key. URIs are
 * {@code content://authority/table} and {@code content://authority/table/_id}.
 */
public abstract class SimpleProvider extends ContentProvider {

    private SQLiteOpenHelper mHelper;

    /** The authority that the manifest declares for the provider class. */
    public static String getAuthorities(Context context, Class<? extends SimpleProvider> clazz) {
        try {
            return context.getPackageManager().getProviderInfo(new ComponentName(context, clazz), 0).authority;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("Provider not declared: " + clazz.getName(), e);
        }
    }

    protected abstract String getDatabaseFileName();

    protected int getDatabaseVersion() {
        return 1;
    }

    /** Called once before the database is first opened. */
    protected void onPrepareDatabase() {
    }

    /** Creates the tables that do not exist yet. */
    protected void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase getDatabase() {
        if (mHelper == null) {
            onPrepareDatabase();
            mHelper = new SQLiteOpenHelper(getContext(), getDatabaseFileName(), null, getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    onDatabaseUpgrade(db, oldVersion, newVersion);
                }
            };
        }
        return mHelper.getWritableDatabase();
    }

    private void createTables(SQLiteDatabase db) {
        for (Class<?> table : getClass().getClasses()) {
            final Table annotation = table.getAnnotation(Table.class);
            if (annotation == null) continue;
            final StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(annotation.value())
                    .append(" (_id INTEGER PRIMARY KEY");
            for (Field field : table.getFields()) {
                final Column column = field.getAnnotation(Column.class);
                if (column == null) continue;
                try {
                    sql.append(", ").append(field.get(null)).append(' ').append(column.type());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    /** The selection of a URI: an item URI adds {@code _id = ?} with the id as its first argument. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        final List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) return selectionArgs;
        final int count = selectionArgs == null ? 0 : selectionArgs.length;
        final String[] args = new String[count + 1];
        args[0] = segments.get(1);
        if (count > 0) System.arraycopy(selectionArgs, 0, args, 1, count);
        return args;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Cursor cursor = getDatabase().query(uri.getPathSegments().get(0), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final long id = getDatabase().insert(uri.getPathSegments().get(0), null, values);
        if (id < 0) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int count = getDatabase().update(uri.getPathSegments().get(0), values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int count = getDatabase().delete(uri.getPathSegments().get(0), where(uri, selection),
                whereArgs(uri, selectionArgs));
        if (count > 0) notifyChange(uri);
        return count;
    }
}
