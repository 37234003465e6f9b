package com.pririrex.libs.app_widgets.weather.providers;

import static com.pririrex.libs.app_widgets.digital_clock.receivers.BaseDigitalClockAppWidgetProviderTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.pririrex.libs.app_widgets.weather.providers.WeatherProvider.Weather;

import bratania.android.simpleprovider.SimpleContract;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri table = SimpleContract.getContentUri(app, WeatherProvider.class, Weather.class);

    /**
     * Counts every row, one per city.
     */
    private int count() {
        try (Cursor c = app.getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }

    private long column(long cityId, String column) {
        try (Cursor c = app.getContentResolver().query(item(cityId), new String[]{column}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private Uri item(long cityId) {
        return SimpleContract.getContentItemUri(app, WeatherProvider.class, Weather.class, cityId);
    }

    @Test
    public void setGetUpdateOrInsertAndPurge() {
        // Nothing has been stored for city 7 yet.
        assertNull(WeatherProvider.getWeatherOfDay(app, 7));
        WeatherProvider.setWeatherOfDay(app, 7, "day");
        WeatherProvider.set5dayForecast(app, 7, "five");
        // Setting again updates the city's one row instead of adding one, so the count stays 1.
        WeatherProvider.setWeatherOfDay(app, 7, "day2");
        assertEquals("day2", WeatherProvider.getWeatherOfDay(app, 7));
        assertEquals("five", WeatherProvider.get5dayForecast(app, 7));
        assertEquals(1, count());

        // Outdated is data of which both parts are older than the expiration time.
        long old = System.currentTimeMillis() - WeatherProvider.WEATHER_DATA_EXPIRATION_TIME - 1000;
        WeatherProvider.setWeatherOfDay(app, 8, "old");
        WeatherProvider.set5dayForecast(app, 8, "old");
        ContentValues values = new ContentValues();
        values.put(Weather.COLUMN_WEATHER_OF_DAY_LAST_UPDATE, old);
        values.put(Weather.COLUMN_5_DAY_FORECAST_LAST_UPDATE, old);
        app.getContentResolver().update(item(8), values, null, null);
        // For city 9, only the day's weather is made old, while its forecast is set now, so the
        // row is kept.
        WeatherProvider.setWeatherOfDay(app, 9, "half");
        app.getContentResolver().update(item(9), values, null, null);
        WeatherProvider.set5dayForecast(app, 9, "fresh");
        assertEquals(3, count());

        // The purge runs off this thread, so the test waits for the count to drop.
        WeatherProvider.deleteOutdatedWeatherData(app);
        await(() -> count() == 2);
        assertNull(WeatherProvider.getWeatherOfDay(app, 8));
        assertEquals("half", WeatherProvider.getWeatherOfDay(app, 9));
    }

    /** Writes a version's database with one city's weather, both parts updated now. */
    private void oldDatabase(int version) {
        // Uses the file name the provider opens, so its first access finds this database and
        // upgrades it from the version set below.
        File file = app.getDatabasePath(new WeatherProvider().getDatabaseFileName());
        file.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("CREATE TABLE weather (_id INTEGER PRIMARY KEY, weather_of_day_last_update INTEGER,"
                    + " five_day_forecast_last_update INTEGER, weather_of_day TEXT, five_day_forecast TEXT)");
            db.execSQL("INSERT INTO weather VALUES (5, ?, ?, 'day', 'five')", new Object[]{System.currentTimeMillis(), System.currentTimeMillis()});
            db.setVersion(version);
        }
    }

    @Test
    public void upgradeFromVersion1ClearsTheForecastThenAsFromVersion2() {
        oldDatabase(1);
        // This first read opens the database and runs the upgrade.
        assertNull(WeatherProvider.getWeatherOfDay(app, 5));
        // The upgrade resets both timestamps to 0.
        assertEquals(0, column(5, Weather.COLUMN_WEATHER_OF_DAY_LAST_UPDATE));
        assertNull(WeatherProvider.get5dayForecast(app, 5));
        assertEquals(0, column(5, Weather.COLUMN_5_DAY_FORECAST_LAST_UPDATE));
    }

    @Test
    public void upgradeFromVersion2ClearsBoth() {
        oldDatabase(2);
        assertNull(WeatherProvider.getWeatherOfDay(app, 5));
        assertNull(WeatherProvider.get5dayForecast(app, 5));
        assertEquals(0, column(5, Weather.COLUMN_WEATHER_OF_DAY_LAST_UPDATE));
        assertEquals(0, column(5, Weather.COLUMN_5_DAY_FORECAST_LAST_UPDATE));
    }
}
