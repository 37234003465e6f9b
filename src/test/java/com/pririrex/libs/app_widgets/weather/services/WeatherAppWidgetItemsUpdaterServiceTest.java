package com.pririrex.libs.app_widgets.weather.services;

import static com.pririrex.libs.app_widgets.weather.receivers.BaseWeatherAppWidgetProviderTest.PARIS;
import static com.pririrex.libs.app_widgets.weather.receivers.BaseWeatherAppWidgetProviderTest.place;
import static com.pririrex.libs.app_widgets.weather.receivers.BaseWeatherAppWidgetProviderTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.pririrex.libs.app_widgets.weather.R;
import com.pririrex.libs.app_widgets.weather.providers.WeatherProvider;
import com.pririrex.libs.app_widgets.weather.receivers.WeatherAppWidgetProvider;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings.AppWidgets;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings.AppWidgets.MeasurementSystem;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings.AppWidgets.WindSpeed;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings.WeatherAppWidgets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherAppWidgetItemsUpdaterServiceTest {
    private static final String WEATHER = "{\"weather\":[{\"icon\":\"10d\",\"description\":\"light rain\"}],"
            + "\"main\":{\"temp\":293.15,\"pressure\":1013,\"humidity\":81},\"wind\":{\"speed\":10},"
            + "\"sys\":{\"sunrise\":1700000000,\"sunset\":1700040000}}";
    private static final String FORECAST = "{\"list\":[{\"dt\":1700050000,\"temp\":{\"day\":293.15},\"weather\":[{\"icon\":\"01d\"}]}]}";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The bitmap that the row at {@code position} shows in the image view, as a host shows it. */
    private static Bitmap image(RemoteViewsFactory factory, int position, int imageId) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ImageView view = factory.getViewAt(position).apply(RuntimeEnvironment.getApplication(), parent).findViewById(imageId);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private float textWidth(String text) {
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(Typeface.create("sans-serif", Typeface.NORMAL), Typeface.NORMAL));
        paint.setTextSize(app.getResources().getDimension(R.dimen.nw_commons__font_size_small));
        return paint.measureText(text);
    }

    /** The width of an icon-and-text bitmap of the pressure/humidity/wind row. */
    private int rowWidth(int iconId, String text) {
        int icon = BitmapFactory.decodeResource(app.getResources(), iconId).getWidth();
        return (int) Math.ceil(icon + app.getResources().getDimension(R.dimen.nw_commons__margin_medium) + textWidth(text));
    }

    private static List<Long> layouts(RemoteViewsFactory factory) {
        List<Long> result = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) result.add(factory.getItemId(i));
        return result;
    }

    @Test
    public void eachRowDrawsFromTheStoredWeatherOrShowsNotAvailable() {
        int id = place(app, WeatherAppWidgetProvider.class, 41, PARIS);
        RemoteViewsFactory factory = rows(id);
        assertEquals(rowWidth(R.drawable.nw__weather_app_widget__ic_thermometer_50pct, "N/A"),
                image(factory, 1, R.id.nw__weather_app_widget__image__pressure).getWidth());
        assertEquals(1, image(factory, 2, R.id.nw__weather_app_widget__image__forecast__next_day_1).getWidth());

        WeatherProvider.setWeatherOfDay(app, PARIS, WEATHER);
        WeatherProvider.set5dayForecast(app, PARIS, FORECAST);
        factory.onDataSetChanged();
        assertNotNull(image(factory, 0, R.id.nw__weather_app_widget__image__header));
        assertEquals(rowWidth(R.drawable.nw__weather_app_widget__ic_thermometer_50pct, String.format("%,.0f %s", 1013.0, "hPa")),
                image(factory, 1, R.id.nw__weather_app_widget__image__pressure).getWidth());
        assertEquals(rowWidth(R.drawable.nw__weather_app_widget__ic_humidity, "81%"),
                image(factory, 1, R.id.nw__weather_app_widget__image__humidity).getWidth());
        Bitmap day = image(factory, 2, R.id.nw__weather_app_widget__image__forecast__next_day_1);
        assertEquals((int) Math.ceil(textWidth("20 \u00b0C")), day.getWidth());
        assertEquals(1, image(factory, 2, R.id.nw__weather_app_widget__image__forecast__next_day_2).getWidth());
        Bitmap sun = image(factory, 3, R.id.nw__weather_app_widget__image__sunrise);
        assertTrue(sun.getWidth() > BitmapFactory.decodeResource(app.getResources(), R.drawable.nw__weather_app_widget__ic_sunrise).getWidth() + 20);

        // Another city with no weather yet shows none of this one's.
        AppWidgets.set(app, id, WeatherAppWidgets.COLUMN_CITY_ID, 2643743L);
        factory.onDataSetChanged();
        assertEquals(rowWidth(R.drawable.nw__weather_app_widget__ic_thermometer_50pct, "N/A"),
                image(factory, 1, R.id.nw__weather_app_widget__image__pressure).getWidth());
    }

    @Test
    public void temperaturesAndWindSpeedsAreShownInTheChosenUnits() {
        assertEquals(0, MeasurementSystem.kelvinToCelsius(273.15), 1e-9);
        assertEquals(212, MeasurementSystem.kelvinToFahrenheit(373.15), 1e-9);
        assertEquals(1, MeasurementSystem.metersToMiles(1609.344), 1e-9);

        int id = place(app, WeatherAppWidgetProvider.class, 42, PARIS);
        WeatherProvider.setWeatherOfDay(app, PARIS, WEATHER);
        WeatherProvider.set5dayForecast(app, PARIS, FORECAST);
        AppWidgets.setMeasurementSystem(app, MeasurementSystem.IMPERIAL);
        AppWidgets.setWindSpeed(app, WindSpeed.KILOMETRES_PER_HOUR);
        RemoteViewsFactory factory = rows(id);
        assertEquals((int) Math.ceil(textWidth("68 \u00b0F")), image(factory, 2, R.id.nw__weather_app_widget__image__forecast__next_day_1).getWidth());
        assertEquals(rowWidth(R.drawable.nw__weather_app_widget__ic_wind, "36 km/h"), image(factory, 1, R.id.nw__weather_app_widget__image__wind).getWidth());
        AppWidgets.setWindSpeed(app, WindSpeed.MILES_PER_HOUR);
        factory.onDataSetChanged();
        assertEquals(rowWidth(R.drawable.nw__weather_app_widget__ic_wind, "22 mph"), image(factory, 1, R.id.nw__weather_app_widget__image__wind).getWidth());
        AppWidgets.setWindSpeed(app, WindSpeed.METERS_PER_SECOND);
        factory.onDataSetChanged();
        assertEquals(rowWidth(R.drawable.nw__weather_app_widget__ic_wind, "10 m/s"), image(factory, 1, R.id.nw__weather_app_widget__image__wind).getWidth());
    }

    @Test
    public void rowsKeepTheirOrderAndTheHeaderStandsInForNone() {
        int id = place(app, WeatherAppWidgetProvider.class, 43, PARIS);
        AppWidgets.set(app, id, WeatherAppWidgets.COLUMN_SHOWING_HEADER, false);
        AppWidgets.set(app, id, WeatherAppWidgets.COLUMN_SHOWING_5DAY_FORECAST, false);
        assertEquals(Arrays.asList((long) R.layout.nw__weather_app_widget__app_widget__pressure_humidity_wind,
                (long) R.layout.nw__weather_app_widget__app_widget__sunrise_sunset), layouts(rows(id)));

        AppWidgets.set(app, id, WeatherAppWidgets.COLUMN_SHOWING_PRESSURE_HUMIDITY_WIND, false);
        AppWidgets.set(app, id, WeatherAppWidgets.COLUMN_SHOWING_SUNRISE_SUNSET, false);
        assertEquals(Arrays.asList((long) R.layout.nw__weather_app_widget__app_widget__header), layouts(rows(id)));
    }

    @Test
    public void fontIndexesOutOfRangeTakeTheFirstFont() {
        int id = place(app, WeatherAppWidgetProvider.class, 44, PARIS);
        AppWidgets.set(app, id, WeatherAppWidgets.COLUMN_FONT, 99);
        AppWidgets.set(app, id, WeatherAppWidgets.COLUMN_TEMPERATURE_FONT, -1);
        RemoteViewsFactory factory = rows(id);
        assertNotNull(image(factory, 0, R.id.nw__weather_app_widget__image__header));
        assertEquals(rowWidth(R.drawable.nw__weather_app_widget__ic_thermometer_50pct, "N/A"),
                image(factory, 1, R.id.nw__weather_app_widget__image__pressure).getWidth());
    }
}
