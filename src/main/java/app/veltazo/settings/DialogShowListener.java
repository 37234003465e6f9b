/*
 * Once the color dialog is showing, installs a listener on its positive button in place of the
 * default one that always dismisses. The dialog then closes only when the hex input passes
 * validation.
 */
package app.veltazo.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final ColorPickedCallback callback;
    public final HexColorPickerView picker;

    public DialogShowListener(AlertDialog dialog, EditText input, ColorPickedCallback callback, HexColorPickerView picker) {
        this.dialog = dialog;
        this.input = input;
        this.callback = callback;
        this.picker = picker;
    }

    @Override
    public final void onShow(DialogInterface dialogInf) {
        // getButton returns the button only after the dialog is shown, which is why this runs in
        // onShow.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new HexColorConfirmListener(dialog, input, callback, picker));
    }
}
