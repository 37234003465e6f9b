package com.pririrex.libs.app_widgets.weather.providers;

import com.pririrex.libs.commons.services.CPOExecutor;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.format.DateUtils;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseTable;
import bratania.android.simpleprovider.utils.Strings;
import bratania.android.underdogs.NonNull;

import java.util.ArrayList;

/**
 * A provider to manage weather data.
 */
public class WeatherProvider extends SimpleProvider {

    /**
     * Definition of {@code weather} table.
     *
     */
    @Table(WeatherProvider.Weather.TABLE_NAME)
    public interface Weather extends BaseTable {
        /** Table's name. */
        String TABLE_NAME = "weather";
        /** Column: {@value}. */
        @Column(type = Column.Type.INTEGER)
        String COLUMN_WEATHER_OF_DAY_LAST_UPDATE = "weather_of_day_last_update";
        /** Column: {@value}. */
        @Column(type = Column.Type.INTEGER)
        String COLUMN_5_DAY_FORECAST_LAST_UPDATE = "five_day_forecast_last_update";
        /** Column: {@value}. */
        @Column(type = Column.Type.TEXT)
        String COLUMN_WEATHER_OF_DAY = "weather_of_day";
        /** Column: {@value}. */
        @Column(type = Column.Type.TEXT)
        String COLUMN_5_DAY_FORECAST = "five_day_forecast";
    }

    /** The weather data will expire in {@value} milliseconds. */
    public static final long WEATHER_DATA_EXPIRATION_TIME = DateUtils.WEEK_IN_MILLIS;

    /**
     * Gets the five-day forecast content of a city
     *
     * @param context    the context to query
     * @param openWeatherMapCityId the city's ID
     * @return it could be {@code null}
     */
    public static String get5dayForecast(Context context, long openWeatherMapCityId) {
        return getWeather(context, openWeatherMapCityId, Weather.COLUMN_5_DAY_FORECAST);
    }

    /** Gets the weather-of-day content of a city. */
    public static String getWeatherOfDay(Context context, long openWeatherMapCityId) {
        return getWeather(context, openWeatherMapCityId, Weather.COLUMN_WEATHER_OF_DAY);
    }

    /** Updates or inserts 5-day forecast content for a city. */
    public static void set5dayForecast(Context context, long openWeatherMapCityId, CharSequence content) {
        final ContentValues valuesToUpdate = new ContentValues();
        // content must not be null; toString() is called on it before any provider access.
        valuesToUpdate.put(Weather.COLUMN_5_DAY_FORECAST, content.toString());
        valuesToUpdate.put(Weather.COLUMN_5_DAY_FORECAST_LAST_UPDATE, System.currentTimeMillis());

        final Uri uri = SimpleContract.getContentUri(context, WeatherProvider.class, Weather.class);
        final Uri uriOfCity = SimpleContract.getContentItemUri(context, WeatherProvider.class, Weather.class, openWeatherMapCityId);
        final ContentResolver cr = context.getContentResolver();

        // The city ID doubles as the row's _id, so the item URI addresses the city's row directly;
        // an update count of zero means no row exists yet.
        if (cr.update(uriOfCity, valuesToUpdate, null, null) <= 0) {
            // The ID is added only for the insert, because the update path already selects the row
            // by its URI.
            valuesToUpdate.put(Weather._ID, openWeatherMapCityId);
            cr.insert(uri, valuesToUpdate);
        }
    }

    /** Updates or inserts weather-of-day content for a city. */
    public static void setWeatherOfDay(Context context, long openWeatherMapCityId, CharSequence content) {
        final ContentValues valuesToUpdate = new ContentValues();
        valuesToUpdate.put(Weather.COLUMN_WEATHER_OF_DAY, content.toString());
        valuesToUpdate.put(Weather.COLUMN_WEATHER_OF_DAY_LAST_UPDATE, System.currentTimeMillis());

        final Uri uri = SimpleContract.getContentUri(context, WeatherProvider.class, Weather.class);
        final Uri uriOfCity = SimpleContract.getContentItemUri(context, WeatherProvider.class, Weather.class, openWeatherMapCityId);
        final ContentResolver cr = context.getContentResolver();

        if (cr.update(uriOfCity, valuesToUpdate, null, null) <= 0) {
            valuesToUpdate.put(Weather._ID, openWeatherMapCityId);
            cr.insert(uri, valuesToUpdate);
        }
    }

    /**
     * Deletes outdated weather data.
     * <p>
     * Please make sure you don't call it too often as it calls to the {@link android.content.ContentProvider}.
     * </p>
     *
     * @param context context to get content resolver
     */
    public static void deleteOutdatedWeatherData(Context context) {
        // Rows are compared against this cutoff in milliseconds: with a one-week lifetime of
        // 604,800,000 ms, anything last updated before now minus that value counts as expired.
        final long expiredDateTime = System.currentTimeMillis() - WEATHER_DATA_EXPIRATION_TIME;
        final Uri uri = SimpleContract.getContentUri(context, WeatherProvider.class, Weather.class);
        final ArrayList<ContentProviderOperation> cpos = new ArrayList<>();

        /**
         * If data of all fields is expired, it should be deleted.
         */
        cpos.add(ContentProviderOperation.newDelete(uri)
                .withSelection(Strings.join(
                    Weather.COLUMN_WEATHER_OF_DAY_LAST_UPDATE, '<', expiredDateTime,
                    "AND",
                    Weather.COLUMN_5_DAY_FORECAST_LAST_UPDATE, '<', expiredDateTime), null)
                .build());

        // The delete is run through the batch helper against the weather table's authority rather
        // than called directly on the resolver.
        new CPOExecutor.Builder(context).authority(uri.getAuthority()).addOperations(cpos).schedule();
    }

    // ///////////////////////////////////
    // Private methods
    // ///////////////////////////////////

    private static String getWeather(Context context, long openWeatherMapCityId, String column) {
        // Only the two content columns are accepted, so callers cannot read a timestamp column or
        // any other column by name through this method.
        if (!Weather.COLUMN_5_DAY_FORECAST.equals(column) && !Weather.COLUMN_WEATHER_OF_DAY.equals(column))
            throw new IllegalArgumentException("Invalid column: " + column);
        final Uri uriOfCity = SimpleContract.getContentItemUri(context, WeatherProvider.class, Weather.class, openWeatherMapCityId);
        final Cursor cursor = context.getContentResolver().query(uriOfCity, new String[] { column }, null, null, null);
        if (cursor != null) try {
            // An empty cursor, meaning the city has no row, falls through to return null, as does
            // a null cursor.
            if (cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndex(column));
        } finally {
            // The cursor is closed on every path, including the early return from inside the try
            // block.
            cursor.close();
        }
        return null;
    }

    // ///////////////////////////////////
    // Override methods from SimpleProvider
    // ///////////////////////////////////

    @NonNull
    @Override
    public String getDatabaseFileName() {
        return "weather-app-widget.weather.3de48709-aa4a-4b07-8f7f-f3a76b854a66";
    }

    @Override
    public int getDatabaseVersion() {
        // Raising this number makes onDatabaseUpgrade run on existing installs; any new version
        // needs its own case below.
        return 3;
    }

    @Override
    public void onDatabaseUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDatabaseUpgrade(db, oldVersion, newVersion);
        // Upgrades are keyed on the old version, and each case falls through to the next: a jump
        // from 1 to 3 runs the case 1 work, then the case 2 work.
        switch (oldVersion) {
            case 1:
                if (newVersion != 2 && newVersion != 3)
                    break;
                //Clear some old cached data to force fetching a new one.
                db.execSQL(Strings.join(
                        "UPDATE", "weather",
                        "SET", "five_day_forecast", '=', "null"
                ));
                // Zeroing the timestamp makes the forecast look older than any expiry or freshness
                // check, so it is fetched again.
                db.execSQL(Strings.join(
                        "UPDATE", "weather",
                        "SET", "five_day_forecast_last_update", '=', '0'
                ));

            case 2:
                if (newVersion != 3)
                    break;

                //Clear some old cached data to force fetching a new one.
                db.execSQL(Strings.join(
                        "UPDATE", "weather",
                        "SET", "weather_of_day", '=', "null"
                ));
                // From version 2 both cached contents and both timestamps are reset, so every city
                // row reloads fully.
                db.execSQL(Strings.join(
                        "UPDATE", "weather",
                        "SET", "weather_of_day_last_update", '=', '0'
                ));
                db.execSQL(Strings.join(
                        "UPDATE", "weather",
                        "SET", "five_day_forecast", '=', "null"
                ));
                db.execSQL(Strings.join(
                        "UPDATE", "weather",
                        "SET", "five_day_forecast_last_update", '=', '0'
                ));
                break;
        }
    }
}
