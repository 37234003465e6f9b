/*
 * Opens the color picker dialog for one color setting. It builds the picker with alpha and hex
 * entry visible, hides the material color spinner, and wraps the result path in a
 * ColorPickedCallback. The dialog's positive button is wired only after the dialog is shown,
 * through DialogShowListener, so that invalid hex input can keep the dialog open.
 */
package app.veltazo.settings;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pririrex.libs.app_widgets.digital_clock.live.VeltaZoSettingsActivity;

import picker.HexFilters;
import com.rarepebble.colorpicker.R;
import rendering.WidgetRenderer;

public final class ColorPickerOpenListener implements View.OnClickListener {
    public final VeltaZoSettingsActivity activity;
    public final String title;
    public final int[] colors;
    public final int flag;
    public final Button button;
    public final IntValueListener callback;

    public ColorPickerOpenListener(int flag, Button button, VeltaZoSettingsActivity activity, IntValueListener callback, String title, int[] colors) {
        this.activity = activity;
        this.title = title;
        this.colors = colors;
        this.flag = flag;
        this.button = button;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // If this color's flag is not yet set in chosenColors, alpha is forced to opaque. For
        // example, 0x00123456 opens as 0xFF123456, so the picker starts on a visible color.
        int initialColor = this.colors[0];
        if ((this.activity.settings.chosenColors & this.flag) == 0)
            initialColor |= 0xFF000000;
        // A new callback is built on each click and carries the same shared colors array.
        ColorPickedCallback callback = new ColorPickedCallback(flag, button, activity, this.callback, title, colors);
        int padding = WidgetRenderer.dp(activity, 8);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(activity.createText(13, "Pick a color visually, then adjust brightness and transparency. Hex: AARRGGBB."));

        HexColorPickerView picker = new HexColorPickerView(activity);
        picker.alphaSlider.setVisibility(View.VISIBLE);
        picker.hexEdit.setFilters(HexFilters.INPUT_FILTERS);
        // Run the current text through the new filters.
        picker.hexEdit.setText(picker.hexEdit.getText());
        picker.hexEdit.setVisibility(View.VISIBLE);
        picker.setColor(initialColor);
        content.addView(picker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        picker.findViewById(R.id.hacp_897f2682__spinner__material_colors).setVisibility(View.GONE);
        final EditText input = picker.findViewById(R.id.hacp_897f2682__hexEdit);
        input.setContentDescription("Hex color, AARRGGBB");
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        // The positive button gets a null listener here because AlertDialog buttons exist only
        // after show(), and the replacement listener then stops the automatic dismiss.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(scroll).setNegativeButton("Cancel", null).setPositiveButton("Use color", null).create();
        dialog.setOnShowListener(new DialogShowListener(dialog, input, callback, picker));
        dialog.show();
    }
}
