/*
 * Passes a spinner's newly chosen position to a callback, but only when the position actually
 * changes, and then requests a preview redraw.
 */
package app.veltazo.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.pririrex.libs.app_widgets.digital_clock.live.VeltaZoSettingsActivity;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final VeltaZoSettingsActivity activity;
    public final IntValueListener callback;
    public int lastSelectedEntry;

    public SpinnerSelectionListener(VeltaZoSettingsActivity activity, Spinner spinner, IntValueListener callback) {
        this.activity = activity;
        this.callback = callback;
        // Storing the starting position makes the selection event that Android sends when the
        // spinner is first laid out look unchanged, so it does not write the setting.
        lastSelectedEntry = spinner.getSelectedItemPosition();
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting the current position again does nothing, which also stops repeat rebuilds from
        // callbacks like a theme change.
        if (lastSelectedEntry == position) return;
        lastSelectedEntry = position;
        callback.accept(position);
        activity.schedulePreviewUpdate();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // not used
    }
}
