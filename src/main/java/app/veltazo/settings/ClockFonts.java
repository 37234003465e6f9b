/*
 * Holds the fixed font tables and the pack-theme lookup used to build default clock settings. The
 * five font arrays run in parallel and are indexed by the same font number, 0 to 14.
 * loadPackThemes joins the two theme lists, findPackTheme clamps a theme number into that joined
 * list, and createSettings starts from neutral defaults before overlaying the chosen pack's colors
 * and a font guessed from the pack's first font name.
 */
package app.veltazo.settings;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import app.R;
import packs.PackThemes;
import packs.PackTheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public abstract class ClockFonts {
    /**
     * Labels shown to the user. Entry i describes the same font as entry i of every other font
     * array.
     */
    public static final String[] fontNames = {
        "Sans", "Sans Thin", "Monospace", "Sans Light", "Sans Medium",
        "Sans Bold", "Sans Black", "Condensed", "Condensed Light", "Condensed Bold",
        "Serif", "Serif Bold", "Serif Monospace", "Casual", "Cursive",
    };
    /**
     * Typeface family names. Bold faces reuse a regular family, so "Sans Bold" at index 5 is
     * "sans-serif" combined with fontBold[5] = 1.
     */
    public static final String[] fontFamilies = {
        "sans-serif", "sans-serif-thin", "monospace", "sans-serif-light", "sans-serif-medium",
        "sans-serif", "sans-serif-black", "sans-serif-condensed", "sans-serif-condensed-light",
        "sans-serif-condensed", "serif", "serif", "serif-monospace", "casual", "cursive",
    };
    /**
     * A 1 marks indexes whose family must be drawn bold to match the label: 5, 9 and 11.
     */
    public static final int[] fontBold = {0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 0, 0};
    // Maps font indexes saved before fontVersion 2 to the current font list.
    public static final int[] fontIndexMap = {0, 1, 2, 0, 1, 5, 0, 1, 5, 2, 7, 7, 14, 5, 3, 4, 14, 14, 2, 2, 2};
    /**
     * Layout resource for each font index, followed by the start and end variants for the same
     * index.
     */
    public static final int[] fontResIds = {
        R.layout.nw_clock2_font_0, R.layout.nw_clock2_font_1, R.layout.nw_clock2_font_2,
        R.layout.nw_clock2_font_3, R.layout.nw_clock2_font_4, R.layout.nw_clock2_font_5,
        R.layout.nw_clock2_font_6, R.layout.nw_clock2_font_7, R.layout.nw_clock2_font_8,
        R.layout.nw_clock2_font_9, R.layout.nw_clock2_font_10, R.layout.nw_clock2_font_11,
        R.layout.nw_clock2_font_12, R.layout.nw_clock2_font_13, R.layout.nw_clock2_font_14
    };
    public static final int[] fontStarts = {
        R.layout.nw_clock2_font_0_start, R.layout.nw_clock2_font_1_start, R.layout.nw_clock2_font_2_start,
        R.layout.nw_clock2_font_3_start, R.layout.nw_clock2_font_4_start, R.layout.nw_clock2_font_5_start,
        R.layout.nw_clock2_font_6_start, R.layout.nw_clock2_font_7_start, R.layout.nw_clock2_font_8_start,
        R.layout.nw_clock2_font_9_start, R.layout.nw_clock2_font_10_start, R.layout.nw_clock2_font_11_start,
        R.layout.nw_clock2_font_12_start, R.layout.nw_clock2_font_13_start, R.layout.nw_clock2_font_14_start
    };
    public static final int[] fontEnds = {
        R.layout.nw_clock2_font_0_end, R.layout.nw_clock2_font_1_end, R.layout.nw_clock2_font_2_end,
        R.layout.nw_clock2_font_3_end, R.layout.nw_clock2_font_4_end, R.layout.nw_clock2_font_5_end,
        R.layout.nw_clock2_font_6_end, R.layout.nw_clock2_font_7_end, R.layout.nw_clock2_font_8_end,
        R.layout.nw_clock2_font_9_end, R.layout.nw_clock2_font_10_end, R.layout.nw_clock2_font_11_end,
        R.layout.nw_clock2_font_12_end, R.layout.nw_clock2_font_13_end, R.layout.nw_clock2_font_14_end
    };

    /**
     * Builds the false-flag list first and appends the true-flag list, so theme numbers in the
     * first list come before those in the second.
     */
    public static PackTheme[] loadPackThemes(Context context) {
        try {
            ArrayList<PackTheme> themes = new ArrayList<>(Arrays.asList(PackThemes.load(context, false)));
            themes.addAll(Arrays.asList(PackThemes.load(context, true)));
            return themes.toArray(new PackTheme[0]);
        } catch (RuntimeException error) {
            Log.w("VeltaZo2", "Pack theme unavailable; using neutral defaults", error);
            return new PackTheme[0];
        }
    }

    /**
     * Builds a complete settings object. The order matters because each later step overwrites the
     * ones before it: neutral defaults, then pack colors and font, then the theme 0 color
     * resource.
     */
    public static ClockSettings createSettings(Context context, int theme) {
        ClockSettings defaults = new ClockSettings();
        defaults.timeFont = defaults.dateFont = 0;
        defaults.format = defaults.dateFormat = 0;
        defaults.timeColor = defaults.dateColor = Color.WHITE;
        // ARGB black with alpha 0x99 out of 0xFF, so the background is partly transparent.
        defaults.backgroundColor = 0x99000000;
        defaults.background = defaults.packBackground = 0;
        defaults.timeSize = 54;
        defaults.dateSize = 18;
        defaults.padding = 12;
        defaults.radius = 16;
        defaults.alignment = 1;
        defaults.tapAction = 0;
        defaults.seconds = false;
        defaults.showDate = true;
        defaults.showAmPm = false;
        defaults.settingsButton = true;
        defaults.chosenColors = 0;
        defaults.theme = theme;
        // Themes are loaded again on every call. An out-of-range theme number still picks the
        // nearest pack.
        PackTheme pack = findPackTheme(context, theme);
        if (pack != null) {
            defaults.timeColor = defaults.dateColor = pack.style.textColor;
            defaults.backgroundColor = pack.backgroundColor;
            // Only the first pack font is examined, and a pack with no fonts keeps font 0.
            if (pack.fonts.length > 0) {
                String name = String.valueOf(pack.fonts[0].displayName).toLowerCase(Locale.ROOT);
                // The tests run in order and the first match wins. For example, "Monofonto
                // Regular" lowercases to a name that contains "monofonto" and gives 2, while a
                // name with no listed keyword gives 0.
                int font = name.contains("80") ? 14 : name.contains("8-bit") ? 2
                        : name.contains("overseer") ? 7 : name.contains("monofonto") ? 2 : 0;
                defaults.timeFont = defaults.dateFont = font;
            }
        }
        // Theme 0 takes the text color resource when it is set.
        int normal = context.getColor(R.color.nw_clock2_default_text_color);
        // A color value of 0 is treated as unset, so the pack or white text color stays in place.
        if (theme == 0 && normal != 0) {
            defaults.timeColor = defaults.dateColor = normal;
        }
        return defaults;
    }

    /**
     * Returns null only when no themes load. For example, with 3 themes a request of 7 gives index
     * 2 and a request of -1 gives index 0.
     */
    public static PackTheme findPackTheme(Context context, int requested) {
        PackTheme[] themes = loadPackThemes(context);
        return themes.length == 0 ? null :
                themes[ClockSettings.clamp(requested, 0, themes.length - 1)];
    }
}
