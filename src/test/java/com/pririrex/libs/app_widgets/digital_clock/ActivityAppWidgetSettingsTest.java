package com.pririrex.libs.app_widgets.digital_clock;

import static com.pririrex.libs.app_widgets.digital_clock.receivers.BaseDigitalClockAppWidgetProviderTest.drainDrawings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import activities.AppWidgetSettingsBase;

import com.pririrex.libs.app_widgets.digital_clock.receivers.DigitalClockAppWidgetProvider;
import com.pririrex.libs.app_widgets.digital_clock.utils.LibSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityAppWidgetSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final LibSettings.DigitalClockAppWidgets settings = LibSettings.DigitalClockAppWidgets.INSTANCE;

    /**
     * Null while the manager has no view for the id.
     */
    private Object widgetImage(int id) {
        View view = shadowOf(manager).getViewFor(id);
        return view == null ? null : ((ImageView) view.findViewById(R.id.nw__digital_clock_app_widget__image)).getDrawable();
    }

    @Test
    public void settingsScreenChangesWhatTheWidgetDraws() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, DigitalClockAppWidgetProvider.class);
        info.initialLayout = R.layout.nw__digital_clock_app_widget;
        // With a configure activity set, the widget counts as one that is set up through this
        // screen.
        info.configure = new ComponentName(app, ActivityAppWidgetSettings.class);
        shadowOf(manager).addBoundWidget(42, info);

        Intent intent = AppWidgetSettingsBase.newIntentToUpdateAppWidget(app, 42);
        ActivityController<ActivityAppWidgetSettings> controller = Robolectric.buildActivity(ActivityAppWidgetSettings.class, intent).setup();
        Activity activity = controller.get();
        // The result is OK with the id as soon as the screen opens, so leaving it early still
        // keeps the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(42, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The widget may be drawn after setup returns, so the image is read only after the
        // drawings have drained.
        drainDrawings(app);
        Object before = widgetImage(42);
        assertNotNull(before);

        activity.findViewById(R.id.nw__digital_clock_settings__date_shown).performClick();
        assertFalse(settings.isDateShown(app, 42));
        drainDrawings(app);
        // A redraw puts in a new drawable object, so the old one must no longer be the one shown.
        assertNotSame(before, widgetImage(42));

        ((Spinner) activity.findViewById(R.id.nw__digital_clock_settings__theme)).setSelection(2);
        // Spinner selection reaches its listener through a posted callback, so the looper is idled
        // before the setting is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, settings.getThemeIndex(app, 42));
        drainDrawings(app);
    }

    @Test
    public void withoutAWidgetIdTheScreenCloses() {
        // No EXTRA_APPWIDGET_ID, so the screen has no widget to configure.
        Activity activity = Robolectric.buildActivity(ActivityAppWidgetSettings.class, new Intent()).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
