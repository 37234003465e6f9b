package com.pririrex.libs.app_widgets.weather.activities;

import static com.pririrex.libs.app_widgets.digital_clock.receivers.BaseDigitalClockAppWidgetProviderTest.drainDrawings;
import static com.pririrex.libs.app_widgets.weather.receivers.BaseWeatherAppWidgetProviderTest.PARIS;
import static com.pririrex.libs.app_widgets.weather.receivers.BaseWeatherAppWidgetProviderTest.place;
import static com.pririrex.libs.app_widgets.weather.receivers.BaseWeatherAppWidgetProviderTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pririrex.libs.app_widgets.weather.R;
import com.pririrex.libs.app_widgets.weather.receivers.WeatherAppWidgetProvider;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings.AppWidgets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityAppWidgetSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theSettingsScreenChangesWhatTheWidgetShows() {
        // Placed with city id -1; the search below chooses the city.
        int id = place(app, WeatherAppWidgetProvider.class, 61, -1);
        Activity activity = Robolectric.buildActivity(ActivityAppWidgetSettings.class,
                ActivityAppWidgetSettings.newIntentToUpdateAppWidget(app, id)).setup().get();
        // The result is OK right after setup, before any change. A launcher removes a widget whose
        // configuration ends without RESULT_OK and its id.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        TextView city = activity.findViewById(R.id.nw__weather_app_widget_settings__city);

        ((EditText) activity.findViewById(R.id.nw__weather_app_widget_settings__city_name)).setText("Atlantis");
        activity.findViewById(R.id.nw__weather_app_widget_settings__find).performClick();
        assertEquals(activity.getString(R.string.nw__weather_app_widget_settings__city_not_found), city.getText().toString());
        ((EditText) activity.findViewById(R.id.nw__weather_app_widget_settings__city_name)).setText("par");
        activity.findViewById(R.id.nw__weather_app_widget_settings__find).performClick();
        assertEquals(PARIS, AppWidgets.getCityId(app, id));
        assertEquals("Paris, FR", city.getText().toString());

        activity.findViewById(R.id.nw__weather_app_widget_settings__header).performClick();
        assertFalse(AppWidgets.isShowingHeader(app, id));
        // With the header hidden, the widget's list has 3 rows.
        assertEquals(3, rows(id).getCount());

        ((Spinner) activity.findViewById(R.id.nw__weather_app_widget_settings__measurement_system)).setSelection(1);
        // The spinner reports its selection through the main looper, so it must run before the
        // setting is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppWidgets.MeasurementSystem.IMPERIAL, AppWidgets.getMeasurementSystem(app));
        drainDrawings(app);  // the redraws that the changes asked for end with this test
    }
}
