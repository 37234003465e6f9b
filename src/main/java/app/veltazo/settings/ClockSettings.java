/*
 * Holds one widget's clock configuration and converts it to and from the JSON string kept in
 * preferences. load merges a stored string into an existing object and clamps most numeric fields
 * into their allowed ranges. toJson always writes fontVersion 2, so any string it produced is
 * never remapped again. timePattern turns the format, seconds and AM/PM choices into a date-format
 * pattern.
 */
package app.veltazo.settings;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClockSettings {
    /**
     * Colors are ARGB ints. chosenColors is a bit set of the colors the user has picked by hand.
     */
    public int theme, timeFont, dateFont, format, dateFormat, timeColor, dateColor, backgroundColor,
            background, packBackground, timeSize, dateSize, padding, radius, alignment, tapAction, chosenColors;
    public boolean seconds, showDate, showAmPm, settingsButton;
    /**
     * Expects min <= max. For example, clamp(200, 20, 150) gives 150 and clamp(5, 20, 150) gives
     * 20.
     */
    public static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }

    /**
     * Null input leaves s untouched. Malformed JSON fails in the constructor, before any field is
     * assigned, so s keeps all its prior values.
     */
    public static void load(String json, ClockSettings s) {
        if (json == null) return;
        try {
            JSONObject o = new JSONObject(json);
            // Theme, the fonts and the three colors fall back to the values already in s, so a
            // string missing them keeps the defaults the caller put there.
            s.theme = o.optInt("theme", s.theme);
            s.timeFont = o.optInt("timeFont", s.timeFont);
            s.dateFont = o.optInt("dateFont", s.dateFont);
            // A string without fontVersion counts as version 1 and its font indexes are remapped.
            // For example, a stored font 13 becomes fontIndexMap[13] = 5, and a stored 30 is first
            // clamped to 20 and becomes 2.
            if (o.optInt("fontVersion", 1) < 2) {
                s.timeFont = ClockFonts.fontIndexMap[clamp(s.timeFont, 0, ClockFonts.fontIndexMap.length - 1)];
                s.dateFont = ClockFonts.fontIndexMap[clamp(s.dateFont, 0, ClockFonts.fontIndexMap.length - 1)];
            }
            // These fields fall back to fixed defaults, not to the current values in s.
            s.format = clamp(o.optInt("format", 0), 0, 2); s.dateFormat = clamp(o.optInt("dateFormat", 0), 0, 4);
            s.timeColor = o.optInt("timeColor", s.timeColor); s.dateColor = o.optInt("dateColor", s.dateColor);
            // The & 7 keeps only the low three bits of chosenColors.
            s.backgroundColor = o.optInt("backgroundColor", s.backgroundColor); s.chosenColors = o.optInt("chosenColors", 0) & 7;
            // packBackground has no upper bound here, only a floor of 0.
            s.background = clamp(o.optInt("background", 0), 0, 2); s.packBackground = Math.max(0, o.optInt("packBackground", 0));
            s.timeSize = clamp(o.optInt("timeSize", 54), 20, 150); s.dateSize = clamp(o.optInt("dateSize", 18), 10, 150);
            s.padding = clamp(o.optInt("padding", 12), 0, 32); s.radius = clamp(o.optInt("radius", 16), 0, 40);
            s.alignment = clamp(o.optInt("alignment", 1), 0, 2); s.tapAction = clamp(o.optInt("tapAction", 0), 0, 1);
            s.seconds = o.optBoolean("seconds", false); s.showDate = o.optBoolean("showDate", true);
            s.showAmPm = o.optBoolean("showAmPm", false); s.settingsButton = o.optBoolean("settingsButton", true);
        } catch (JSONException ignored) {}
    }

    /**
     * A JSONException is rethrown as an unchecked exception, so callers always get a string or an
     * exception, never null.
     */
    public final String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("fontVersion", 2).put("theme", theme).put("timeFont", timeFont).put("dateFont", dateFont).put("format", format)
                    .put("dateFormat", dateFormat).put("timeColor", timeColor).put("dateColor", dateColor).put("backgroundColor", backgroundColor)
                    .put("background", background).put("packBackground", packBackground).put("timeSize", timeSize).put("dateSize", dateSize)
                    .put("padding", padding).put("radius", radius).put("alignment", alignment).put("tapAction", tapAction).put("seconds", seconds)
                    .put("showDate", showDate).put("showAmPm", showAmPm).put("settingsButton", settingsButton).put("chosenColors", chosenColors);
        } catch (JSONException e) { throw new IllegalStateException(e); }
        return o.toString();
    }

    /**
     * format 2 always uses 24-hour time, format 0 uses it only on the widget, and format 1 uses
     * 12-hour time. For example, format 1 with seconds and showAmPm gives "h:mm:ss a".
     */
    public final String timePattern(boolean forWidget) {
        boolean force24 = format == 2 || (format == 0 && forWidget);
        return (force24 ? "HH:mm" : "h:mm") + (seconds ? ":ss" : "") + (force24 || !showAmPm ? "" : " a");
    }
}
