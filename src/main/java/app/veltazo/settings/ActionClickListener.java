/*
 * Handles the three bottom actions of the clock settings screen, with the action code chosen at
 * construction. Code 0 asks for confirmation and then swaps the activity's draft settings for
 * fresh defaults of the current theme. Code 1 closes the screen. Any other code writes the draft
 * to preferences, refreshes the widget and returns the widget id as a successful result. The draft
 * is saved only if the widget still belongs to the widget provider class.
 */
package app.veltazo.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.pririrex.libs.app_widgets.digital_clock.live.VeltaZoProvider;
import com.pririrex.libs.app_widgets.digital_clock.live.VeltaZoSettingsActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final VeltaZoSettingsActivity activity;

    public ActionClickListener(VeltaZoSettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The action codes are fixed per button: 0 resets, 1 cancels, and everything else saves.
        switch (action) {
            case 0:
                // Reset changes only the in-memory draft and rebuilds the screen from it, so
                // nothing is stored until a later save.
                new AlertDialog.Builder(activity).setTitle("Reset this draft?").setMessage("Restore this pack's colors, fonts and layout. Your saved widget stays unchanged until you save.").setNegativeButton("Cancel", null).setPositiveButton("Reset", (dialog, which) -> { activity.settings = ClockFonts.createSettings(activity, activity.settings.theme); activity.buildLayout(); }).show();
                break;
            case 1:
                activity.finish();
                break;
            default:
                // Any save path that does not reach setResult(RESULT_OK) finishes with the
                // activity's default result, which Android sets to RESULT_CANCELED.
                int appWidgetId = this.activity.widgetId;
                AppWidgetProviderInfo info = AppWidgetManager.getInstance(this.activity).getAppWidgetInfo(appWidgetId);
                // A null info, or a provider from another component, means the id no longer names
                // a placed widget of this provider, so the screen closes without writing anything.
                if (info != null && new ComponentName(this.activity, VeltaZoProvider.class).equals(info.provider)) {
                    // Save settings only if the widget is still present
                    // commit is used rather than apply so a failed write is known before the
                    // result is reported; on failure the screen stays open.
                    if (!this.activity.getSharedPreferences("nw_live_clock_v2", Context.MODE_PRIVATE).edit()
                            .putString("widget_" + this.activity.widgetId, this.activity.settings.toJson()).commit()) {
                        Toast.makeText(this.activity, "Could not save settings. Please try again.", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // The widget is redrawn from the stored JSON before the screen closes, so the
                    // home screen shows the saved values at once.
                    VeltaZoProvider.updateWidget(this.activity, this.activity.widgetId);
                    // Widget hosts read RESULT_OK plus EXTRA_APPWIDGET_ID to accept a
                    // configuration; without it a newly placed widget can be dropped.
                    this.activity.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.activity.widgetId));
                    this.activity.finish();
                } else {
                    this.activity.finish();
                }
                break;
        }
    }
}
