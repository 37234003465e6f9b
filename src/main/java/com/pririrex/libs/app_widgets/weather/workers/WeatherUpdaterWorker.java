package com.pririrex.libs.app_widgets.weather.workers;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pririrex.libs.app_widgets.weather.providers.OpenWeatherMapCitiesProvider;
import com.pririrex.libs.app_widgets.weather.providers.OpenWeatherMapCitiesProvider.City;
import com.pririrex.libs.app_widgets.weather.providers.WeatherProvider;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings.WeatherAppWidgets;
import com.pririrex.libs.commons.utils.IntentUtils;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.wls.CommandReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the current weather and the five-day forecast of each widget's city from the weather service
 * ({@link LibSettings.AppWidgets#getWeatherServiceUrl}), stores them with {@link WeatherProvider} and has
 * the widgets drawn again. While widgets exist it runs again every {@link #UPDATE_INTERVAL}: an alarm of
 * the wls {@link CommandReceiver} has the widgets' provider update them, which fetches stale data and
 * schedules the next run.
 */
public final class WeatherUpdaterWorker {

    /**
     * Thirty minutes between scheduled runs.
     */
    public static final long UPDATE_INTERVAL = 30 * DateUtils.MINUTE_IN_MILLIS;

    private static final String LOG_TAG = "WeatherUpdaterWorker";
    /**
     * In milliseconds. It applies to connecting and to each read separately, so one request can
     * take longer than 15 s in total.
     */
    private static final int TIMEOUT = 15000;
    /**
     * One thread, so fetches run one at a time in order and two calls never write the same city's
     * weather at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private WeatherUpdaterWorker() {
    }

    /** Fetches the weather of the widgets' cities in the background, then has the widgets drawn again. */
    public static void startNow(Context context, Class<? extends AppWidgetProvider> provider, int[] appWidgetIds) {
        // The application context outlives the caller, which the background task may need.
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(() -> {
            // The widgets are redrawn only when at least one city was fetched.
            if (fetch(appContext, appWidgetIds))
                appContext.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, appContext, provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds));
        });
    }

    /** Schedules the next update of the widgets, or stops the updates when there are none. */
    public static void schedule(Context context, Class<? extends AppWidgetProvider> provider, int[] appWidgetIds) {
        // For null or no ids, stop instead. Extras don't count when pending intents are matched,
        // so the null ids still match the scheduled intent.
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            stopAll(context, provider, appWidgetIds);
            return;
        }
        // This schedules a single run. That run's update schedules the next one.
        CommandReceiver.scheduleCommand(context, newUpdateCommand(context, provider, appWidgetIds), provider.getName(),
                System.currentTimeMillis() + UPDATE_INTERVAL, -1);
    }

    /** Cancels the scheduled updates of the provider's widgets. */
    public static void stopAll(Context context, Class<? extends AppWidgetProvider> provider, int[] appWidgetIds) {
        CommandReceiver.cancelScheduleForCommand(context, newUpdateCommand(context, provider, appWidgetIds), provider.getName());
    }

    private static PendingIntent newUpdateCommand(Context context, Class<? extends AppWidgetProvider> provider, int[] appWidgetIds) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one intent per provider, and the new ids
        // replace the old extras.
        return PendingIntent.getBroadcast(context, 0, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds), IntentUtils.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** The city nearest to the device's last known location; null without one or without the permission. */
    public static City findCityNearDevice(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        // false includes disabled sources too. The newest last known fix wins, and it may be old.
        for (String source : manager.getProviders(false)) {
            final Location location = manager.getLastKnownLocation(source);
            if (location != null && (latest == null || location.getTime() > latest.getTime())) latest = location;
        }
        return latest == null ? null : OpenWeatherMapCitiesProvider.findNearestCity(context, latest);
    }

    /** Fetches and stores the weather of each widget's city once; a widget without a city takes the nearest one. */
    private static boolean fetch(Context context, int[] appWidgetIds) {
        final String service = LibSettings.AppWidgets.getWeatherServiceUrl(context);
        if (TextUtils.isEmpty(service)) return false;
        final Set<Long> done = new HashSet<>();
        for (int appWidgetId : appWidgetIds) {
            City city;
            final long cityId = LibSettings.AppWidgets.getCityId(context, appWidgetId);
            // The nearest city is stored, so later runs keep it even if the device moves. Without
            // the permission or any fix, the widget stays at -1 and is skipped.
            if (cityId == -1) {
                city = findCityNearDevice(context);
                if (city != null) LibSettings.AppWidgets.set(context, appWidgetId, WeatherAppWidgets.COLUMN_CITY_ID, city.id);
            } else city = getCity(context, cityId);
            // Widgets sharing a city fetch it once, because add() returns false for a city already
            // done.
            if (city == null || !done.add(city.id)) continue;

            final String query = "?id=" + city.id + "&lat=" + city.latitude + "&lon=" + city.longitude;
            try {
                WeatherProvider.setWeatherOfDay(context, city.id, get(service + "/data/2.5/weather" + query));
                // If this second request fails, the current weather from the first is already
                // stored.
                WeatherProvider.set5dayForecast(context, city.id, get(service + "/data/2.5/forecast/daily" + query + "&cnt=5"));
            } catch (IOException e) {
                Log.w(LOG_TAG, "Fetching the weather of " + city.name + " failed", e);
                // Removing the city means it doesn't count as fetched, and a later widget with the
                // same city tries it again.
                done.remove(city.id);
            }
        }
        return !done.isEmpty();
    }

    private static City getCity(Context context, long cityId) {
        final Cursor cursor = context.getContentResolver().query(SimpleContract.getContentItemUri(context,
                OpenWeatherMapCitiesProvider.class, OpenWeatherMapCitiesProvider.Cities.class, cityId), null, null, null, null);
        // A null cursor or a missing row gives null, and the widget is skipped.
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? OpenWeatherMapCitiesProvider.cursorToCity(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private static String get(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // Any status other than 200 becomes an IOException, which fetch() logs.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                final byte[] buffer = new byte[8192];
                // Read to the end of the stream. The text is decoded only once it is whole, so a
                // UTF-8 character split across buffers stays intact.
                for (int n; (n = in.read(buffer)) >= 0; ) body.write(buffer, 0, n);
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
