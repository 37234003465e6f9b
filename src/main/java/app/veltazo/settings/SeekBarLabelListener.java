/*
 * Forwards a seek bar's value, shifted by a fixed offset, into a setting. It updates the label
 * text and then requests a preview redraw.
 */
package app.veltazo.settings;

import android.widget.SeekBar;
import android.widget.TextView;

import com.pririrex.libs.app_widgets.digital_clock.live.VeltaZoSettingsActivity;

public final class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
    public final VeltaZoSettingsActivity activity;
    public final TextView label;
    public final String labelText;
    public final int offset;
    public final IntValueListener callback;

    public SeekBarLabelListener(VeltaZoSettingsActivity activity, TextView label, String labelText, int offset, IntValueListener callback) {
        this.activity = activity;
        this.label = label;
        this.labelText = labelText;
        this.offset = offset;
        this.callback = callback;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Changes made by code, such as restoring a saved value, are ignored, so only user drags
        // write the setting.
        if (!fromUser) {
            return;
        }
        // The bar starts at 0, so the offset moves it into the setting's range. For example,
        // progress 0 with offset 20 gives 20.
        this.label.setText(this.labelText + ": " + (progress + this.offset));
        this.callback.accept(progress + this.offset);
        this.activity.schedulePreviewUpdate();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
