package com.pririrex.libs.app_widgets.weather.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import activities.AppWidgetSettingsBase;

import com.pririrex.libs.app_widgets.weather.R;
import com.pririrex.libs.app_widgets.weather.providers.OpenWeatherMapCitiesProvider;
import com.pririrex.libs.app_widgets.weather.providers.OpenWeatherMapCitiesProvider.Cities;
import com.pririrex.libs.app_widgets.weather.providers.OpenWeatherMapCitiesProvider.City;
import com.pririrex.libs.app_widgets.weather.utils.AppWidgetTheme;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings.AppWidgets;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings.WeatherAppWidgets;
import com.pririrex.libs.app_widgets.weather.workers.WeatherUpdaterWorker;
import com.pririrex.libs.commons.utils.CommonSettings;

import fragments.AppWidgetSettingsControls;

import bratania.android.simpleprovider.SimpleContract;

import java.util.List;

/** The settings screen of one weather widget. */
public class ActivityAppWidgetSettings extends AppWidgetSettingsBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, which reads the fragment class from the intent.
        assignIntentBuilder().setFragment(SettingsFragment.class, null);
        super.onCreate(savedInstanceState);
    }

    /** Edits the settings of the screen's widget; the widget is drawn again after each change. */
    public static class SettingsFragment extends AppWidgetSettingsControls {

        /** By {@code R.array.nw__weather_app_widget__icon_colors} after "Theme". */
        private static final int[] ICON_COLORS = {Color.WHITE, 0xFFFFC107, 0xFF03A9F4, 0xFF212121};


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The widget id comes from the hosting settings screen.
            mAppWidgetId = ((AppWidgetSettingsBase) requireActivity()).getAppWidgetId();
            mView = inflater.inflate(R.layout.nw__weather_app_widget__settings, container, false);
            mView.findViewById(R.id.nw__weather_app_widget_settings__find).setOnClickListener(v -> {
                // The name is trimmed. An empty name skips the query and shows "not found".
                final String name = ((EditText) mView.findViewById(R.id.nw__weather_app_widget_settings__city_name)).getText().toString().trim();
                setCity(name.isEmpty() ? null : findCity(requireContext(), name));
            });
            mView.findViewById(R.id.nw__weather_app_widget_settings__nearest).setOnClickListener(v -> {
                // Coarse location is needed to find the nearest city. Without it, the permission
                // is asked with request code 0, and the answer arrives in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) setCity(WeatherUpdaterWorker.findCityNearDevice(requireContext()));
                else requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            });
            bind();
            return mView;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only one permission is asked, so the first result decides. A denial leaves the city
            // as it was.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                setCity(WeatherUpdaterWorker.findCityNearDevice(requireContext()));
        }

        /** The first city whose name starts so, or null. */
        static City findCity(Context context, String name) {
            // The name is a bound prefix for LIKE. The order is by name, so the first match is the
            // alphabetically first. The name's own % and _ act as wildcards.
            final Cursor cursor = context.getContentResolver().query(SimpleContract.getContentUri(context,
                    OpenWeatherMapCitiesProvider.class, Cities.class), null, Cities.COLUMN_NAME + " LIKE ?",
                    new String[]{name + "%"}, Cities.COLUMN_NAME);
            if (cursor == null) return null;
            try {
                // finally closes the cursor even if the conversion throws.
                return cursor.moveToFirst() ? OpenWeatherMapCitiesProvider.cursorToCity(cursor) : null;
            } finally {
                cursor.close();
            }
        }

        private void setCity(City city) {
            // Not found only changes the label; the stored city stays.
            if (city == null) ((TextView) mView.findViewById(R.id.nw__weather_app_widget_settings__city))
                    .setText(R.string.nw__weather_app_widget_settings__city_not_found);
            else set(WeatherAppWidgets.COLUMN_CITY_ID, city.id);
        }

        @Override
        protected void store(Context context, int appWidgetId, String column, Object value) {
            AppWidgets.set(context, appWidgetId, column, value);
        }

        @Override
        protected void bind() {
            final Context context = requireContext();
            final int id = mAppWidgetId;

            // An id with no matching row, as with no city set, reads as the nearest city.
            final long cityId = AppWidgets.getCityId(context, id);
            final Cursor cursor = context.getContentResolver().query(SimpleContract.getContentItemUri(context,
                    OpenWeatherMapCitiesProvider.class, Cities.class, cityId), null, null, null, null);
            City city = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) city = OpenWeatherMapCitiesProvider.cursorToCity(cursor);
                cursor.close();
            }
            ((TextView) mView.findViewById(R.id.nw__weather_app_widget_settings__city)).setText(city == null
                    ? getString(R.string.nw__weather_app_widget_settings__city_nearest) : city.name + ", " + city.country);

            toggle(R.id.nw__weather_app_widget_settings__header, AppWidgets.isShowingHeader(context, id), WeatherAppWidgets.COLUMN_SHOWING_HEADER);
            toggle(R.id.nw__weather_app_widget_settings__pressure_humidity_wind, AppWidgets.isShowingPressureHumidityWind(context, id),
                    WeatherAppWidgets.COLUMN_SHOWING_PRESSURE_HUMIDITY_WIND);
            toggle(R.id.nw__weather_app_widget_settings__forecast, AppWidgets.isShowing5dayForecast(context, id),
                    WeatherAppWidgets.COLUMN_SHOWING_5DAY_FORECAST);
            toggle(R.id.nw__weather_app_widget_settings__sunrise_sunset, AppWidgets.isShowingSunriseSunset(context, id),
                    WeatherAppWidgets.COLUMN_SHOWING_SUNRISE_SUNSET);
            // Default false.
            toggle(R.id.nw__weather_app_widget_settings__text_shadow, AppWidgets.isShowingTextShadow(context, id, false),
                    WeatherAppWidgets.COLUMN_TEXT_SHADOW);
            toggle(R.id.nw__weather_app_widget_settings__background, AppWidgets.isShowingBackground(context, id),
                    WeatherAppWidgets.COLUMN_BACKGROUND);
            toggle(R.id.nw__weather_app_widget_settings__open_settings_on_tap, AppWidgets.getOpenSettingsOnTap(context, id),
                    WeatherAppWidgets.COLUMN_OPEN_SETTINGS_ON_TAP);

            final SeekBar transparency = mView.findViewById(R.id.nw__weather_app_widget_settings__background_transparency);
            transparency.setOnSeekBarChangeListener(null);
            // The seek bar shows percent of the 0..1 transparency, e.g. 0.35 as 35.
            transparency.setProgress(Math.round(AppWidgets.getBackgroundTransparency(context, id) * 100));
            transparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    set(WeatherAppWidgets.COLUMN_BACKGROUND_TRANSPARENCY, seekBar.getProgress() / 100f);
                }
            });

            // indexOf compares references, so a theme that is not one of these instances selects
            // the first entry.
            final AppWidgetTheme[] themes = AppWidgetTheme.getThemes(CommonSettings.isAppWidgetAlternate(id));
            final String[] names = new String[themes.length];
            for (int i = 0; i < themes.length; i++) names[i] = getString(themes[i].name);
            final AppWidgetTheme theme = AppWidgets.getTheme(context, id);
            spinner(R.id.nw__weather_app_widget_settings__theme, names, indexOf(themes, theme), i -> set(WeatherAppWidgets.COLUMN_THEME, i));

            final AppWidgetTheme.ThemeData data = theme.parseThemeData(context);
            // Font lists differ per theme, so a saved index outside the list, e.g. 4 of 3 fonts or
            // -1, shows as 0.
            spinner(R.id.nw__weather_app_widget_settings__temperature_font, fontNames(data.temperatureFonts),
                    inRange(AppWidgets.getTemperatureFontIndex(context, id, data.defaultTemperatureFontIndex), data.temperatureFonts.size()),
                    i -> set(WeatherAppWidgets.COLUMN_TEMPERATURE_FONT, i));
            spinner(R.id.nw__weather_app_widget_settings__font, fontNames(data.fonts),
                    inRange(AppWidgets.getNormalFontIndex(context, id, data.defaultFontIndex), data.fonts.size()),
                    i -> set(WeatherAppWidgets.COLUMN_FONT, i));

            final Spinner iconColor = mView.findViewById(R.id.nw__weather_app_widget_settings__icon_color);
            // A theme that keeps its own icon colour disables the spinner and leaves it at 0.
            iconColor.setEnabled(data.supportChangingIconFilterColor);
            int colorIndex = 0;
            for (int i = 0; i < ICON_COLORS.length; i++)
                if (data.supportChangingIconFilterColor && ICON_COLORS[i] == AppWidgets.getWeatherIconFilterColor(context, id, 1)) colorIndex = i + 1;
            spinner(R.id.nw__weather_app_widget_settings__icon_color, getResources().getStringArray(R.array.nw__weather_app_widget__icon_colors),
                    colorIndex, i -> set(WeatherAppWidgets.COLUMN_ICON_COLOR, i == 0 ? null : ICON_COLORS[i - 1]));

            spinner(R.id.nw__weather_app_widget_settings__measurement_system,
                    getResources().getStringArray(R.array.nw__weather_app_widget__measurement_systems),
                    AppWidgets.getMeasurementSystem(context).ordinal(),
                    i -> change(() -> AppWidgets.setMeasurementSystem(context, AppWidgets.MeasurementSystem.values()[i])));
            spinner(R.id.nw__weather_app_widget_settings__wind_speed, getResources().getStringArray(R.array.nw__weather_app_widget__wind_speeds),
                    AppWidgets.getWindSpeed(context).ordinal(),
                    i -> change(() -> AppWidgets.setWindSpeed(context, AppWidgets.WindSpeed.values()[i])));
        }

        private static String[] fontNames(List<AppWidgetTheme.Font> fonts) {
            final String[] names = new String[fonts.size()];
            for (int i = 0; i < names.length; i++) names[i] = fonts.get(i).displayName;
            return names;
        }

        private static int inRange(int index, int count) {
            // For example, index 4 with count 3 gives 0, and -1 gives 0.
            return index < 0 || index >= count ? 0 : index;
        }

        private static int indexOf(Object[] values, Object value) {
            for (int i = 0; i < values.length; i++) if (values[i] == value) return i;
            // No match selects the first entry.
            return 0;
        }
    }
}
