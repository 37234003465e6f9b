package com.pririrex.libs.app_widgets.digital_clock.utils;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;

import com.pririrex.libs.app_widgets.digital_clock.R;
import com.pririrex.libs.commons.utils.WidgetRows;

import bratania.android.res.Font;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Settings of the digital clock widgets: each widget's own settings in this provider's table (one row a
 * widget, its {@code _id} the widget id), the time and date formats of all widgets in preferences, and the
 * themes the widgets are drawn with.
 */
public class LibSettings extends SimpleProvider {

    /** Per-widget settings; a missing row or value takes its default. */
    @Table("digital_clock_app_widgets")
    public interface ClockAppWidgets extends BaseTable {
        /**
         * An index into getThemes for the widget's kind; the default is 0.
         */
        @Column(type = Column.Type.INTEGER)
        String COLUMN_THEME = "theme";
        /** The app that a tap opens, as a flattened component name; none opens the date settings. */
        @Column(type = Column.Type.TEXT)
        String COLUMN_APP_SHORTCUT = "app_shortcut";
        /**
         * Default 1, so a new widget shows the settings button.
         */
        @Column(type = Column.Type.INTEGER)
        String COLUMN_BUTTON_SETTINGS_SHOWN = "button_settings_shown";
        /** Overrides the theme's background colour; 0 is no background. */
        @Column(type = Column.Type.INTEGER)
        String COLUMN_BACKGROUND_COLOR = "background_color";
        /** Which of the theme's background drawables. */
        @Column(type = Column.Type.INTEGER)
        String COLUMN_BACKGROUND_INDEX = "background_index";
        /**
         * An index into the theme's fonts; the default is 0. Every theme has the same fonts.
         */
        @Column(type = Column.Type.INTEGER)
        String COLUMN_FONT = "font";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_AMPM_FONT = "ampm_font";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_DATE_FONT = "date_font";
        /** A transparent colour (the default) takes the theme's colour. */
        @Column(type = Column.Type.INTEGER)
        String COLUMN_TEXT_COLOR = "text_color";
        /**
         * Default 0, no highlight.
         */
        @Column(type = Column.Type.INTEGER)
        String COLUMN_HIGHLIGHT_DAY = "highlight_day";
        /**
         * Default 1, so the date is shown.
         */
        @Column(type = Column.Type.INTEGER)
        String COLUMN_DATE_SHOWN = "date_shown";
    }

    @Override
    protected String getDatabaseFileName() {
        // Renaming the file starts every widget with an empty table, since the old file is no
        // longer read.
        return "digital-clock-app-widget.settings";
    }

    /** A date drawn part by part: each pattern part with the {@link Calendar} field it shows, -1 for separators. */
    public static class DateFormat {
        /**
         * Parallel to patternFields and of the same length. For example, "EEE" goes with
         * Calendar.DAY_OF_WEEK.
         */
        public final String[] patternParts;
        public final int[] patternFields;

        public DateFormat(String[] patternParts, int[] patternFields) {
            this.patternParts = patternParts;
            this.patternFields = patternFields;
        }
    }

    public static class AppWidgets {

        /**
         * Asset paths.
         */
        static final String FONT_MONO = "fonts/nw__digital_clock__mono.ttf";
        static final String FONT_SERIF = "fonts/nw__digital_clock__serif.ttf";

        public static class ColorScheme {
            /** The text colour. */
            public final int color;

            public ColorScheme(int color) {
                this.color = color;
            }
        }

        public static class Theme {
            /** The theme's name, a string resource. */
            public final int name;
            public final ColorScheme colorScheme;
            /** Background colour where there are no background drawables; 0 is no background. */
            public final int backgroundColor;
            /** The background drawables to choose from, or null to use a colour. */
            public final int[] backgroundDrawableResIds;
            /** The colour background has square notches at its corners instead of round ones. */
            public final boolean backgroundThemecraftShape;
            /**
             * In pixels; getThemes converts 6dp.
             */
            public final float backgroundThemecraftShapeCornerRadius;
            /** Drawn over the colour background, 0 for none. */
            public final int backgroundShadowColor;
            /** 0 the shadow covers the top half, 1 the bottom half, else all. */
            public final int backgroundShadowColorVerticalGravity;
            /**
             * The same settings icon in every theme.
             */
            public final int resIcAppWidgetSettings = R.drawable.nw__digital_clock__ic_settings;
            public final Font[] fonts;
            /** Fonts for the highlighted day, by date font index; null draws it in the date font, bold. */
            public final Font[] highlightFonts = null;
            public final SimpleDateFormat[] timeFormats;
            public final DateFormat[] dateFormats;

            Theme(int name, int color, int backgroundColor, int[] backgroundDrawableResIds,
                  boolean backgroundThemecraftShape, float backgroundThemecraftShapeCornerRadius,
                  int backgroundShadowColor, int backgroundShadowColorVerticalGravity) {
                this.name = name;
                this.colorScheme = new ColorScheme(color);
                this.backgroundColor = backgroundColor;
                this.backgroundDrawableResIds = backgroundDrawableResIds;
                this.backgroundThemecraftShape = backgroundThemecraftShape;
                this.backgroundThemecraftShapeCornerRadius = backgroundThemecraftShapeCornerRadius;
                this.backgroundShadowColor = backgroundShadowColor;
                this.backgroundShadowColorVerticalGravity = backgroundShadowColorVerticalGravity;
                // Every theme has the same fonts and formats, so their indexes hold across themes.
                this.fonts = new Font[]{
                        new Font(FONT_MONO, "Mono", Typeface.NORMAL, 0f, 0f, 0.05f, 0f),
                        new Font(FONT_MONO, "Mono Bold", Typeface.BOLD, 0f, 0f, 0.05f, 0f),
                        new Font(FONT_SERIF, "Serif", Typeface.NORMAL, 0f, 0f, 0.05f, 0f)};
                // Index 0 is 24-hour, index 1 is 12-hour with a marker. At five past two in the
                // afternoon they give "14:05" and "2:05 PM" in an English locale.
                this.timeFormats = new SimpleDateFormat[]{new SimpleDateFormat("HH:mm"), new SimpleDateFormat("h:mm a")};
                // Index 0 shows weekday, day and month names with spaces. Index 1 shows day,
                // two-digit month and four-digit year with dots.
                this.dateFormats = new DateFormat[]{
                        new DateFormat(new String[]{"EEE", " ", "d", " ", "MMM"},
                                new int[]{Calendar.DAY_OF_WEEK, -1, Calendar.DAY_OF_MONTH, -1, Calendar.MONTH}),
                        new DateFormat(new String[]{"d", ".", "MM", ".", "yyyy"},
                                new int[]{Calendar.DAY_OF_MONTH, -1, Calendar.MONTH, -1, Calendar.YEAR})};
            }

            /** The date (and am/pm) text size for a time text size. */
            public static float getTextSizeForDate(float timeTextSize) {
                // For example, a time size of 50 gives a date size of 20.
                return timeTextSize * 0.4f;
            }
        }

        /** The themes of the widgets, or of the alternate widgets. */
        public static Theme[] getThemes(Context context, boolean alternate) {
            // The two lists differ in length (2 against 3), so a stored theme index holds only
            // within the widget's own list.
            if (alternate) return new Theme[]{
                    new Theme(R.string.nw__digital_clock__theme_cards, 0xFF212121, 0,
                            new int[]{R.drawable.nw__digital_clock__bg_card_light, R.drawable.nw__digital_clock__bg_card_amber},
                            false, 0f, 0, 0),
                    new Theme(R.string.nw__digital_clock__theme_ink, 0xFF212121, 0, null, false, 0f, 0, 0)};
            // 6dp in pixels, e.g. 18 at density 3.0.
            final float corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.getResources().getDisplayMetrics());
            // Stored theme indexes follow this order; reordering changes every widget's saved
            // theme.
            return new Theme[]{
                    new Theme(R.string.nw__digital_clock__theme_plain, Color.WHITE, 0, null, false, 0f, 0, 0),
                    new Theme(R.string.nw__digital_clock__theme_panel, Color.WHITE, 0xCC000000, null, false, 0f, 0, 0),
                    new Theme(R.string.nw__digital_clock__theme_themecraft, 0xFFFFEB3B, 0xFF37474F, null, true, corner, 0x40000000, 1)};
        }
    }

    /** The digital clock widgets' settings; {@link #INSTANCE} is the one instance. */
    public static final class DigitalClockAppWidgets {

        public static final DigitalClockAppWidgets INSTANCE = new DigitalClockAppWidgets();

        private static final String PREFS_NAME = "nw__digital_clock__settings";
        private static final String KEY_TIME_FORMAT = "time_format";
        private static final String KEY_DATE_FORMAT = "date_format";

        private DigitalClockAppWidgets() {
        }

        /**
         * The row whose _id is the widget id.
         */
        private static Uri getUri(Context context, int appWidgetId) {
            return SimpleContract.getContentItemUri(context, LibSettings.class, ClockAppWidgets.class, appWidgetId);
        }

        private static String get(Context context, int appWidgetId, String column) {
            return WidgetRows.get(context, getUri(context, appWidgetId), column);
        }

        private static int getInt(Context context, int appWidgetId, String column, int defaultValue) {
            final String value = get(context, appWidgetId, column);
            // Values come back as text. Booleans were stored as 1 or 0 by set, so they parse as
            // ints.
            return value == null ? defaultValue : Integer.parseInt(value);
        }

        /** Stores one setting of a widget: an Integer, a Boolean, a String, or null to take the default again. */
        public void set(Context context, int appWidgetId, String column, Object value) {
            final ContentValues values = new ContentValues();
            // Booleans are stored as 1 or 0 so getInt can read them back. Any other non-null
            // value, such as a Long, is stored as its text.
            if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
            else if (value instanceof Integer) values.put(column, (Integer) value);
            else if (value != null) values.put(column, value.toString());
            else values.putNull(column);
            WidgetRows.put(context, getUri(context, appWidgetId),
                    SimpleContract.getContentUri(context, LibSettings.class, ClockAppWidgets.class), appWidgetId, values);
        }

        public ContentProviderOperation getCpoToDeleteSettings(Context context, int appWidgetId) {
            // This only builds the delete for the widget's row; the caller applies it, which lets
            // several go in one batch.
            return ContentProviderOperation.newDelete(getUri(context, appWidgetId)).build();
        }

        public int getThemeIndex(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, ClockAppWidgets.COLUMN_THEME, 0);
        }

        public ComponentName getAppShortcut(Context context, int appWidgetId) {
            final String app = get(context, appWidgetId, ClockAppWidgets.COLUMN_APP_SHORTCUT);
            // A string that does not unflatten gives null, the same as no shortcut: a tap then
            // opens the date settings.
            return app == null ? null : ComponentName.unflattenFromString(app);
        }

        public boolean isButtonSettingsShown(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, ClockAppWidgets.COLUMN_BUTTON_SETTINGS_SHOWN, 1) != 0;
        }

        public int getBackgroundColor(Context context, int appWidgetId, int themeColor) {
            // The default is the themeColor passed in, so an unset row follows the theme. A stored
            // 0 means no background.
            return getInt(context, appWidgetId, ClockAppWidgets.COLUMN_BACKGROUND_COLOR, themeColor);
        }

        public int getBackgroundIndex(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, ClockAppWidgets.COLUMN_BACKGROUND_INDEX, 0);
        }

        public int getFontIndex(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, ClockAppWidgets.COLUMN_FONT, 0);
        }

        public int getAmpmFontIndex(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, ClockAppWidgets.COLUMN_AMPM_FONT, 0);
        }

        public int getDateFontIndex(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, ClockAppWidgets.COLUMN_DATE_FONT, 0);
        }

        public int getTextColor(Context context, int appWidgetId) {
            // Color.TRANSPARENT is 0, so storing 0 is the same as leaving it unset: the theme's
            // colour.
            return getInt(context, appWidgetId, ClockAppWidgets.COLUMN_TEXT_COLOR, Color.TRANSPARENT);
        }

        public boolean isHighlightDay(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, ClockAppWidgets.COLUMN_HIGHLIGHT_DAY, 0) != 0;
        }

        public boolean isDateShown(Context context, int appWidgetId) {
            return getInt(context, appWidgetId, ClockAppWidgets.COLUMN_DATE_SHOWN, 1) != 0;
        }

        private static SharedPreferences prefs(Context context) {
            // These preferences are shared by all widgets, unlike the per-widget table.
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        /** The time format of all widgets, an index into each theme's time formats. */
        public int getTimeFormatIndex(Context context) {
            // Default 0, the 24-hour format.
            return prefs(context).getInt(KEY_TIME_FORMAT, 0);
        }

        public void setTimeFormatIndex(Context context, int index) {
            // apply writes in the background; reads in this process see the new value at once.
            prefs(context).edit().putInt(KEY_TIME_FORMAT, index).apply();
        }

        /** The date format of all widgets, an index into each theme's date formats. */
        public int getDateFormatIndex(Context context) {
            // Default 0, the weekday, day and month form.
            return prefs(context).getInt(KEY_DATE_FORMAT, 0);
        }

        public void setDateFormatIndex(Context context, int index) {
            prefs(context).edit().putInt(KEY_DATE_FORMAT, index).apply();
        }
    }
}
