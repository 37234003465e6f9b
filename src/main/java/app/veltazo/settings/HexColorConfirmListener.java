/*
 * Validates the hex field when "Use color" is pressed. It applies the picker's color and closes
 * the dialog only for valid input; otherwise it shows an error and leaves the dialog open.
 */
package app.veltazo.settings;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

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
        // Requires exactly eight hex digits with no "#". For example, "FF00FF" has only six digits
        // and is rejected.
        if (!input.getText().toString().matches("[0-9a-fA-F]{8}")) {
            input.setError("Enter eight hex digits: AARRGGBB");
            return;
        }
        // The applied color is read from the picker, not parsed from the text field.
        int selectedColor = this.picker.getColor();
        this.callback.accept(selectedColor);
        this.dialog.dismiss();
    }
}
