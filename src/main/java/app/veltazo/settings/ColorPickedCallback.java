/*
 * Applies a color chosen in the picker dialog. It marks the color as user-chosen, stores it in the
 * array slot shared with the opening listener, relabels the button, passes the value on and
 * requests a preview redraw.
 */
package app.veltazo.settings;

import android.widget.Button;

import com.pririrex.libs.app_widgets.digital_clock.live.VeltaZoSettingsActivity;

import java.util.Locale;

public final class ColorPickedCallback implements IntValueListener {
    public final VeltaZoSettingsActivity activity;
    public final int flag;
    public final int[] colors;
    public final Button button;
    public final String title;
    public final IntValueListener callback;

    public ColorPickedCallback(int flag, Button button, VeltaZoSettingsActivity activity, IntValueListener callback, String title, int[] colors) {
        this.activity = activity;
        this.flag = flag;
        this.colors = colors;
        this.button = button;
        this.title = title;
        this.callback = callback;
    }

    @Override
    public final void accept(int color) {
        this.activity.settings.chosenColors |= this.flag;
        // colors[0] is the same array the opener reads, so the next dialog opens on this color.
        this.colors[0] = color;
        // For example, 0xFF00FF00 formats as "#FF00FF00".
        CharSequence hexText = String.format(Locale.ROOT, "#%08X", color);
        this.button.setText(this.title + "  " + hexText);
        this.callback.accept(color);
        this.activity.schedulePreviewUpdate();
    }
}
