package com.pririrex.libs.app_widgets.digital_clock.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.provider.AlarmClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;

import app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rendering.WidgetRenderer;

@RunWith(RobolectricTestRunner.class)
public class VeltaZoProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * Must be the same preferences file the provider reads, or the widgets fall back to defaults.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("nw_live_clock_v2", Context.MODE_PRIVATE);

    private void place(int id, String json) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, VeltaZoProvider.class);
        shadowOf(manager).addBoundWidget(id, info);
        // commit, not apply, so the JSON is stored before the broadcast reads it. A null json
        // leaves the id with no entry.
        if (json != null) prefs.edit().putString("widget_" + id, json).commit();
    }

    /**
     * Delivers the host's broadcast to this provider alone, as the system does (Robolectric hands
     * even an explicit broadcast to every receiver whose filter matches, the digital clocks too).
     */
    private void broadcast(Intent intent) {
        new VeltaZoProvider().onReceive(app, intent.setComponent(new ComponentName(app, VeltaZoProvider.class)));
        // Runs the drawing the provider posted, so getViewFor returns the new view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup content(int id) {
        return shadowOf(manager).getViewFor(id).findViewById(R.id.nw_clock2_content);
    }

    private TextClock time(int id) {
        // Child 0 is the time. Child 1, when present, is the date.
        return (TextClock) content(id).getChildAt(0);
    }

    @Test
    public void placedWidgetIsDrawnFromItsJsonAndRedrawnOnResize() {
        // -65536 is 0xFFFF0000, opaque red.
        place(7, "{\"fontVersion\":2,\"format\":2,\"seconds\":true,\"timeColor\":-65536,\"showDate\":false,"
                + "\"alignment\":0,\"background\":2,\"settingsButton\":false}");
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));

        TextClock time = time(7);
        assertEquals(1, content(7).getChildCount());
        assertEquals("HH:mm:ss", time.getFormat24Hour().toString());
        assertEquals("HH:mm:ss", time.getFormat12Hour().toString());
        assertEquals(Color.RED, time.getCurrentTextColor());
        // Resolved for left-to-right, so a START gravity also counts as LEFT.
        assertEquals(Gravity.LEFT, Gravity.getAbsoluteGravity(time.getGravity(), View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(54f, time.getTextSize(), 0.5f);
        View root = shadowOf(manager).getViewFor(7);
        assertEquals(View.GONE, root.findViewById(R.id.nw_clock2_background).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.nw_clock2_gear).getVisibility());

        Bundle small = new Bundle();
        small.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 180);
        small.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 60);
        // The options are stored on the manager as well as sent, since either may be read on
        // redraw.
        manager.updateAppWidgetOptions(7, small);
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, small));
        assertEquals(1, content(7).getChildCount());
        // The smaller 180 x 60 size must shrink the time while still keeping a single child.
        assertTrue(time(7).getTextSize() < 54f);
    }

    @Test
    public void appUpdateRedrawsEveryWidgetWithItsDateShown() {
        // -16711936 is 0xFF00FF00, opaque green.
        place(8, "{\"fontVersion\":2,\"format\":1,\"dateFormat\":4,\"dateColor\":-16711936}");
        // This broadcast carries no ids, so the provider has to find every bound widget by itself.
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

        assertEquals(2, content(8).getChildCount());
        assertEquals("h:mm", time(8).getFormat24Hour().toString());
        TextClock date = (TextClock) content(8).getChildAt(1);
        assertEquals("cccc", date.getFormat12Hour().toString()); // weekday only, localized (en)
        assertEquals(Color.GREEN, date.getCurrentTextColor());
    }

    @Test
    public void restoredIdsCarryTheirSettings() {
        // -65536 and -16776961 are 0xFFFF0000 red and 0xFF0000FF blue.
        String red = "{\"fontVersion\":2,\"timeColor\":-65536}";
        String blue = "{\"fontVersion\":2,\"timeColor\":-16776961}";
        place(21, red);
        place(22, blue);
        // 31 starts with no settings, so anything it shows after the restore came from 22.
        place(31, null);
        // 22 is both an old and a new id: its old settings move to 31 and it takes 21's.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_RESTORED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS, new int[]{21, 22})
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{22, 31}));

        assertFalse(prefs.contains("widget_21"));
        assertEquals(red, prefs.getString("widget_22", null));
        assertEquals(blue, prefs.getString("widget_31", null));
        assertEquals(Color.BLUE, time(31).getCurrentTextColor());
        // The provider marks the restore as done in the widget's options.
        assertTrue(manager.getAppWidgetOptions(31).getBoolean(AppWidgetManager.OPTION_APPWIDGET_RESTORE_COMPLETED));
    }

    @Test
    public void deletedWidgetLosesItsSettingsAndPendingUpdate() {
        place(9, "{}");
        place(10, "{}");
        // Created before the deletion, so the shadow can report whether the deletion cancelled
        // this same intent.
        PendingIntent update = WidgetRenderer.pendingUpdate(app, 9);
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));

        assertFalse(prefs.contains("widget_9"));
        // Deleting one widget must leave the other widgets' settings untouched.
        assertTrue(prefs.contains("widget_10"));
        assertTrue(shadowOf(update).isCanceled());
    }

    @Test
    public void tapOpensSettingsOrTheAlarmsWhenAnAppShowsThem() throws Exception {
        place(11, "{\"fontVersion\":2,\"tapAction\":1}");
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{11}));
        shadowOf(manager).getViewFor(11).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, VeltaZoSettingsActivity.class), started.getComponent());
        assertEquals(11, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));

        ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Alarms");
        // The alarms activity is registered with CATEGORY_DEFAULT, which implicit activity intents
        // require in order to resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        IntentFilter showAlarms = new IntentFilter(AlarmClock.ACTION_SHOW_ALARMS);
        showAlarms.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(clock, showAlarms);
        // The tap target is chosen when the widget is drawn, so the widget is redrawn after the
        // alarms app appears.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{11}));
        shadowOf(manager).getViewFor(11).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
