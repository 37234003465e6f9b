package app.veltazo.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.pririrex.libs.app_widgets.digital_clock.live.VeltaZoSettingsActivity;

/**
 * Sets the positive button's listener once the dialog is shown, since getButton returns the button
 * only after that.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText input;
    public final ColorPickedCallback pickerCallback;
    public final HexColorPickerView callback;

    public DialogShowListener(AlertDialog dialog, EditText input, ColorPickedCallback pickerCallback, HexColorPickerView callback) {
        this.dialog = dialog;
        this.input = input;
        this.pickerCallback = pickerCallback;
        this.callback = callback;
    }

    @Override
    public final void onShow(DialogInterface dialogInf) {
        int resultCanceledCode = VeltaZoSettingsActivity.RESULT_CANCELED_CODE;
        AlertDialog dialog = this.dialog;
        // Replacing the listener stops the default automatic dismiss, so the dialog closes only
        // when HexColorConfirmListener allows it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new HexColorConfirmListener(dialog, input, pickerCallback, callback));
    }
}
