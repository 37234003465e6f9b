package com.pririrex.libs.app_widgets.digital_clock.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextClock;
import android.widget.TextView;

import app.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class VeltaZoSettingsActivityTest {
    private static final int ID = 42;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("nw_live_clock_v2", Context.MODE_PRIVATE);

    private void bind(int id, ComponentName provider) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
    }

    /**
     * A null id sends no extra at all, which is not the same as sending an invalid id.
     */
    private ActivityController<VeltaZoSettingsActivity> open(Integer id) {
        Intent intent = new Intent(app, VeltaZoSettingsActivity.class);
        if (id != null) intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return Robolectric.buildActivity(VeltaZoSettingsActivity.class, intent).setup();
    }

    private VeltaZoSettingsActivity placed() {
        bind(ID, new ComponentName(app, VeltaZoProvider.class));
        VeltaZoSettingsActivity activity = open(ID).get();
        // The preview is drawn by posted work, so the looper is idled before the screen is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * Matches by prefix because some labels also show their value, as in "Time color  #80112233".
     */
    private static <T extends TextView> T labelled(Activity activity, Class<T> type, String start) {
        for (T view : find(activity.getWindow().getDecorView(), type, new ArrayList<>())) {
            if (view.getText().toString().startsWith(start)) return view;
        }
        throw new AssertionError("no " + start);
    }

    private static void click(Activity activity, String label) {
        labelled(activity, Button.class, label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusesAMissingOrForeignWidgetId() {
        ActivityController<VeltaZoSettingsActivity> missing = open(null);
        assertTrue(missing.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing.get()).getResultCode());

        // The id is bound, but to another provider, so it is refused as well.
        bind(5, new ComponentName(app, "com.example.OtherProvider"));
        assertTrue(open(5).get().isFinishing());
    }

    @Test
    public void showsEveryControlAndThePreview() {
        VeltaZoSettingsActivity activity = placed();
        View controls = activity.settingsContainer;
        // theme, time format, time font, date format, date font, background, pack artwork, alignment, tap
        assertEquals(9, find(controls, Spinner.class, new ArrayList<>()).size());
        assertEquals(4, find(controls, Switch.class, new ArrayList<>()).size());
        assertEquals(4, find(controls, SeekBar.class, new ArrayList<>()).size());
        assertEquals(2, find(activity.previewContainer, TextClock.class, new ArrayList<>()).size());
        // The preview must not react to taps the way a placed widget does.
        assertFalse(activity.previewContainer.getChildAt(0).findViewById(R.id.nw_clock2_root).hasOnClickListeners());
    }

    @Test
    public void aBurstOfChangesReachesThePreviewOnce() {
        VeltaZoSettingsActivity activity = placed();
        int[] renders = {0};
        activity.previewContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) { renders[0]++; }
            @Override public void onChildViewRemoved(View parent, View child) {}
        });
        ShadowChoreographer.setPaused(true); // no switch animation moving the clock
        labelled(activity, Switch.class, "Show seconds").setChecked(true);
        labelled(activity, Switch.class, "Show date").setChecked(false);
        // Changes come at 0 ms and 60 ms. By 120 ms, 60 ms after the last change, nothing has been
        // drawn. By 160 ms it has been drawn once. So each change restarts the wait, which ends
        // between 60 and 100 ms after the last change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        labelled(activity, Switch.class, "Show AM / PM").setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(0, renders[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertEquals(1, renders[0]);
        List<TextClock> clocks = find(activity.previewContainer, TextClock.class, new ArrayList<>());
        // The date was switched off, so only the time clock is left.
        assertEquals(1, clocks.size());
        assertEquals("HH:mm:ss", clocks.get(0).getFormat24Hour().toString());
    }

    @Test
    public void saveCommitsRedrawsAndReturnsTheId() {
        VeltaZoSettingsActivity activity = placed();
        labelled(activity, Switch.class, "Show seconds").setChecked(true);
        // A single Save commits the draft, redraws the widget, returns the id and closes the
        // screen.
        click(activity, "Save widget");

        // The draft is stored as JSON under "widget_" plus the id.
        assertTrue(prefs.getString("widget_" + ID, "").contains("\"seconds\":true"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ID, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
        assertTrue(activity.isFinishing());
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(ID);
        assertEquals("HH:mm:ss", find(widget, TextClock.class, new ArrayList<>()).get(0).getFormat24Hour().toString());
    }

    @Test
    public void cancelLeavesTheWidgetAndResetRestoresThePackDefaults() {
        VeltaZoSettingsActivity activity = placed();
        labelled(activity, Switch.class, "Show seconds").setChecked(true);
        click(activity, "Reset to pack defaults");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Reset takes effect only once the dialog is confirmed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.settings.seconds);
        assertFalse(labelled(activity, Switch.class, "Show seconds").isChecked());

        click(activity, "Cancel");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel writes nothing, not even the defaults the reset put back.
        assertFalse(prefs.contains("widget_" + ID));
    }

    @Test
    public void anUnsavedDraftSurvivesRecreation() {
        bind(ID, new ComponentName(app, VeltaZoProvider.class));
        ActivityController<VeltaZoSettingsActivity> controller = open(ID);
        labelled(controller.get(), Switch.class, "Show seconds").setChecked(true);
        // The draft is kept through the saved instance state, not through the preferences.
        controller.recreate();

        assertTrue(controller.get().settings.seconds);
        assertTrue(labelled(controller.get(), Switch.class, "Show seconds").isChecked());
        assertFalse(prefs.contains("widget_" + ID));
    }

    @Test
    public void invalidHexKeepsTheColourDialogOpen() {
        VeltaZoSettingsActivity activity = placed();
        click(activity, "Time color");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText hex = dialog.findViewById(com.rarepebble.colorpicker.R.id.hacp_897f2682__hexEdit);
        // The field keeps only hex digits, so "#zz12" reads back as "12". That is too short, so OK
        // shows an error and the dialog stays open.
        hex.setText("#zz12");
        assertEquals("12", hex.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(hex.getError());

        // Eight digits are read as ARGB, alpha first: 0x80112233.
        hex.setText("80112233");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0x80112233, activity.settings.timeColor);
        // Bit 0 of chosenColors marks the time colour as chosen by the user.
        assertEquals(1, activity.settings.chosenColors & 1);
        labelled(activity, Button.class, "Time color  #80112233");
    }
}
