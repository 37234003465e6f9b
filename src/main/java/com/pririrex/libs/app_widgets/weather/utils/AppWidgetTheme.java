package com.pririrex.libs.app_widgets.weather.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.pririrex.libs.app_widgets.weather.R;

import java.util.Arrays;
import java.util.List;

/** A look of the weather widgets: text colour, background, shadow, and the icons and fonts of its {@link ThemeData}. */
public class AppWidgetTheme {

    /**
     * The index into this array is what COLUMN_THEME stores, so reordering or removing entries
     * changes the theme of widgets already set up. The arguments are the name, the text colour,
     * the background, the shadow, whether the icon colour can be changed, and the default icon
     * colour.
     */
    private static final AppWidgetTheme[] THEMES = {
            new AppWidgetTheme(R.string.nw__weather_app_widget__theme_light, Color.WHITE, Color.BLACK, 0x99000000, true, Color.WHITE),
            new AppWidgetTheme(R.string.nw__weather_app_widget__theme_dark, 0xFF212121, Color.WHITE, Color.TRANSPARENT, true, 0xFF212121)};
    /**
     * Alternate widgets index into this array instead, with the same stored index, so its order
     * matters in the same way.
     */
    private static final AppWidgetTheme[] ALTERNATE_THEMES = {
            new AppWidgetTheme(R.string.nw__weather_app_widget__theme_colour, 0xFFFFC107, 0xFF263238, Color.TRANSPARENT, false, 0)};

    /** OpenWeatherMap's condition codes (the icon name less its day/night letter), by icon below. */
    private static final String[] CONDITION_CODES = {"01", "02", "03", "04", "09", "10", "11", "13", "50"};
    /**
     * Must list the same codes in the same order as CONDITION_CODES, because find() takes a code's
     * position there and reads this array at that position. A shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] IC_CONDITIONS = {R.drawable.nw__weather_app_widget__ic_01, R.drawable.nw__weather_app_widget__ic_02,
            R.drawable.nw__weather_app_widget__ic_03, R.drawable.nw__weather_app_widget__ic_04, R.drawable.nw__weather_app_widget__ic_09,
            R.drawable.nw__weather_app_widget__ic_10, R.drawable.nw__weather_app_widget__ic_11, R.drawable.nw__weather_app_widget__ic_13,
            R.drawable.nw__weather_app_widget__ic_50};
    /**
     * Same order and length as CONDITION_CODES, as for IC_CONDITIONS.
     */
    private static final int[] IMG_CONDITIONS = {R.drawable.nw__weather_app_widget__img_01, R.drawable.nw__weather_app_widget__img_02,
            R.drawable.nw__weather_app_widget__img_03, R.drawable.nw__weather_app_widget__img_04, R.drawable.nw__weather_app_widget__img_09,
            R.drawable.nw__weather_app_widget__img_10, R.drawable.nw__weather_app_widget__img_11, R.drawable.nw__weather_app_widget__img_13,
            R.drawable.nw__weather_app_widget__img_50};

    /** The themes of the widgets, or of the alternate widgets. */
    public static AppWidgetTheme[] getThemes(boolean alternate) {
        // Returns the shared array itself, so writing into it changes the themes of every widget.
        return alternate ? ALTERNATE_THEMES : THEMES;
    }

    public static class ColorScheme {
        /** The text colour. */
        public final int color;

        ColorScheme(int color) {
            this.color = color;
        }
    }

    /** A font family with its drawing offsets, fractions of the text size. */
    public static class Font {
        public final String displayName;
        public final String family;
        public final int style;
        /**
         * For example, the Serif offset 0.02 with 40 px text is 0.8 px.
         */
        public final float fontDx, fontDy;

        Font(String displayName, String family, int style, float fontDx, float fontDy) {
            this.displayName = displayName;
            this.family = family;
            this.style = style;
            this.fontDx = fontDx;
            this.fontDy = fontDy;
        }

        public Typeface getTypeface(Context context) {
            return Typeface.create(family, style);
        }
    }

    /** What a widget is drawn with: icons, fonts, shadow and colours. */
    public static class ThemeData {
        public final int resIcCelsius = R.drawable.nw__weather_app_widget__ic_celsius;
        public final int resIcFahrenheit = R.drawable.nw__weather_app_widget__ic_fahrenheit;
        public final int resIcThermometer_50pct = R.drawable.nw__weather_app_widget__ic_thermometer_50pct;
        public final int resIcHumidity = R.drawable.nw__weather_app_widget__ic_humidity;
        public final int resIcWind = R.drawable.nw__weather_app_widget__ic_wind;
        public final int resIcSunrise = R.drawable.nw__weather_app_widget__ic_sunrise;
        public final int resIcSunset = R.drawable.nw__weather_app_widget__ic_sunset;
        /**
         * The widget stores an index into this list (COLUMN_TEMPERATURE_FONT), so the order must
         * stay stable. Index 0 is the default.
         */
        public final List<Font> temperatureFonts = Arrays.asList(new Font("Sans Light", "sans-serif-light", Typeface.NORMAL, 0f, 0f),
                new Font("Sans Bold", "sans-serif", Typeface.BOLD, 0f, 0f), new Font("Serif", "serif", Typeface.NORMAL, 0f, 0.02f));
        /**
         * The widget stores an index into this list (COLUMN_FONT), so the order must stay stable.
         */
        public final List<Font> fonts = Arrays.asList(new Font("Sans", "sans-serif", Typeface.NORMAL, 0f, 0f),
                new Font("Condensed", "sans-serif-condensed", Typeface.NORMAL, 0f, 0f), new Font("Mono", "monospace", Typeface.NORMAL, 0f, 0f));
        public final int defaultTemperatureFontIndex = 0;
        public final int defaultFontIndex = 0;
        public final int backgroundColor;
        public final int fontShadowColor;
        public final float fontShadowRadius, fontShadowDx, fontShadowDy;
        /** Whether the icons are drawn in one colour of the user's choice, {@link #defaultIconColor} at first. */
        public final boolean supportChangingIconFilterColor;
        public final int defaultIconColor;

        ThemeData(AppWidgetTheme theme, float density) {
            backgroundColor = theme.backgroundColor;
            fontShadowColor = theme.shadowColor;
            // The shadow is 2 dp with a 1 dp offset, turned into pixels. At density 2.0 that is a
            // 4 px radius and a 2 px offset on each axis.
            fontShadowRadius = 2 * density;
            fontShadowDx = fontShadowDy = density;
            supportChangingIconFilterColor = theme.supportChangingIconFilterColor;
            defaultIconColor = theme.defaultIconColor;
        }

        /** The small icon of a condition ("10d"), 0 for an unknown one. */
        public int getResIcWeatherCondition(String icon) {
            return find(icon, IC_CONDITIONS);
        }

        /** The large image of a condition ("10d"), 0 for an unknown one. */
        public int getResImgWeatherCondition(String icon) {
            return find(icon, IMG_CONDITIONS);
        }

        private static int find(String icon, int[] resIds) {
            // Only the first two characters count. For example, "10n" and "10d" both become "10",
            // which is position 5, ic_10 or img_10. A code not in the list, such as "07", also
            // gives 0.
            if (icon == null || icon.length() < 2) return 0;
            final int index = Arrays.asList(CONDITION_CODES).indexOf(icon.substring(0, 2));
            return index < 0 ? 0 : resIds[index];
        }
    }

    /** The theme's name, a string resource. */
    public final int name;
    public final ColorScheme colorScheme;
    private final int backgroundColor;
    private final int shadowColor;
    private final boolean supportChangingIconFilterColor;
    private final int defaultIconColor;

    AppWidgetTheme(int name, int color, int backgroundColor, int shadowColor, boolean supportChangingIconFilterColor, int defaultIconColor) {
        this.name = name;
        this.colorScheme = new ColorScheme(color);
        this.backgroundColor = backgroundColor;
        this.shadowColor = shadowColor;
        this.supportChangingIconFilterColor = supportChangingIconFilterColor;
        this.defaultIconColor = defaultIconColor;
    }

    /**
     * The density is read on each call, so the shadow sizes follow the display's current density.
     */
    public ThemeData parseThemeData(Context context) {
        return new ThemeData(this, context.getResources().getDisplayMetrics().density);
    }
}
