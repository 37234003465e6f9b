package com.pririrex.libs.app_widgets.weather.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.pririrex.libs.app_widgets.weather.R;
import com.pririrex.libs.app_widgets.weather.activities.ActivityAppWidgetSettings;
import com.pririrex.libs.app_widgets.weather.providers.WeatherProvider;
import com.pririrex.libs.app_widgets.weather.providers.WeatherProvider.Weather;
import com.pririrex.libs.app_widgets.weather.services.WeatherAppWidgetItemsUpdaterService;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings.WeatherAppWidgets;
import com.pririrex.libs.commons.utils.CommonSettings;

import bratania.android.simpleprovider.SimpleContract;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import weatherservice.LoopbackWeatherService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseWeatherAppWidgetProviderTest {
    /**
     * Id of Paris in the shipped cities database.
     */
    public static final long PARIS = 2988507;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private LoopbackWeatherService service;

    @Before
    public void setUp() throws Exception {
        CommonSettings.init(app);
        // A local loopback server takes the weather requests; its URL is set before any widget
        // asks for data. tearDown closes it after each test.
        service = LoopbackWeatherService.start();
        LibSettings.AppWidgets.setWeatherServiceUrl(app, service.url());
    }

    @After
    public void tearDown() {
        service.close();
    }

    /** Binds a widget of the provider as the launcher does, with the info its XML declares, showing the city. */
    public static int place(Context context, Class<?> provider, int id, long cityId) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, provider);
        info.initialLayout = R.layout.nw__weather_app_widget__app_widget;
        info.configure = new ComponentName(context, ActivityAppWidgetSettings.class);
        shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(id, info);
        // Each widget stores the id of the city it shows.
        LibSettings.AppWidgets.set(context, id, WeatherAppWidgets.COLUMN_CITY_ID, cityId);
        return id;
    }

    /** The widget's list as its host fills it: the service's factory after a data change. */
    public static RemoteViewsFactory rows(int id) {
        WeatherAppWidgetItemsUpdaterService rowService = Robolectric.setupService(WeatherAppWidgetItemsUpdaterService.class);
        RemoteViewsFactory factory = rowService.onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        factory.onCreate();
        // Runs the same calls a host makes before it reads the rows: onCreate, then
        // onDataSetChanged.
        factory.onDataSetChanged();
        return factory;
    }

    private long lastUpdate(long cityId) {
        Uri uri = SimpleContract.getContentItemUri(app, WeatherProvider.class, Weather.class, cityId);
        try (Cursor c = app.getContentResolver().query(uri, new String[]{Weather.COLUMN_WEATHER_OF_DAY_LAST_UPDATE}, null, null, null)) {
            // -1 when the city has no weather row.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /**
     * Draws the widget as the provider's executor does, on this thread: Robolectric applies the widget's
     * views where they are set, and their list's adapter needs a looper.
     */
    private void draw(int id) {
        new WeatherAppWidgetProvider().newAppWidgetsUpdater(app, new int[]{id}).run();
    }

    /** Waits for the worker without running the main looper, where its redraw would draw off this thread. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Only sleeps between checks, so the main looper is never run here.
            Thread.sleep(10);
        }
    }

    @Test
    public void freshDataIsShownAsItIsStaleDataIsFetchedAndTheRowsListed() throws Exception {
        int id = place(app, WeatherAppWidgetProvider.class, 31, PARIS);
        // Stored now, so the day's weather is fresh and shown without a fetch.
        WeatherProvider.setWeatherOfDay(app, PARIS, "{}");
        draw(id);
        View view = shadowOf(manager).getViewFor(id);
        assertEquals(View.VISIBLE, view.findViewById(R.id.nw__weather_app_widget__list).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.nw__weather_app_widget__progress_bar).getVisibility());
        // Tapping the progress bar opens the settings for this widget.
        view.findViewById(R.id.nw__weather_app_widget__progress_bar).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAppWidgetSettings.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        ContentValues stale = new ContentValues();
        // A timestamp of 0 makes the day's weather stale.
        stale.put(Weather.COLUMN_WEATHER_OF_DAY_LAST_UPDATE, 0);
        app.getContentResolver().update(SimpleContract.getContentItemUri(app, WeatherProvider.class, Weather.class, PARIS), stale, null, null);
        draw(id);
        // Waits for the fetched weather of the day and for the forecast, which was never stored.
        waitFor(() -> lastUpdate(PARIS) > 0 && WeatherProvider.get5dayForecast(app, PARIS) != null);
        // Only the stale data was fetched (the worker runs one fetch after another): the weather and the forecast, once.
        assertEquals(2, service.requestCount());
        // With weather and forecast stored, the list has 4 rows.
        assertEquals(4, rows(id).getCount());
    }
}
