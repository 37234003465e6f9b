package com.pririrex.libs.app_widgets.weather.utils;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pririrex.libs.commons.utils.CommonSettings;
import com.pririrex.libs.commons.utils.WidgetRows;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseTable;

/**
 * Settings of the weather widgets: each widget's own settings in this provider's table (one row a widget,
 * its {@code _id} the widget id), and in preferences the measurement system, wind speed unit and weather
 * service address of all widgets.
 */
public class LibSettings extends SimpleProvider {

    /** Per-widget settings; a missing row or value takes its default. */
    @Table("weather_app_widgets")
    public interface WeatherAppWidgets extends BaseTable {
        /** The city's id in the cities database; -1 (the default) is the city nearest to the device. */
        @Column(type = Column.Type.INTEGER)
        String COLUMN_CITY_ID = "city_id";
        /**
         * The booleans are stored as 0 or 1 by set(), and any non-zero value reads as true.
         */
        @Column(type = Column.Type.INTEGER)
        String COLUMN_SHOWING_HEADER = "showing_header";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_SHOWING_PRESSURE_HUMIDITY_WIND = "showing_pressure_humidity_wind";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_SHOWING_5DAY_FORECAST = "showing_5day_forecast";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_SHOWING_SUNRISE_SUNSET = "showing_sunrise_sunset";
        /** An index into {@link AppWidgetTheme#getThemes(boolean)}. */
        @Column(type = Column.Type.INTEGER)
        String COLUMN_THEME = "theme";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_TEXT_SHADOW = "text_shadow";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_BACKGROUND = "background";
        /** The background's opacity, 0 to 1. */
        @Column(type = Column.Type.REAL)
        String COLUMN_BACKGROUND_TRANSPARENCY = "background_transparency";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_TEMPERATURE_FONT = "temperature_font";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_FONT = "font";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_ICON_COLOR = "icon_color";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_OPEN_SETTINGS_ON_TAP = "open_settings_on_tap";
    }

    @Override
    protected String getDatabaseFileName() {
        return "weather-app-widget.settings";
    }

    public static class AppWidgets {

        /**
         * These names are the stored keys. Renaming one makes existing choices fall back to their
         * defaults.
         */
        private static final String PREFS_NAME = "nw__weather_app_widget__settings";
        private static final String KEY_MEASUREMENT_SYSTEM = "measurement_system";
        private static final String KEY_WIND_SPEED = "wind_speed";
        private static final String KEY_WEATHER_SERVICE_URL = "weather_service_url";

        /** Units of temperatures and lengths; the weather service gives kelvins and metres. */
        public enum MeasurementSystem {
            /**
             * Constants are stored by name(), so renaming one makes valueOf throw
             * IllegalArgumentException for a value already saved.
             */
            METRIC, IMPERIAL;

            public static double kelvinToCelsius(double kelvin) {
                // For example, 293.15 K is 20 °C, which is 68 °F.
                return kelvin - 273.15;
            }

            public static double kelvinToFahrenheit(double kelvin) {
                return kelvinToCelsius(kelvin) * 9 / 5 + 32;
            }

            public static double metersToMiles(double meters) {
                // The international mile. For example, 10000 m is about 6.21 miles.
                return meters / 1609.344;
            }
        }

        /** Units of wind speed; the weather service gives metres per second. */
        public enum WindSpeed {
            /**
             * Stored by name() as MeasurementSystem is, so the constant names must not change.
             */
            METERS_PER_SECOND("m/s"), KILOMETRES_PER_HOUR("km/h"), MILES_PER_HOUR("mph");

            public final String displayUnit;

            WindSpeed(String displayUnit) {
                this.displayUnit = displayUnit;
            }
        }

        private static Uri getUri(Context context, int appWidgetId) {
            return SimpleContract.getContentItemUri(context, LibSettings.class, WeatherAppWidgets.class, appWidgetId);
        }

        private static String get(Context context, int appWidgetId, String column) {
            return WidgetRows.get(context, getUri(context, appWidgetId), column);
        }

        private static long getLong(Context context, int appWidgetId, String column, long defaultValue) {
            final String value = get(context, appWidgetId, column);
            // A stored value that is not a whole number throws NumberFormatException here. That is
            // why the REAL transparency column is read with Float.parseFloat instead.
            return value == null ? defaultValue : Long.parseLong(value);
        }

        private static int getInt(Context context, int appWidgetId, String column, int defaultValue) {
            // Narrowing back to int keeps colours intact. For example, 0xFF212121 is stored as the
            // long -14606047 and casts back to the same int.
            return (int) getLong(context, appWidgetId, column, defaultValue);
        }

        private static boolean getBoolean(Context context, int appWidgetId, String column, boolean defaultValue) {
            return getLong(context, appWidgetId, column, defaultValue ? 1 : 0) != 0;
        }

        /** Stores one setting of a widget: a Boolean, a Number, or null to take the default again. */
        public static void set(Context context, int appWidgetId, String column, Object value) {
            final ContentValues values = new ContentValues();
            // Float is kept as a float for the REAL column. Any other Number is cut to a long, so
            // a Double 0.5 would be stored as 0.
            if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
            else if (value instanceof Float) values.put(column, (Float) value);
            else if (value instanceof Number) values.put(column, ((Number) value).longValue());
            else values.putNull(column);
            WidgetRows.put(context, getUri(context, appWidgetId),
                    SimpleContract.getContentUri(context, LibSettings.class, WeatherAppWidgets.class), appWidgetId, values);
        }

        /**
         * This only builds the delete. Nothing is removed until the caller applies the operation.
         */
        public static ContentProviderOperation getCpoToDeleteSettings(Context context, int appWidgetId) {
            return ContentProviderOperation.newDelete(getUri(context, appWidgetId)).build();
        }

        public static long getCityId(Context context, int appWidgetId) {
            // -1 means the nearest city. fetch() replaces it with that city's id once found, so
            // the widget then keeps that city.
            return getLong(context, appWidgetId, WeatherAppWidgets.COLUMN_CITY_ID, -1);
        }

        public static boolean isShowingHeader(Context context, int appWidgetId) {
            return getBoolean(context, appWidgetId, WeatherAppWidgets.COLUMN_SHOWING_HEADER, true);
        }

        public static boolean isShowingPressureHumidityWind(Context context, int appWidgetId) {
            return getBoolean(context, appWidgetId, WeatherAppWidgets.COLUMN_SHOWING_PRESSURE_HUMIDITY_WIND, true);
        }

        public static boolean isShowing5dayForecast(Context context, int appWidgetId) {
            return getBoolean(context, appWidgetId, WeatherAppWidgets.COLUMN_SHOWING_5DAY_FORECAST, true);
        }

        public static boolean isShowingSunriseSunset(Context context, int appWidgetId) {
            return getBoolean(context, appWidgetId, WeatherAppWidgets.COLUMN_SHOWING_SUNRISE_SUNSET, true);
        }

        /** The widget's theme, among the alternate themes for an alternate widget; out of range is the first. */
        public static AppWidgetTheme getTheme(Context context, int appWidgetId) {
            final AppWidgetTheme[] themes = AppWidgetTheme.getThemes(CommonSettings.isAppWidgetAlternate(appWidgetId));
            final int index = getInt(context, appWidgetId, WeatherAppWidgets.COLUMN_THEME, 0);
            return themes[index < 0 || index >= themes.length ? 0 : index];
        }

        public static boolean isShowingTextShadow(Context context, int appWidgetId, boolean defaultValue) {
            return getBoolean(context, appWidgetId, WeatherAppWidgets.COLUMN_TEXT_SHADOW, defaultValue);
        }

        public static boolean isShowingBackground(Context context, int appWidgetId) {
            return getBoolean(context, appWidgetId, WeatherAppWidgets.COLUMN_BACKGROUND, true);
        }

        public static float getBackgroundTransparency(Context context, int appWidgetId) {
            final String value = get(context, appWidgetId, WeatherAppWidgets.COLUMN_BACKGROUND_TRANSPARENCY);
            // When nothing is stored, the background is half opaque.
            return value == null ? 0.5f : Float.parseFloat(value);
        }

        public static int getTemperatureFontIndex(Context context, int appWidgetId, int defaultIndex) {
            return getInt(context, appWidgetId, WeatherAppWidgets.COLUMN_TEMPERATURE_FONT, defaultIndex);
        }

        public static int getNormalFontIndex(Context context, int appWidgetId, int defaultIndex) {
            return getInt(context, appWidgetId, WeatherAppWidgets.COLUMN_FONT, defaultIndex);
        }

        public static int getWeatherIconFilterColor(Context context, int appWidgetId, int defaultColor) {
            return getInt(context, appWidgetId, WeatherAppWidgets.COLUMN_ICON_COLOR, defaultColor);
        }

        public static boolean getOpenSettingsOnTap(Context context, int appWidgetId) {
            return getBoolean(context, appWidgetId, WeatherAppWidgets.COLUMN_OPEN_SETTINGS_ON_TAP, true);
        }

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        public static MeasurementSystem getMeasurementSystem(Context context) {
            // METRIC applies until something is stored. An unknown stored name throws
            // IllegalArgumentException.
            return MeasurementSystem.valueOf(prefs(context).getString(KEY_MEASUREMENT_SYSTEM, MeasurementSystem.METRIC.name()));
        }

        public static void setMeasurementSystem(Context context, MeasurementSystem system) {
            prefs(context).edit().putString(KEY_MEASUREMENT_SYSTEM, system.name()).apply();
        }

        public static WindSpeed getWindSpeed(Context context) {
            return WindSpeed.valueOf(prefs(context).getString(KEY_WIND_SPEED, WindSpeed.METERS_PER_SECOND.name()));
        }

        public static void setWindSpeed(Context context, WindSpeed windSpeed) {
            prefs(context).edit().putString(KEY_WIND_SPEED, windSpeed.name()).apply();
        }

        /** The weather service's address (scheme, host and port); none, the default, fetches nothing. */
        public static String getWeatherServiceUrl(Context context) {
            // fetch() does nothing while this is null or empty.
            return prefs(context).getString(KEY_WEATHER_SERVICE_URL, null);
        }

        public static void setWeatherServiceUrl(Context context, String url) {
            prefs(context).edit().putString(KEY_WEATHER_SERVICE_URL, url).apply();
        }
    }
}
