/*
 * Draws each row of a weather app widget's list as bitmaps and hands them to the launcher through
 * RemoteViews. onGetViewFactory makes one ViewsFactory per widget id. Its onDataSetChanged reads
 * the per-widget settings, the city, the time zone and the cached weather JSON into fields, and
 * chooses which row layouts appear. getViewAt then calls updateRemoteViews, which picks the
 * drawing method for the row's layout. Each drawing method measures text with the shared
 * TextPaint, sizes a bitmap from those sizes and draws into it. Generated bitmaps are kept in a
 * list so they can be recycled on a later getViewAt or on onDestroy.
 */
package com.pririrex.libs.app_widgets.weather.services;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pririrex.libs.app_widgets.weather.providers.OpenWeatherMapCitiesProvider;
import com.pririrex.libs.app_widgets.weather.providers.WeatherProvider;
import com.pririrex.libs.app_widgets.weather.utils.AppWidgetTheme;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings.AppWidgets;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings.AppWidgets.MeasurementSystem;
import com.pririrex.libs.commons.R;
import com.pririrex.libs.commons.services.BaseAppWidgetRemoteViewsService;
import com.pririrex.libs.commons.utils.Colors;
import com.pririrex.libs.commons.utils.TextSize;

import bratania.android.simpleprovider.SimpleContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update collection items on app widget.
 */
public class WeatherAppWidgetItemsUpdaterService extends BaseAppWidgetRemoteViewsService {

    /**
     * Fully qualified class name, used as the log tag and as the prefix of the action string
     * below.
     */
    private static final String CLASSNAME = WeatherAppWidgetItemsUpdaterService.class.getName();

    /**
     * Action string built from the class name, so it differs from actions defined by other
     * classes.
     */
    public static final String ACTION_UPDATE_APP_WIDGETS = CLASSNAME + ".UPDATE_APP_WIDGETS";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The widget id comes from the binding intent; without that extra the factory gets
        // INVALID_APPWIDGET_ID, and every per-widget setting is then read for that id.
        return new ViewsFactory(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
    }

    /**
     * One factory serves one widget. onCreate loads dimensions, onDataSetChanged must run before
     * any row is drawn because the draw methods and resetPaint read the theme, fonts and JSON it
     * sets, and getViewAt builds one row per call.
     */
    public class ViewsFactory implements RemoteViewsFactory {

        /**
         * Layout resource ids of the visible rows, in display order. The position of a layout in
         * this list is its row position, and the id itself is the row's stable item id.
         */
        private final List<Integer> mLayoutIds = new ArrayList<>();
        /**
         * Bitmaps created for rows since the last poll. It is guarded by the synchronized poll and
         * clear methods so they can be recycled once a newer view has been built.
         */
        private final ArrayList<Bitmap> mBitmapCache = new ArrayList<>();

        private final int mAppWidgetId;
        private final AppWidgetManager mAppWidgetManager;

        /**
         * Shared paint for every row. Each draw method calls resetPaint first, then changes
         * typeface, size and alignment, so measuring and drawing must use the same paint settings
         * in the same order.
         */
        private final Paint mPaint = new TextPaint();
        private final Rect mRect = new Rect();

        /**
         * Zone id read from the time-zone table for the city; null means the device default zone
         * is used for day names and sunrise or sunset times.
         */
        private String mTimeZoneId;
        private OpenWeatherMapCitiesProvider.City mCity;
        /**
         * Placeholder string drawn wherever a value is missing or cannot be converted.
         */
        private String mSymbolNa;
        private int mScreenSize;
        private final int mScreenSizeXxxhdpi;
        /**
         * Parsed current-weather object, with its first condition entry and its main block below.
         * All three are null when there is no weather row or the JSON is empty.
         */
        private JSONObject mWeather;
        private JSONObject mWeatherCondition;
        private JSONObject mWeatherMain;
        /**
         * Raw forecast JSON, parsed again on each forecast draw rather than kept as an object.
         */
        private String mForecastJson;
        private String mWeatherJson;

        private AppWidgetTheme mAppWidgetTheme;
        private AppWidgetTheme.ThemeData mThemeData;

        private AppWidgetTheme.Font mTemperatureFont;
        private AppWidgetTheme.Font mMainFont;
        private Typeface mTemperatureTypeface;
        private Typeface mMainTypeface;
        private AppWidgets.MeasurementSystem mMeasurementSystem;
        private float mTextSizeSmall;
        private float mTextSizeNormal;

        private float mMarginMedium;
        private float mMarginLarge;
        private float mMarginXlarge;
        private AppWidgets.WindSpeed mWindSpeed;
        private float mBackgroundTransparency;
        private boolean mShowingBackground;
        private boolean mShowingTextShadow;
        /**
         * Colour used with SRC_IN to tint icons. It is only read and only set when the theme
         * allows changing the icon colour.
         */
        private int weatherIconFilterColor;
        /**
         * Starts true, so a click fill-in intent is attached until onDataSetChanged reads the
         * widget's own setting.
         */
        private boolean openSettingsOnTap = true;

        /**
         * Only the id, the manager and a screen-size constant are set here; paint metrics and
         * widget data wait for onCreate and onDataSetChanged.
         */
        public ViewsFactory(int appWidgetId) {
            this.mAppWidgetId = appWidgetId;
            this.mAppWidgetManager = AppWidgetManager.getInstance(getContext());
            this.mScreenSizeXxxhdpi = getResources().getInteger(R.integer.nw_commons__screen_size__xxxhdpi);
        }

        /**
         * Measures with the current paint state. Width is 0 for null or empty text, and both
         * heights come only from the font metrics, so they do not depend on the text. Example:
         * ascent -18, descent 5, top -20, bottom 6 and leading 0 give a height of 23 and a line
         * height of 26.
         */
        private TextSize getTextSize(String text) {
            Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
            return new TextSize(TextUtils.isEmpty(text) ? 0 : mPaint.measureText(text)
                    , (fontMetrics.descent - fontMetrics.ascent)
                    , (fontMetrics.bottom - fontMetrics.top + fontMetrics.leading));
        }

        /**
         * Fills five image views, one per forecast entry. Each image shows the weekday name, then
         * the theme's condition icon, then the day temperature, stacked and centred. Entries
         * missing from the JSON still get a bitmap, showing a weekday name only if one was parsed.
         */
        private void update5dayForecast(RemoteViews views) {
            // The city's zone is used so day names match the city's local date, not the device's
            // date.
            final TimeZone timeZone = mTimeZoneId != null ? TimeZone.getTimeZone(mTimeZoneId) : TimeZone.getDefault();

            resetPaint();
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setStyle(Paint.Style.FILL);

            // Image view ids for the five days; day index i fills ids[i].
            final int[] ids = {
                    com.pririrex.libs.app_widgets.weather.R.id.nw__weather_app_widget__image__forecast__next_day_1
                    , com.pririrex.libs.app_widgets.weather.R.id.nw__weather_app_widget__image__forecast__next_day_2
                    , com.pririrex.libs.app_widgets.weather.R.id.nw__weather_app_widget__image__forecast__next_day_3
                    , com.pririrex.libs.app_widgets.weather.R.id.nw__weather_app_widget__image__forecast__next_day_4
                    , com.pririrex.libs.app_widgets.weather.R.id.nw__weather_app_widget__image__forecast__next_day_5
            };

            final Calendar calendar = Calendar.getInstance(timeZone);
            final SimpleDateFormat dayOfWeekDateFormat = new SimpleDateFormat("EEE");
            dayOfWeekDateFormat.setTimeZone(timeZone);

            JSONArray jsonArray = null;
            // Slots stay null for days the JSON does not supply, and later steps treat a null slot
            // as having no data.
            JSONObject[] forecastForDays = new JSONObject[5];
            String[] dayOfWeekDays = new String[5];
            try {
                JSONObject jsonObject = TextUtils.isEmpty(mForecastJson) ? null : new JSONObject(mForecastJson);
                if (jsonObject != null) jsonArray = jsonObject.optJSONArray("list");

                if (jsonArray != null) {
                    // At most five entries are read. Example: a list of 7 entries fills days 0 to
                    // 4; a list of 3 leaves days 3 and 4 null.
                    int length = Math.min(jsonArray.length(), forecastForDays.length);
                    for (int i = 0; i < length; i++) {
                        forecastForDays[i] = jsonObject = jsonArray.optJSONObject(i);

                        // The dt value is in seconds and Calendar takes milliseconds, hence the
                        // factor of 1000.
                        calendar.setTimeInMillis(jsonObject.optLong("dt") * 1000);
                        dayOfWeekDays[i] = dayOfWeekDateFormat.format(calendar.getTime()).toUpperCase();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each day is built the same way: measure, size the bitmap, then draw from top to
            // bottom, moving y down by the same amounts used for the height.
            for (int day = 0; day < 5; day++) {
                int width = 0, height = 0;
                String dayData;
                double temperature = Double.NaN;
                JSONObject dayOfWeekWeather = forecastForDays[day];
                JSONObject temperatureIconWeather = null;
                int temperatureIconResId = 0;
                String weatherConditionIcon = null;
                boolean error = false;

                mPaint.setTypeface(mMainTypeface);
                // The weekday is measured at the small text size set by resetPaint in the main
                // typeface.
                TextSize textSizeForWeekDay = getTextSize(dayData = dayOfWeekDays[day]);

                // Width is at least 1 so createBitmap never gets 0 when the weekday is missing.
                // The extra pixel of height is rounding room for the label line.
                width = (int) Math.ceil(Math.max(1, textSizeForWeekDay.width));
                height = (int) Math.ceil(textSizeForWeekDay.lineHeight) + 1;

                // Any failure reading this entry, such as a missing temp or weather field, marks
                // the day as an error, and the day is then drawn with no icon and no temperature.
                try {
                    if (dayOfWeekWeather != null) {
                        temperatureIconWeather = dayOfWeekWeather.optJSONObject("temp");
                        temperature = temperatureIconWeather.optDouble("day");

                        calendar.setTimeInMillis(dayOfWeekWeather.optLong("dt") * 1000);
                        temperatureIconWeather = dayOfWeekWeather.optJSONArray("weather").optJSONObject(0);

                        weatherConditionIcon = temperatureIconWeather.optString("icon");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    temperatureIconWeather = null;
                    dayOfWeekWeather = null;
                    error = true;
                }

                // With no data or an error, the icon id is 0 and no temperature string is built,
                // so only the weekday line is drawn.
                if (dayOfWeekWeather == null || error) {
                    temperatureIconResId = 0;
                    dayData = null;
                } else {
                    temperatureIconResId = mThemeData.getResIcWeatherCondition(weatherConditionIcon);
                    // Temperatures arrive in kelvin and are converted for the chosen system, with
                    // no decimals and with grouping. Any other system shows the placeholder
                    // instead.
                    switch (mMeasurementSystem) {
                        case IMPERIAL:
                            dayData = String.format("%,.0f %s",
                                    MeasurementSystem.kelvinToFahrenheit(temperature)
                                    , "\u00b0F");
                            break;

                        case METRIC:
                            dayData = String.format("%,.0f %s",
                                    MeasurementSystem.kelvinToCelsius(temperature)
                                    , "\u00b0C");
                            break;

                        default:
                            dayData = mSymbolNa;
                    }
                }

                // Resource id 0 means there is no icon, so decoding is skipped.
                Bitmap bitmap = temperatureIconResId > 0 ? decodeBitmapResource(temperatureIconResId) : null;

                // Example heights: a label line of 20.5 gives 21 plus 1, which is 22. A 48 px icon
                // with a margin of 8 adds 56, giving 78. A temperature line of 20.5 adds
                // ceil(28.5), which is 29, giving 107.
                if (bitmap != null) height += (int) (bitmap.getHeight() + mMarginMedium);

                TextSize textSizeForData = null;

                if (dayData != null) {
                    // The NORMAL style of the main typeface is used here and again when drawing,
                    // so the measured width matches what is drawn.
                    mPaint.setTypeface(Typeface.create(mMainTypeface, Typeface.NORMAL));
                    textSizeForData = getTextSize(dayData);

                    // The bitmap is as wide as the wider of the weekday and the temperature text;
                    // the icon width is not included.
                    width = (int) Math.ceil(Math.max(width, textSizeForData.width));
                    height += (int) Math.ceil(mMarginMedium + textSizeForData.lineHeight);
                }

                Bitmap pictureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Cached so the bitmap can be recycled after a later getViewAt call has built the
                // next view.
                addBitmapToCache(pictureBitmap);
                Canvas canvas = new Canvas(pictureBitmap);
                // x is the centre because the paint is centre-aligned. y moves the label down by
                // half the gap between line height and glyph height. Example: a line height of 26
                // and a height of 23 give y = 24.5.
                float x = width / 2f, y = textSizeForWeekDay.lineHeight - (textSizeForWeekDay.lineHeight - textSizeForWeekDay.height) / 2f;

                // Days of week.
                mPaint.setTypeface(mMainTypeface);
                // The font's own dx and dy offsets are scaled by the current text size, so every
                // size shifts by the same proportion.
                if (dayOfWeekDays[day] != null)
                    canvas.drawText(dayOfWeekDays[day], x + mMainFont.fontDx * mPaint.getTextSize()
                            , y + mMainFont.fontDy * mPaint.getTextSize(), mPaint);

                if (bitmap != null) {
                    // The tint colour replaces the icon's colours while keeping its alpha. The
                    // filter is cleared straight after, so later text is not tinted.
                    if (mThemeData.supportChangingIconFilterColor) mPaint.setColorFilter(new PorterDuffColorFilter(
                            weatherIconFilterColor, PorterDuff.Mode.SRC_IN));

                    // y is first moved down by the margin and used as the icon's top; the next
                    // line then moves it past the icon.
                    canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2f, y += mMarginMedium
                            , mThemeData.supportChangingIconFilterColor ? mPaint : null);

                    y += bitmap.getHeight();

                    if (mThemeData.supportChangingIconFilterColor) mPaint.setColorFilter(null);

                    // The icon is drawn onto the row bitmap and never put in the cache, so it can
                    // be recycled here at once.
                    bitmap.recycle();
                    bitmap = null;
                }

                // Temperature.
                if (dayData != null) {
                    // Moves y to the bottom of the temperature line, so the baseline sits the
                    // half-gap above it.
                    y += (mMarginMedium + textSizeForData.lineHeight);

                    mPaint.setTypeface(Typeface.create(mMainTypeface, Typeface.NORMAL));
                    // Same vertical centring as the weekday label, measured from the bottom of the
                    // line instead of the top.
                    canvas.drawText(dayData, x + mMainFont.fontDx * mPaint.getTextSize()
                            , y - (textSizeForData.lineHeight - textSizeForData.height) / 2f + mMainFont.fontDy * mPaint.getTextSize(), mPaint);
                }

                // The finished bitmap is set even when it holds only the weekday line.
                views.setImageViewBitmap(ids[day], pictureBitmap);
            }
        }

        /**
         * Draws the header as one centred bitmap: city name, large condition image, uppercase
         * condition text, then the temperature with the theme's degree-unit icon to its right.
         */
        private void updateHeader(RemoteViews views) {
            // The main font is set at the end of onDataSetChanged, so the header is left as it is
            // until that has run.
            if (mMainFont == null) return;

            // Init data.
            String weatherCondition = " ", temperature;
            // 0 means no condition image; the lookup from the condition's icon code is done by the
            // theme data.
            int weatherConditionIconResId = mWeatherCondition != null ? mThemeData
                    .getResImgWeatherCondition(mWeatherCondition.optString("icon")) : 0;
            // NaN marks a missing temperature and later selects the placeholder text.
            double dTemperature = mWeatherMain != null ? mWeatherMain.optDouble("temp") : Double.NaN;

            try {
                if (mWeatherCondition == null) {
                    weatherCondition = " ";
                } else {
                    weatherCondition = mWeatherCondition.optString("description");
                }
                // A single space stays as a space; it still gives the condition line its full
                // height because getTextSize takes height only from the font metrics.
                if (weatherCondition != null) weatherCondition = weatherCondition.toUpperCase();
            } catch (Throwable t) {
                t.printStackTrace();
            }

            resetPaint();
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setStyle(Paint.Style.FILL);

            final float textSizeForCityName = getResources()
                    .getDimension(com.pririrex.libs.app_widgets.weather.R.dimen.nw__weather_app_widget__app_widget__text_size__city_name);
            final float textSizeForTemperature = getResources()
                    .getDimension(com.pririrex.libs.app_widgets.weather.R.dimen.nw__weather_app_widget__app_widget__text_size__temperature);

            // The number is drawn without a unit sign; the unit is drawn as an icon further down.
            if (Double.isNaN(dTemperature)) temperature = mSymbolNa;
            else {
                switch (mMeasurementSystem) {
                    case IMPERIAL:
                        temperature = String.format("%,.0f", MeasurementSystem.kelvinToFahrenheit(dTemperature));
                        break;

                    case METRIC:
                        temperature = String.format("%,.0f", MeasurementSystem.kelvinToCelsius(dTemperature));
                        break;

                    default:
                        temperature = Integer.toString(0);
                }
            }

            Bitmap weatherBitmap = null;
            // Decoded only when the theme maps the condition to an image, and cached so it is
            // recycled with the header bitmap.
            if (weatherConditionIconResId > 0) {
                weatherBitmap = decodeBitmapResource(weatherConditionIconResId);
                addBitmapToCache(weatherBitmap);
            }

            // With no city row, the placeholder is shown instead of a name.
            String cityName = mCity != null ? mCity.name : mSymbolNa;

            mPaint.setTypeface(mMainTypeface);
            mPaint.setTextSize(textSizeForCityName);
            TextSize textSizeForLocation = getTextSize(cityName);
            // Heights here are truncated to int and not rounded up, unlike the later rows; the
            // plus 1 leaves at least one pixel for the city line.
            int width = (int) Math.max(1, textSizeForLocation.width);
            int height = (int) textSizeForLocation.lineHeight + 1;

            if (weatherBitmap != null) {
                width = Math.max(width, weatherBitmap.getWidth());
                // Extra-large margin above the condition image, matching the y step used when
                // drawing it.
                height += (int) Math.ceil(weatherBitmap.getHeight() + mMarginXlarge);
            }

            mPaint.setTextSize(mTextSizeNormal);
            TextSize textSizeForWeatherCondition = getTextSize(weatherCondition);
            width = (int) Math.max(width, textSizeForWeatherCondition.width);
            height += (int) Math.ceil(textSizeForWeatherCondition.lineHeight + mMarginMedium);

            mPaint.setTypeface(mTemperatureTypeface);
            mPaint.setTextSize(textSizeForTemperature);
            TextSize textSizeForTemp = getTextSize(temperature);
            // The width allows for the unit icon beside the temperature. Example: a text width of
            // 60 and a margin of 8 give 158, which is 49 px each side beyond the text.
            width = (int) Math.max(width, textSizeForTemp.width * 2.5f + mMarginMedium);
            height += (int) Math.ceil(textSizeForTemp.lineHeight + mMarginMedium);

            Bitmap headerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            addBitmapToCache(headerBitmap);
            Canvas canvas = new Canvas(headerBitmap);

            // City name.
            mPaint.setTypeface(mMainTypeface);
            mPaint.setTextSize(textSizeForCityName);

            // Same steps as measuring, in the same order: city line, image, condition line, then
            // temperature line.
            float x = width / 2f, y = 0 + textSizeForLocation.lineHeight;

            canvas.drawText(cityName, x + mMainFont.fontDx * mPaint.getTextSize()
                    , y - (textSizeForLocation.lineHeight - textSizeForLocation.height)
                            / 2f + mMainFont.fontDy * mPaint.getTextSize(), mPaint);

            if (weatherBitmap != null) {
                if (mThemeData.supportChangingIconFilterColor) mPaint.setColorFilter(new PorterDuffColorFilter(
                        weatherIconFilterColor, PorterDuff.Mode.SRC_IN));

                // y is moved by the margin and used as the image's top, then moved past its
                // height.
                canvas.drawBitmap(weatherBitmap, (width - weatherBitmap.getWidth()) / 2f, y += mMarginXlarge
                        , mThemeData.supportChangingIconFilterColor ? mPaint : null);
                y += weatherBitmap.getHeight();

                // Remember to unset filter color.
                if (mThemeData.supportChangingIconFilterColor) mPaint.setColorFilter(null);
            }

            // Weather condition.
            y += (textSizeForWeatherCondition.lineHeight + mMarginMedium);

            mPaint.setTextSize(mTextSizeNormal);
            mPaint.setTypeface(Typeface.create(mMainTypeface, Typeface.NORMAL));
            canvas.drawText(weatherCondition, x + mMainFont.fontDx * mPaint.getTextSize()
                    , y - (textSizeForWeatherCondition.lineHeight - textSizeForWeatherCondition.height)
                            / 2f + mMainFont.fontDy * mPaint.getTextSize(), mPaint);

            // Temperature.
            y += (textSizeForTemp.lineHeight + mMarginMedium);

            // Typeface and size must match those used to measure textSizeForTemp, or the unit icon
            // placement below is off.
            mPaint.setTypeface(mTemperatureTypeface);
            mPaint.setTextSize(textSizeForTemperature);
            canvas.drawText(temperature, x + mTemperatureFont.fontDx * mPaint.getTextSize()
                    , y - (textSizeForTemp.lineHeight - textSizeForTemp.height) / 2f
                            + mTemperatureFont.fontDy * mPaint.getTextSize(), mPaint);

            Bitmap temperatureIconBitmap = null;
            // Any other measurement system leaves the icon null; the cache and draw steps below
            // skip a null bitmap.
            switch (mMeasurementSystem) {
                case IMPERIAL:
                    temperatureIconBitmap = decodeBitmapResource(mThemeData.resIcFahrenheit);
                    break;

                case METRIC:
                    temperatureIconBitmap = decodeBitmapResource(mThemeData.resIcCelsius);
                    break;
            }
            addBitmapToCache(temperatureIconBitmap);
            if (temperatureIconBitmap != null) {
                // Set temperature unit sign filter color.
                if (mThemeData.supportChangingIconFilterColor) mPaint.setColorFilter(new PorterDuffColorFilter(
                        weatherIconFilterColor, PorterDuff.Mode.SRC_IN));

                // x sits right of the centred text: centre plus half the text width plus half a
                // margin. The top is y minus half of the line height plus the icon height.
                canvas.drawBitmap(temperatureIconBitmap, x + textSizeForTemp.width / 2f + mMarginMedium / 2f, y -
                                (textSizeForTemp.lineHeight + temperatureIconBitmap.getHeight()) / 2f
                        , mThemeData.supportChangingIconFilterColor ? mPaint : null);

                // Remember to unset filter color.
                if (mThemeData.supportChangingIconFilterColor) mPaint.setColorFilter(null);
            }

            // Only the one image view is set; the row background is set afterwards by
            // updateRemoteViews.
            views.setImageViewBitmap(com.pririrex.libs.app_widgets.weather.R.id.nw__weather_app_widget__image__header, headerBitmap);
        }

        /**
         * Draws three icon-and-text bitmaps for pressure, humidity and wind speed, each with the
         * icon at the left and its text after it.
         */
        private void updatePressureHumidityWind(RemoteViews views) {
            double dPressure, dHumidity, dWindSpeed;

            if (mWeatherMain != null) {
                dPressure = mWeatherMain.optDouble("pressure");
                dHumidity = mWeatherMain.optDouble("humidity");

                JSONObject wind = mWeather != null ? mWeather.optJSONObject("wind") : null;
                // A missing wind block gives a speed of 0, not NaN, so "0" with a unit is shown in
                // that case.
                dWindSpeed = wind != null ? wind.optDouble("speed") : 0;
            } else {
                // Without the main block, every value is NaN and shows the placeholder.
                dPressure = dHumidity = dWindSpeed = Double.NaN;
            }

            // Index 0 is pressure, 1 is humidity, 2 is wind; the order matches the two arrays of
            // ids below.
            String[] data = new String[3];
            /* Pressure */
            data[0] = Double.isNaN(dPressure) ? mSymbolNa : String.format("%,.0f %s", dPressure, "hPa");
            /* Humidity */
            data[1] = Double.isNaN(dHumidity) ? mSymbolNa : String.format("%,.0f%%", dHumidity);
            /* Wind */
            data[2] = mSymbolNa;
            // The wind speed is taken as metres per second. A unit not listed in the switch keeps
            // the placeholder.
            if (!Double.isNaN(dWindSpeed)) {
                switch (mWindSpeed) {
                    case METERS_PER_SECOND:
                        data[2] = String.format("%,.0f %s", dWindSpeed, mWindSpeed.displayUnit);
                        break;

                    case KILOMETRES_PER_HOUR:
                        // Multiplying by 3600 and dividing by 1000 comes to 3.6. Example: 5 m/s
                        // gives 18 km/h.
                        dWindSpeed = dWindSpeed * 3600 * 1000 / 1000 / 1000;
                        data[2] = String.format("%,.0f %s", dWindSpeed, mWindSpeed.displayUnit);
                        break;

                    case MILES_PER_HOUR:
                        // This gives metres per hour, which metersToMiles then converts. Example:
                        // 5 m/s becomes 18000 metres per hour.
                        dWindSpeed = dWindSpeed * 3600 * 1000 / 1000;
                        data[2] = String.format("%,.0f %s", MeasurementSystem.metersToMiles(dWindSpeed), mWindSpeed.displayUnit);
                        break;
                }
            }

            final int[] imageViewIds = new int[]{
                    com.pririrex.libs.app_widgets.weather.R.id.nw__weather_app_widget__image__pressure
                    , com.pririrex.libs.app_widgets.weather.R.id.nw__weather_app_widget__image__humidity
                    , com.pririrex.libs.app_widgets.weather.R.id.nw__weather_app_widget__image__wind
            };

            // Theme icon resource for each value, in the same order as data.
            final int[] resIds = new int[]{
                    mThemeData.resIcThermometer_50pct
                    , mThemeData.resIcHumidity
                    , mThemeData.resIcWind
            };

            resetPaint();
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setStyle(Paint.Style.FILL);

            // Text is measured at the small size set by resetPaint, and drawing later uses that
            // same paint.
            for (int i = 0; i < data.length; i++) {
                TextSize textSize = getTextSize(data[i]);
                Bitmap image = decodeBitmapResource(resIds[i]);
                // Example: a 32 px icon, a margin of 8 and a text width of 40.3 give ceil(80.3),
                // which is 81 px. The height is the larger of the icon and the line height,
                // rounded up.
                Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(image.getWidth() + mMarginMedium + textSize.width)
                        , (int) Math.ceil(Math.max(image.getHeight(), textSize.lineHeight)), Bitmap.Config.ARGB_8888);
                addBitmapToCache(bitmap);
                Canvas canvas = new Canvas(bitmap);

                if (mThemeData.supportChangingIconFilterColor) mPaint.setColorFilter(new PorterDuffColorFilter(
                        weatherIconFilterColor, PorterDuff.Mode.SRC_IN));

                // The icon is centred vertically in the bitmap.
                canvas.drawBitmap(image, 0, (bitmap.getHeight() - image.getHeight()) / 2f
                        , mThemeData.supportChangingIconFilterColor ? mPaint : null);

                if (mThemeData.supportChangingIconFilterColor) mPaint.setColorFilter(null);

                // The icon is already drawn into the row bitmap, which is the only bitmap cached
                // here.
                image.recycle();

                // The text starts one margin after the icon. Its baseline is the bitmap height
                // less half the space left over by the text height.
                canvas.drawText(data[i], image.getWidth() + mMarginMedium + mMainFont.fontDx
                                * mPaint.getTextSize(), bitmap.getHeight() - (bitmap.getHeight() - textSize.height)
                        / 2f + mMainFont.fontDy * mPaint.getTextSize(), mPaint);

                views.setImageViewBitmap(imageViewIds[i], bitmap);
            }
        }

        /**
         * Chooses the drawing method from the layout id of the views being filled. A layout not
         * listed here only gets its background set.
         */
        private void updateRemoteViews(RemoteViews views) {
            final int layoutId = views.getLayoutId();

            if (layoutId == com.pririrex.libs.app_widgets.weather.R.layout.nw__weather_app_widget__app_widget__header)
                updateHeader(views);
            else if (layoutId == com.pririrex.libs.app_widgets.weather.R.layout.nw__weather_app_widget__app_widget__pressure_humidity_wind)
                updatePressureHumidityWind(views);
            else if (layoutId == com.pririrex.libs.app_widgets.weather.R.layout.nw__weather_app_widget__app_widget__forecast)
                update5dayForecast(views);
            else if (layoutId == com.pririrex.libs.app_widgets.weather.R.layout.nw__weather_app_widget__app_widget__sunrise_sunset)
                updateSunriseSunset(views);

            // Alpha is the transparency setting times 255 when the background is shown, or 0 when
            // it is hidden. Example: 0.4 gives (int)102.0, which is 102.
            views.setInt(com.pririrex.libs.app_widgets.weather.R.id.nw__weather_app_widget__root, "setBackgroundColor"
                    , Colors.newColorWithAlpha(mThemeData.backgroundColor
                            , mShowingBackground ? (int) (mBackgroundTransparency * 255) : 0));
        }

        /**
         * Draws sunrise and sunset as two icon-and-text bitmaps. The sunrise icon is at the left
         * with its time after it; the sunset time is at the left with the icon at the right edge.
         */
        private void updateSunriseSunset(RemoteViews views) {
            long sunrise = 0, sunset = 0;

            final JSONObject sys = mWeather != null ? mWeather.optJSONObject("sys") : null;
            if (sys != null) {
                // The JSON times are in seconds; the factor of 1000 turns them into milliseconds.
                // Without the sys block both stay 0.
                sunrise = sys.optLong("sunrise") * 1000;
                sunset = sys.optLong("sunset") * 1000;
            }

            // Times are shown in the city's zone when one is known, otherwise in the device
            // default zone.
            final TimeZone timeZone = mTimeZoneId != null ? TimeZone.getTimeZone(mTimeZoneId) : TimeZone.getDefault();
            final Calendar calendar = Calendar.getInstance(timeZone);
            final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

            timeFormat.setTimeZone(timeZone);

            calendar.setTimeInMillis(sunrise);
            // A time of 0 or less gives null. getTextSize then measures it as width 0, and the
            // draw step below skips text of width 0.
            String sunriseTime = sunrise > 0 ? timeFormat.format(calendar.getTime()) : null;
            calendar.setTimeInMillis(sunset);
            String sunsetTime = sunset > 0 ? timeFormat.format(calendar.getTime()) : null;

            String[] data = new String[]{sunriseTime, sunsetTime};

            final int[] imageViewIds = new int[]{
                    com.pririrex.libs.app_widgets.weather.R.id.nw__weather_app_widget__image__sunrise
                    , com.pririrex.libs.app_widgets.weather.R.id.nw__weather_app_widget__image__sunset
            };

            final int[] resIds = new int[]{
                    mThemeData.resIcSunrise
                    , mThemeData.resIcSunset
            };

            resetPaint();
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setStyle(Paint.Style.FILL);

            // Each bitmap is sized the same way as in the pressure row: icon, one margin, then the
            // text width.
            for (int i = 0; i < data.length; i++) {
                TextSize textSize = getTextSize(data[i]);
                Bitmap image = decodeBitmapResource(resIds[i]);
                Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(image.getWidth() + mMarginMedium + textSize.width)
                        , (int) Math.ceil(Math.max(image.getHeight(), textSize.lineHeight)), Bitmap.Config.ARGB_8888);
                addBitmapToCache(bitmap);
                Canvas canvas = new Canvas(bitmap);

                if (mThemeData.supportChangingIconFilterColor) mPaint.setColorFilter(new PorterDuffColorFilter(
                        weatherIconFilterColor, PorterDuff.Mode.SRC_IN));

                // Index 0 is sunrise with the icon at the left; index 1 is sunset with the icon
                // against the right edge.
                if (i == 0)
                    canvas.drawBitmap(image, 0, (bitmap.getHeight() - image.getHeight()) / 2f
                            , mThemeData.supportChangingIconFilterColor ? mPaint : null);
                else
                    canvas.drawBitmap(image, bitmap.getWidth() - image.getWidth(), (bitmap.getHeight() - image.getHeight()) / 2f
                            , mThemeData.supportChangingIconFilterColor ? mPaint : null);

                if (mThemeData.supportChangingIconFilterColor) mPaint.setColorFilter(null);

                // A missing time still leaves the icon and the margin in the bitmap width, but no
                // text is drawn.
                if (textSize.width > 0)
                    if (i == 0)
                        canvas.drawText(data[i], image.getWidth() + mMarginMedium
                                        + mMainFont.fontDx * mPaint.getTextSize(), bitmap.getHeight()
                                        - (bitmap.getHeight() - textSize.height) / 2f + mMainFont.fontDy
                                        * mPaint.getTextSize(), mPaint
                        );
                    else
                        canvas.drawText(data[i], 0, bitmap.getHeight()
                                - (bitmap.getHeight() - textSize.height) / 2f
                                + mMainFont.fontDy * mPaint.getTextSize(), mPaint);

                // The icon is recycled after drawing; only the row bitmap was cached.
                image.recycle();

                views.setImageViewBitmap(imageViewIds[i], bitmap);
            }
        }

        /**
         * Null is ignored, so callers can pass a decode result without checking it.
         */
        protected void addBitmapToCache(Bitmap bitmap) {
            if (bitmap != null) mBitmapCache.add(bitmap);
        }

        /**
         * Recycles every cached bitmap and empties the list. It is synchronized with
         * pollBitmapCache so neither runs while the other is working on the list.
         */
        protected synchronized void clearBitmapCache() {
            for (Bitmap bitmap : mBitmapCache) bitmap.recycle();

            mBitmapCache.clear();
            System.gc();
        }

        /**
         * Decodes the resource at its density for the current configuration. The result may be
         * null if the id cannot be decoded.
         */
        protected Bitmap decodeBitmapResource(int resId) {
            return BitmapFactory.decodeResource(getResources(), resId);
        }

        @Override
        public int getCount() {
            // The row count follows the visible layouts, which is at least one after
            // onDataSetChanged.
            return mLayoutIds.size();
        }

        @Override
        public long getItemId(int position) {
            // The layout id is used as the item id, which stays valid because each layout appears
            // at most once.
            return mLayoutIds.get(position);
        }

        @Override
        public RemoteViews getLoadingView() {
            // Shown by the host while a row is being built.
            return new RemoteViews(getPackageName()
                    , com.pririrex.libs.app_widgets.weather.R.layout.nw__weather_app_widget__app_widget__loading_view);
        }

        /**
         * Builds one row and sets the click fill-in intent. Bitmaps cached by earlier calls are
         * taken out first and recycled after this row is drawn; the new row's bitmaps stay cached
         * until the next call or onDestroy.
         */
        @Override
        public RemoteViews getViewAt(int position) {
            // The poll must come before updateRemoteViews; otherwise this row's own new bitmaps
            // would be recycled along with the old ones.
            List<Bitmap> bitmapCache = pollBitmapCache();
            RemoteViews views = new RemoteViews(getPackageName(), mLayoutIds.get(position));
            updateRemoteViews(views);

            // Open settings (if enabled).
            if (openSettingsOnTap) {
                Intent fillInIntent = new Intent();
                fillInIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                views.setOnClickFillInIntent(com.pririrex.libs.app_widgets.weather.R.id.nw__weather_app_widget__root, fillInIntent);
            }

            // Only bitmaps from earlier calls are recycled here.
            for (Bitmap bitmap : bitmapCache) bitmap.recycle();
            System.gc();

            return views;
        }

        @Override
        public int getViewTypeCount() {
            // There are four possible row layouts: header, pressure and wind, forecast and sun
            // times.
            return 4;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are layout ids, so they do not change while the settings stay the same.
            return true;
        }

        @Override
        public void onCreate() {
            // Sizes and margins are read once here; anti-aliasing stays on because resetPaint
            // never changes it.
            mPaint.setAntiAlias(true);
            mTextSizeSmall = getResources()
                    .getDimension(R.dimen.nw_commons__font_size_small);
            mTextSizeNormal = getResources()
                    .getDimension(R.dimen.nw_commons__font_size_normal);
            mMarginMedium = getResources().getDimension(R.dimen.nw_commons__margin_medium);
            mMarginLarge = getResources().getDimension(R.dimen.nw_commons__margin_large);
            mMarginXlarge = getResources().getDimension(R.dimen.nw_commons__margin_xlarge);
        }

        @Override
        public void onDataSetChanged() {
            // The content provider queries and settings reads run with this process's identity
            // rather than the calling host's identity; the finally block restores it.
            final long identityToken = Binder.clearCallingIdentity();
            try {
                boolean showingHeader = AppWidgets.isShowingHeader(getContext(), mAppWidgetId);
                boolean showingPressureHumidity = AppWidgets.isShowingPressureHumidityWind(getContext()
                        , mAppWidgetId);
                boolean showing5DayForecast = AppWidgets.isShowing5dayForecast(getContext(), mAppWidgetId);
                boolean showingSunriseSunset = AppWidgets.isShowingSunriseSunset(getContext(), mAppWidgetId);

                // The list is rebuilt in a fixed order: header, pressure and wind, forecast, sun
                // times. Only the rows enabled for this widget are added.
                mLayoutIds.clear();
                if (showingHeader)
                    mLayoutIds.add(com.pririrex.libs.app_widgets.weather.R.layout.nw__weather_app_widget__app_widget__header);

                if (showingPressureHumidity)
                    mLayoutIds.add(com.pririrex.libs.app_widgets.weather.R.layout.nw__weather_app_widget__app_widget__pressure_humidity_wind);

                if (showing5DayForecast)
                    mLayoutIds.add(com.pririrex.libs.app_widgets.weather.R.layout.nw__weather_app_widget__app_widget__forecast);

                if (showingSunriseSunset)
                    mLayoutIds.add(com.pririrex.libs.app_widgets.weather.R.layout.nw__weather_app_widget__app_widget__sunrise_sunset);

                // With every row turned off, the header is still shown, so the count is never
                // zero.
                if (mLayoutIds.isEmpty())
                    mLayoutIds.add(com.pririrex.libs.app_widgets.weather.R.layout.nw__weather_app_widget__app_widget__header);

                // The theme and its parsed data must be set before resetPaint or any draw method
                // runs.
                mAppWidgetTheme = AppWidgets.getTheme(getContext(), mAppWidgetId);
                mThemeData = mAppWidgetTheme.parseThemeData(getContext());

                mMeasurementSystem = AppWidgets.getMeasurementSystem(getContext());

                mShowingTextShadow = AppWidgets.isShowingTextShadow(getContext(), mAppWidgetId, false);
                mShowingBackground = AppWidgets.isShowingBackground(getContext(), mAppWidgetId);
                mBackgroundTransparency = AppWidgets.getBackgroundTransparency(getContext(), mAppWidgetId);
                mWindSpeed = AppWidgets.getWindSpeed(getContext());

                final long weatherCityId = AppWidgets.getCityId(getContext(), mAppWidgetId);
                final Uri cityUri = SimpleContract.getContentItemUri(getContext()
                        , OpenWeatherMapCitiesProvider.class, OpenWeatherMapCitiesProvider.Cities.class
                        , weatherCityId);
                // One city row is looked up by id. If there is no row, the city is null and the
                // header shows the placeholder name.
                final Cursor cursorWeatherCity = getContentResolver().query(cityUri, null, null, null, null);
                if (cursorWeatherCity != null && cursorWeatherCity.moveToFirst()) {
                    mCity = OpenWeatherMapCitiesProvider.cursorToCity(cursorWeatherCity);
                } else mCity = null;
                if (cursorWeatherCity != null) cursorWeatherCity.close();

                mTimeZoneId = null;
                // A tzid of -1 means no time zone, and the device default is then used.
                if (mCity != null && mCity.tzid != -1) {
                    final Uri timeZoneUri = SimpleContract.getContentItemUri(getContext(),
                            OpenWeatherMapCitiesProvider.class, OpenWeatherMapCitiesProvider.TimeZones.class
                            , mCity.tzid);
                    final Cursor cursorTimeZone = getContentResolver().query(timeZoneUri
                            , null, null, null, null);
                    if (cursorTimeZone != null && cursorTimeZone.moveToFirst()) {
                        mTimeZoneId = cursorTimeZone.getString(cursorTimeZone.getColumnIndex(OpenWeatherMapCitiesProvider.TimeZones.COLUMN_ID));
                    }
                    if (cursorTimeZone != null) cursorTimeZone.close();
                }

                // Read on every data change so the current locale's text is used.
                mSymbolNa = getString(com.pririrex.libs.app_widgets.weather.R.string.nw__weather_app_widget__symbol__na);

                final Uri weatherUri = SimpleContract.getContentItemUri(getContext(), WeatherProvider.class
                        , WeatherProvider.Weather.class, weatherCityId);
                final Cursor cursorWeather = getContentResolver().query(weatherUri, null, null, null, null);
                // A null cursor leaves the weather fields as they were. An empty cursor clears
                // them.
                if (cursorWeather != null) {
                    if (cursorWeather.moveToFirst()) {
                        mWeatherJson = cursorWeather.getString(cursorWeather.getColumnIndex(WeatherProvider.Weather.COLUMN_WEATHER_OF_DAY));
                        mForecastJson = cursorWeather.getString(cursorWeather.getColumnIndex(WeatherProvider.Weather.COLUMN_5_DAY_FORECAST));

                        try {
                            mWeather = TextUtils.isEmpty(mWeatherJson) ? null : new JSONObject(mWeatherJson);
                            final JSONArray conditions = mWeather != null ? mWeather.optJSONArray("weather") : null;
                            mWeatherCondition = conditions != null ? conditions.optJSONObject(0) : null;
                            mWeatherMain = mWeather != null ? mWeather.optJSONObject("main") : null;
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        // This city has no weather yet: nothing of the previous city is shown.
                        mWeatherJson = mForecastJson = null;
                        mWeather = mWeatherCondition = mWeatherMain = null;
                    }
                    cursorWeather.close();
                }

                // A stored font index outside the theme's list falls back to index 0, so get never
                // goes out of range.
                int tempFontIndex = AppWidgets.getTemperatureFontIndex(getContext(), mAppWidgetId
                        , mThemeData.defaultTemperatureFontIndex);
                if (tempFontIndex < 0 || tempFontIndex >= mThemeData.temperatureFonts.size())
                    tempFontIndex = 0;
                mTemperatureFont = mThemeData.temperatureFonts.get(tempFontIndex);

                int mainFontIndex = AppWidgets.getNormalFontIndex(getContext(), mAppWidgetId
                        , mThemeData.defaultFontIndex);
                // Same range check for the main font. Example: index 5 with 3 fonts becomes 0.
                if (mainFontIndex < 0 || mainFontIndex >= mThemeData.fonts.size()) mainFontIndex = 0;
                mMainFont = mThemeData.fonts.get(mainFontIndex);

                mTemperatureTypeface = mTemperatureFont.getTypeface(getContext());
                mMainTypeface = mMainFont.getTypeface(getContext());

                mScreenSize = getResources().getInteger(R.integer.nw_commons__screen_size);

                openSettingsOnTap = AppWidgets.getOpenSettingsOnTap(getContext(), mAppWidgetId);

                // When the theme does not allow tinting, the colour is left unchanged and never
                // used.
                if (mThemeData.supportChangingIconFilterColor) weatherIconFilterColor = AppWidgets
                        .getWeatherIconFilterColor(getContext(), mAppWidgetId, mThemeData.defaultIconColor);

            } finally {
                // Restored even if a query or parse throws.
                Binder.restoreCallingIdentity(identityToken);
            }
        }

        @Override
        public void onDestroy() {
            // Recycles every bitmap still cached when the factory is destroyed.
            Log.d(CLASSNAME, "onDestroy()");
            clearBitmapCache();
        }

        /**
         * Takes a copy of the list and empties the original, so the returned bitmaps can be
         * recycled outside the lock.
         */
        protected synchronized List<Bitmap> pollBitmapCache() {
            final List<Bitmap> result = (List<Bitmap>) mBitmapCache.clone();
            mBitmapCache.clear();
            return result;
        }

        /**
         * Sets the shadow, the typeface, the small text size and the colour. Each draw method
         * changes alignment and style itself after calling this.
         */
        protected void resetPaint() {
            // A shadow is drawn only when the widget enables it and the theme's shadow colour is
            // not transparent; otherwise it is removed.
            if (mShowingTextShadow && mThemeData.fontShadowColor != Color.TRANSPARENT)
                mPaint.setShadowLayer(mThemeData.fontShadowRadius, mThemeData.fontShadowDx, mThemeData.fontShadowDy, mThemeData.fontShadowColor);
            else mPaint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

            mPaint.setTypeface(Typeface.create(mMainTypeface, Typeface.NORMAL));
            mPaint.setTextSize(mTextSizeSmall);
            // The text colour comes from the theme's colour scheme, so the theme must already be
            // set.
            mPaint.setColor(mAppWidgetTheme.colorScheme.color);
        }
    }
}
