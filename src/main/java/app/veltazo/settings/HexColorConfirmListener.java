package app.veltazo.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.pririrex.libs.app_widgets.digital_clock.live.VeltaZoSettingsActivity;

/**
 * Accepts the color only when the hex field holds exactly eight hex digits.
 */
public final class HexColorConfirmListener implements View.OnClickListener {
    public final EditText input;
    public final ColorPickedCallback callback;
    public final HexColorPickerView picker;
    public final AlertDialog dialog;

    public HexColorConfirmListener(AlertDialog dialog, EditText input, ColorPickedCallback callback, HexColorPickerView picker) {
        this.input = input;
        this.callback = callback;
        this.picker = picker;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int resultCanceledCode = VeltaZoSettingsActivity.RESULT_CANCELED_CODE;
        EditText inputField = this.input;
        if (!inputField.getText().toString().matches("[0-9a-fA-F]{8}")) {
            inputField.setError("Enter eight hex digits: AARRGGBB");
            return;
        }
        final HexColorPickerView pickerClickCallback = this.picker;
        // The color is read from the picker, not parsed from the text; the text check only gates
        // confirming.
        int selectedColor = pickerClickCallback.getColor();
        ColorPickedCallback colorCallback = this.callback;
        colorCallback.accept(selectedColor);
        this.dialog.dismiss();
    }
}
