package fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;



import com.pririrex.libs.app_widgets.digital_clock.R;
import com.pririrex.libs.app_widgets.digital_clock.utils.LibSettings;
import com.pririrex.libs.app_widgets.digital_clock.utils.LibSettings.AppWidgets.Theme;
import com.pririrex.libs.app_widgets.digital_clock.utils.LibSettings.ClockAppWidgets;
import com.pririrex.libs.commons.utils.CommonSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Edits the settings of one digital clock widget; the widget is drawn again after each change. */
public class WidgetSettingsFragment extends AppWidgetSettingsControls {

    /**
     * The key starts with the class name so it cannot clash with other argument keys.
     */
    public static final String ARG_APP_WIDGET_ID = WidgetSettingsFragment.class.getName() + ".APP_WIDGET_ID";

    /** By {@code R.array.nw__digital_clock__text_colors}; transparent takes the theme's colour. */
    private static final int[] TEXT_COLORS = {Color.TRANSPARENT, Color.WHITE, Color.BLACK, 0xFFFFC107, 0xFF2196F3};
    /** By {@code R.array.nw__digital_clock__background_colors} after "Theme"; transparent is no background. */
    private static final int[] BACKGROUND_COLORS = {Color.TRANSPARENT, Color.WHITE, Color.BLACK, 0x80000000, 0xFF3F51B5};

    private final LibSettings.DigitalClockAppWidgets mSettings = LibSettings.DigitalClockAppWidgets.INSTANCE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must be set before bind(), which reads and stores settings by it.
        // requireArguments() throws when there are none.
        mAppWidgetId = requireArguments().getInt(ARG_APP_WIDGET_ID);
        mView = inflater.inflate(R.layout.nw__digital_clock__settings, container, false);
        bind();
        return mView;
    }

    @Override
    protected void store(Context context, int appWidgetId, String column, Object value) {
        mSettings.set(context, appWidgetId, column, value);
    }

    @Override
    protected void bind() {
        final Context context = requireContext();
        final int id = mAppWidgetId;
        // Whether the alternate theme set is used depends on the widget id.
        final Theme[] themes = LibSettings.AppWidgets.getThemes(context, CommonSettings.isAppWidgetAlternate(id));
        // A stored index outside the list shows as theme 0. The stored value stays as it is until
        // the user picks.
        final int themeIndex = inRange(mSettings.getThemeIndex(context, id), themes.length);
        final Theme theme = themes[themeIndex];
        final Date now = new Date();

        final String[] names = new String[themes.length];
        for (int i = 0; i < themes.length; i++) names[i] = getString(themes[i].name);
        // bind() runs again after this, so the time, date and font lists follow the new theme.
        spinner(R.id.nw__digital_clock_settings__theme, names, themeIndex, i -> set(ClockAppWidgets.COLUMN_THEME, i));

        final String[] times = new String[theme.timeFormats.length];
        // Each format is shown as the current time in it, so the labels are examples, not
        // patterns.
        for (int i = 0; i < times.length; i++) times[i] = theme.timeFormats[i].format(now);
        // The time and date format indexes are read and stored without a widget id.
        spinner(R.id.nw__digital_clock_settings__time_format, times, inRange(mSettings.getTimeFormatIndex(context), times.length),
                i -> change(() -> mSettings.setTimeFormatIndex(context, i)));

        final String[] dates = new String[theme.dateFormats.length];
        for (int i = 0; i < dates.length; i++) {
            final StringBuilder date = new StringBuilder();
            // A date format is several patterns whose outputs are joined and upper-cased, in the
            // default locale.
            for (String part : theme.dateFormats[i].patternParts) date.append(new SimpleDateFormat(part).format(now).toUpperCase());
            dates[i] = date.toString();
        }
        spinner(R.id.nw__digital_clock_settings__date_format, dates, inRange(mSettings.getDateFormatIndex(context), dates.length),
                i -> change(() -> mSettings.setDateFormatIndex(context, i)));

        toggle(R.id.nw__digital_clock_settings__date_shown, mSettings.isDateShown(context, id), ClockAppWidgets.COLUMN_DATE_SHOWN);
        toggle(R.id.nw__digital_clock_settings__highlight_day, mSettings.isHighlightDay(context, id), ClockAppWidgets.COLUMN_HIGHLIGHT_DAY);
        toggle(R.id.nw__digital_clock_settings__button_settings, mSettings.isButtonSettingsShown(context, id),
                ClockAppWidgets.COLUMN_BUTTON_SETTINGS_SHOWN);

        final String[] fonts = new String[theme.fonts.length];
        for (int i = 0; i < fonts.length; i++) fonts[i] = theme.fonts[i].displayName;
        spinner(R.id.nw__digital_clock_settings__font, fonts, inRange(mSettings.getFontIndex(context, id), fonts.length),
                i -> set(ClockAppWidgets.COLUMN_FONT, i));
        // The time, AM/PM and date fonts share one label list, and each index is kept in range on
        // its own.
        spinner(R.id.nw__digital_clock_settings__ampm_font, fonts, inRange(mSettings.getAmpmFontIndex(context, id), fonts.length),
                i -> set(ClockAppWidgets.COLUMN_AMPM_FONT, i));
        spinner(R.id.nw__digital_clock_settings__date_font, fonts, inRange(mSettings.getDateFontIndex(context, id), fonts.length),
                i -> set(ClockAppWidgets.COLUMN_DATE_FONT, i));

        // The pick index is used directly on TEXT_COLORS, so the string array needs the same
        // length. An unknown stored colour shows as entry 0.
        spinner(R.id.nw__digital_clock_settings__text_color, getResources().getStringArray(R.array.nw__digital_clock__text_colors),
                indexOf(TEXT_COLORS, mSettings.getTextColor(context, id)), i -> set(ClockAppWidgets.COLUMN_TEXT_COLOR, TEXT_COLORS[i]));

        // A theme with artwork offers numbered backgrounds, stored by index. Any other theme
        // offers "Theme" and then the colours, stored as a colour.
        if (theme.backgroundDrawableResIds != null) {
            final String[] backgrounds = new String[theme.backgroundDrawableResIds.length];
            // Labels count from 1, so index 0 is shown as background 1.
            for (int i = 0; i < backgrounds.length; i++) backgrounds[i] = getString(R.string.nw__digital_clock__background_n, i + 1);
            spinner(R.id.nw__digital_clock_settings__background, backgrounds,
                    inRange(mSettings.getBackgroundIndex(context, id), backgrounds.length), i -> set(ClockAppWidgets.COLUMN_BACKGROUND_INDEX, i));
        } else {
            final List<String> backgrounds = new ArrayList<>();
            backgrounds.add(getString(R.string.nw__digital_clock__theme));
            Collections.addAll(backgrounds, getResources().getStringArray(R.array.nw__digital_clock__background_colors));
            // 1 is no colour on offer: it comes back only while the widget has no colour of its own.
            final int color = mSettings.getBackgroundColor(context, id, 1);
            // Entry 0 stores null, and entry i stores BACKGROUND_COLORS[i - 1]. An unknown stored
            // colour shows as entry 1.
            spinner(R.id.nw__digital_clock_settings__background, backgrounds.toArray(new String[0]),
                    color == 1 ? 0 : indexOf(BACKGROUND_COLORS, color) + 1,
                    i -> set(ClockAppWidgets.COLUMN_BACKGROUND_COLOR, i == 0 ? null : BACKGROUND_COLORS[i - 1]));
        }

        // The tap opens the date settings (first) or one of the launcher's apps.
        final PackageManager pm = context.getPackageManager();
        // This runs on every bind(), so once after each change.
        final List<ResolveInfo> launchables = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        // components is filled in the sorted order, so its index i matches apps entry i.
        Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(pm));
        final List<String> apps = new ArrayList<>();
        final List<ComponentName> components = new ArrayList<>();
        apps.add(getString(R.string.nw__digital_clock__date_settings));
        // null at index 0 matches the date settings entry in apps.
        components.add(null);
        for (ResolveInfo info : launchables) {
            apps.add(String.valueOf(info.loadLabel(pm)));
            components.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        // A stored shortcut that is not in the list shows as entry 0, the date settings. A pick
        // stores the flattened component.
        spinner(R.id.nw__digital_clock_settings__app_shortcut, apps.toArray(new String[0]),
                Math.max(0, components.indexOf(mSettings.getAppShortcut(context, id))),
                i -> set(ClockAppWidgets.COLUMN_APP_SHORTCUT, i == 0 ? null : components.get(i).flattenToString()));
    }

    /**
     * Any index out of range, negatives included, becomes 0 and not the nearest end.
     */
    private static int inRange(int index, int count) {
        return index < 0 || index >= count ? 0 : index;
    }

    /**
     * An unknown value gives 0 and never -1, so the selection is always valid.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) if (values[i] == value) return i;
        return 0;
    }
}
