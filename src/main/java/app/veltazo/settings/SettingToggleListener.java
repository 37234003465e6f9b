/*
 * Sets one boolean field of the draft settings from a switch or checkbox. The field is chosen by
 * the kind code of the wrapped SettingIntSetter, and the listener then requests a preview redraw.
 */
package app.veltazo.settings;

import android.widget.CompoundButton;

import com.pririrex.libs.app_widgets.digital_clock.live.VeltaZoSettingsActivity;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final VeltaZoSettingsActivity activity;
    public final SettingIntSetter listener;

    public SettingToggleListener(VeltaZoSettingsActivity activity, SettingIntSetter listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        SettingIntSetter settingControl = this.listener;
        // Kinds 2, 4 and 5 are listed; every other kind sets showDate.
        switch (settingControl.kind) {
            case 2:
                settingControl.activity.settings.settingsButton = isChecked;
                break;
            case 4:
                settingControl.activity.settings.seconds = isChecked;
                break;
            case 5:
                settingControl.activity.settings.showAmPm = isChecked;
                break;
            default:
                settingControl.activity.settings.showDate = isChecked;
                break;
        }
        this.activity.schedulePreviewUpdate();
    }
}
