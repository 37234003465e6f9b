/*
 * Writes an int into the field of the activity's draft settings that is chosen by a numeric kind
 * code. Some kinds also rebuild the screen. SettingToggleListener reuses the same kind codes for
 * boolean fields.
 */
package app.veltazo.settings;

import com.pririrex.libs.app_widgets.digital_clock.live.VeltaZoSettingsActivity;

public final class SettingIntSetter implements IntValueListener {
    public final int kind;
    public final VeltaZoSettingsActivity activity;

    public SettingIntSetter(VeltaZoSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void accept(int value) {
        switch (kind) {
            case 0:
                activity.settings.alignment = value;
                break;
            case 1:
                activity.settings.tapAction = value;
                break;
            case 3:
                activity.settings.format = value;
                break;
            case 6:
                activity.settings.timeFont = value;
                break;
            case 7:
                // A theme change replaces the whole draft with that theme's defaults, which
                // discards earlier edits, and rebuilds the controls to match.
                activity.settings = ClockFonts.createSettings(activity, value);
                activity.buildLayout();
                break;
            case 8:
                activity.settings.timeSize = value;
                break;
            case 9:
                activity.settings.timeColor = value;
                break;
            case 11:
                activity.settings.dateFormat = value;
                break;
            case 12:
                activity.settings.dateFont = value;
                break;
            case 13:
                activity.settings.dateSize = value;
                break;
            case 14:
                activity.settings.dateColor = value;
                break;
            case 15:
                activity.settings.background = value;
                break;
            case 16:
                activity.settings.packBackground = value;
                break;
            case 17:
                activity.settings.backgroundColor = value;
                // Picking a background color also switches the background mode to 1, and the
                // rebuild shows that change.
                activity.settings.background = 1;
                activity.buildLayout();
                break;
            case 18:
                activity.settings.radius = value;
                break;
            // Every kind not listed above writes padding.
            default:
                activity.settings.padding = value;
                break;
        }
    }
}
