package com.pririrex.libs.app_widgets.weather.workers;

import static com.pririrex.libs.app_widgets.weather.receivers.BaseWeatherAppWidgetProviderTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.pririrex.libs.app_widgets.weather.providers.WeatherProvider;
import com.pririrex.libs.app_widgets.weather.receivers.WeatherAppWidgetProvider;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings.WeatherAppWidgets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import weatherservice.LoopbackWeatherService;

@RunWith(RobolectricTestRunner.class)
public class WeatherUpdaterWorkerTest {
    private static final long TOKYO = 1850147, BERLIN = 2950159;
    private final Application app = RuntimeEnvironment.getApplication();
    private LoopbackWeatherService service;

    @Before
    public void setUp() throws Exception {
        service = LoopbackWeatherService.start();
        LibSettings.AppWidgets.setWeatherServiceUrl(app, service.url());
    }

    @After
    public void tearDown() {
        service.close();
    }

    /** The worker's request to redraw, as sent. */
    private Intent redraw() {
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) return intent;
        return null;
    }

    @Test
    public void theWorkerStoresWhatTheServiceAnswersAndTheWidgetRedraws() throws Exception {
        int id = 51;
        LibSettings.AppWidgets.set(app, id, WeatherAppWidgets.COLUMN_CITY_ID, TOKYO);
        WeatherUpdaterWorker.startNow(app, WeatherAppWidgetProvider.class, new int[]{id});
        waitFor(() -> redraw() != null);
        JSONObject weather = new JSONObject(WeatherProvider.getWeatherOfDay(app, TOKYO));
        assertEquals(TOKYO, weather.getLong("id"));
        assertEquals(303.15 - 35.6895 * 0.5, weather.getJSONObject("main").getDouble("temp"), 1e-3);
        assertEquals(5, new JSONObject(WeatherProvider.get5dayForecast(app, TOKYO)).getJSONArray("list").length());
        assertEquals(WeatherAppWidgetProvider.class.getName(), redraw().getComponent().getClassName());
        assertArrayEquals(new int[]{id}, redraw().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void aWidgetWithoutACityTakesTheOneNearestToTheDevice() throws Exception {
        int id = 52;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.4);
        here.setLongitude(13.2);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        WeatherUpdaterWorker.startNow(app, WeatherAppWidgetProvider.class, new int[]{id});
        waitFor(() -> redraw() != null);
        assertEquals(BERLIN, LibSettings.AppWidgets.getCityId(app, id));
        assertTrue(WeatherProvider.getWeatherOfDay(app, BERLIN).contains("\"id\":" + BERLIN));
    }

    @Test
    public void updatesAreScheduledWhileWidgetsExist() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        long now = System.currentTimeMillis();
        WeatherUpdaterWorker.schedule(app, WeatherAppWidgetProvider.class, new int[]{53});
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(alarms.getScheduledAlarms().get(0).getTriggerAtMs() >= now + WeatherUpdaterWorker.UPDATE_INTERVAL);
        WeatherUpdaterWorker.stopAll(app, WeatherAppWidgetProvider.class, new int[]{53});
        assertNull(alarms.peekNextScheduledAlarm());

        WeatherUpdaterWorker.schedule(app, WeatherAppWidgetProvider.class, new int[]{53});
        WeatherUpdaterWorker.schedule(app, WeatherAppWidgetProvider.class, new int[0]);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
