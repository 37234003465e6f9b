package com.pririrex.libs.app_widgets.digital_clock.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.digital_clock.ActivityAppWidgetSettings;
import com.pririrex.libs.app_widgets.digital_clock.R;
import com.pririrex.libs.app_widgets.digital_clock.utils.LibSettings;
import com.pririrex.libs.app_widgets.digital_clock.utils.LibSettings.AppWidgets.Theme;
import com.pririrex.libs.app_widgets.digital_clock.utils.LibSettings.ClockAppWidgets;
import com.pririrex.libs.commons.providers.BaseAppWidgetProvider2;
import com.pririrex.libs.commons.services.AppShortcutService;
import com.pririrex.libs.commons.utils.Bitmaps;
import com.pririrex.libs.commons.utils.CommonSettings;

import bratania.android.res.Font;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentMatchers;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseDigitalClockAppWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final LibSettings.DigitalClockAppWidgets settings = LibSettings.DigitalClockAppWidgets.INSTANCE;
    /**
     * Static, so it is not reset with each test instance: ids keep rising across the class, and
     * the first widget placed gets 101.
     */
    private static int nextId = 100;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so the settings are set up again before
        // every test.
        CommonSettings.init(app);
    }

    /** Binds a widget of the provider as the launcher does, with the info its XML declares. */
    private int place(Class<?> provider) {
        int id = ++nextId;
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        info.initialLayout = R.layout.nw__digital_clock_app_widget;
        info.configure = new ComponentName(app, ActivityAppWidgetSettings.class);
        shadowOf(manager).addBoundWidget(id, info);
        return id;
    }

    /**
     * Polls for up to 10 seconds, then fails instead of hanging. Between polls it runs what was
     * posted to the main looper, where the host applies the views.
     */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the widgets' drawing thread has done all the work handed to it so far (it runs in order). */
    public static void drainDrawings(Context context) {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The updater only counts down. The drawing thread runs its work in order, so once this
        // runs, everything queued before it is done.
        new BaseAppWidgetProvider2() {
            @Override
            protected Runnable newAppWidgetsUpdater(Context appContext, int[] appWidgetIds) {
                return done::countDown;
            }

            @Override
            protected void deleteAppWidgetsSettings(Context appContext, int[] appWidgetIds) {
            }
        }.onUpdate(context, AppWidgetManager.getInstance(context), new int[0]);
        await(() -> done.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();  // the host applies what was drawn
    }

    /** Delivers a system broadcast for the widget to its provider, as the system does. */
    private void receive(int id, Intent intent) {
        // A new provider instance, of the class the widget is bound to, handles each broadcast.
        // The explicit component sends the intent to it.
        try {
            ((AppWidgetProvider) Class.forName(manager.getAppWidgetInfo(id).provider.getClassName()).newInstance())
                    .onReceive(app, intent.setComponent(manager.getAppWidgetInfo(id).provider));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Has the widget updated as the system does, and waits until it shows a new drawing. */
    private View update(int id) {
        View before = shadowOf(manager).getViewFor(id);
        // Keeps the drawable shown before the update, or null before the first one, so the wait
        // below ends only on a new drawing.
        Object drawn = before == null ? null : ((ImageView) before.findViewById(R.id.nw__digital_clock_app_widget__image)).getDrawable();
        receive(id, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        await(() -> {
            View view = shadowOf(manager).getViewFor(id);
            if (view == null) return false;
            Object image = ((ImageView) view.findViewById(R.id.nw__digital_clock_app_widget__image)).getDrawable();
            // Compared by identity: a new Drawable object means a new drawing was applied.
            return image != null && image != drawn;
        });
        return shadowOf(manager).getViewFor(id);
    }

    /** Draws the widget on this thread, recording the theme it is drawn with and the texts drawn. */
    private Bitmap draw(int id, List<String> texts, Theme[] theme) {
        AppWidgetProviderInfo info = manager.getAppWidgetInfo(id);
        // Only drawText is intercepted; every other Bitmaps method runs for real. Mockito static
        // mocks hold only on the thread that opened them, which is why the updater below is run
        // here with run().
        try (MockedStatic<Bitmaps> bitmaps = Mockito.mockStatic(Bitmaps.class, Mockito.CALLS_REAL_METHODS)) {
            bitmaps.when(() -> Bitmaps.drawText(ArgumentMatchers.anyString(), ArgumentMatchers.any(Font.class), ArgumentMatchers.any(Paint.class)))
                    .thenAnswer(call -> {
                        texts.add(call.getArgument(0));
                        return call.callRealMethod();
                    });
            Bitmap[] result = new Bitmap[1];
            new DigitalClockAppWidgetProvider().new AppWidgetsUpdater(app, new int[]{id}) {
                @Override
                protected Bitmap drawDateTime(AppWidgetProviderInfo appWidgetInfo, int appWidgetId, Theme drawnTheme) {
                    theme[0] = drawnTheme;
                    Bitmap drawn = super.drawDateTime(appWidgetInfo, appWidgetId, drawnTheme);
                    // The copy is taken before the bitmap is returned, so later use of the
                    // returned bitmap cannot change what the test checks.
                    result[0] = drawn.copy(Bitmap.Config.ARGB_8888, false);
                    return drawn;
                }
            }.run();
            return result[0];
        }
    }

    /**
     * Needs an exact ARGB match, so anti-aliased edges in a blended colour do not count.
     */
    private static boolean hasPixel(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) if (pixel == color) return true;
        return false;
    }

    @Test
    public void placedWidgetShowsTheClockAndItsGearOpensTheSettings() {
        int id = place(DigitalClockAppWidgetProvider.class);
        View view = update(id);

        assertEquals(View.VISIBLE, view.findViewById(R.id.nw__digital_clock_app_widget__image).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.nw__digital_clock_app_widget__progress_bar).getVisibility());
        View gear = view.findViewById(R.id.nw__digital_clock_app_widget__image_settings);
        assertEquals(View.VISIBLE, gear.getVisibility());
        gear.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAppWidgetSettings.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        settings.set(app, id, ClockAppWidgets.COLUMN_BUTTON_SETTINGS_SHOWN, false);
        view = update(id);
        assertEquals(View.GONE, view.findViewById(R.id.nw__digital_clock_app_widget__image_settings).getVisibility());
    }

    @Test
    public void tapOpensTheDateSettingsOrTheChosenApp() {
        int id = place(DigitalClockAppWidgetProvider_2x2.class);
        update(id).findViewById(R.id.nw__digital_clock_app_widget__root).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        // Started services are only recorded, so the service is run by hand to start the activity.
        // Each run gets its own start id: 1 here, 2 below.
        Robolectric.buildService(AppShortcutService.class, service).create().startCommand(0, 1);
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        ComponentName chosen = new ComponentName("org.example.mail", "org.example.mail.Inbox");
        settings.set(app, id, ClockAppWidgets.COLUMN_APP_SHORTCUT, chosen.flattenToString());
        update(id).findViewById(R.id.nw__digital_clock_app_widget__root).performClick();
        service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AppShortcutService.class, service).create().startCommand(0, 2);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(chosen, opened.getComponent());
        assertEquals(Intent.ACTION_MAIN, opened.getAction());
    }

    @Test
    public void deletedWidgetsLoseTheirSettingsOthersKeepThem() {
        int deleted = place(DigitalClockAppWidgetProvider.class), kept = place(DigitalClockAppWidgetProvider.class);
        settings.set(app, deleted, ClockAppWidgets.COLUMN_THEME, 2);
        settings.set(app, kept, ClockAppWidgets.COLUMN_THEME, 1);

        receive(deleted, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, deleted));

        // Settings of deleted widgets are removed off this thread. A theme index of 0 shows that
        // the row is gone.
        await(() -> settings.getThemeIndex(app, deleted) == 0);
        assertEquals(1, settings.getThemeIndex(app, kept));
    }

    @Test
    public void drawsTheCurrentTimeAndTheDateWhenShown() {
        int id = place(DigitalClockAppWidgetProvider.class);
        List<String> texts = new ArrayList<>();
        Theme[] theme = new Theme[1];
        // The time is read before and after drawing, so either value passes if the minute changes
        // while it draws.
        String before = new SimpleDateFormat("HH:mm").format(new Date());
        Bitmap withDate = draw(id, texts, theme);
        String after = new SimpleDateFormat("HH:mm").format(new Date());

        String day = new SimpleDateFormat("d").format(new Date());
        // The month is drawn in upper case.
        String month = new SimpleDateFormat("MMM").format(new Date()).toUpperCase();
        assertTrue(texts.toString(), texts.contains(before) || texts.contains(after));
        assertTrue(texts.toString(), texts.contains(day) && texts.contains(month));

        settings.set(app, id, ClockAppWidgets.COLUMN_DATE_SHOWN, false);
        texts.clear();
        Bitmap withoutDate = draw(id, texts, theme);
        assertFalse(texts.toString(), texts.contains(month));
        // Without the date line, the bitmap is shorter.
        assertTrue(withoutDate.getHeight() < withDate.getHeight());
    }

    @Test
    public void outOfRangeThemeFormatAndBackgroundIndexesTakeTheFirst() {
        int id = place(DigitalClockAppWidgetProvider__Alt.class);
        // 9 and -1 are both out of range, so each falls back to the first entry.
        settings.set(app, id, ClockAppWidgets.COLUMN_THEME, 9);
        settings.set(app, id, ClockAppWidgets.COLUMN_BACKGROUND_INDEX, 9);
        settings.setTimeFormatIndex(app, 9);
        settings.setDateFormatIndex(app, -1);
        List<String> texts = new ArrayList<>();
        Theme[] theme = new Theme[1];

        Bitmap bitmap = draw(id, texts, theme);

        Theme first = LibSettings.AppWidgets.getThemes(app, true)[0];
        assertEquals(first.name, theme[0].name);
        Date now = new Date();
        assertTrue(texts.toString(), texts.contains(new SimpleDateFormat("EEE").format(now).toUpperCase()));
        // The time is the first text drawn, and the first time format gives two-digit hours and
        // minutes.
        assertTrue(texts.toString(), texts.get(0).matches("\\d\\d:\\d\\d"));
        // The first card background is light grey: the middle of its top edge shows it.
        assertEquals(0xFFEEEEEE, bitmap.getPixel(bitmap.getWidth() / 2, 1));
    }

    @Test
    public void transparentTextColourTakesTheThemeColour() {
        int id = place(DigitalClockAppWidgetProvider.class);
        Theme[] theme = new Theme[1];
        // A transparent text colour means the theme's own colour is used.
        settings.set(app, id, ClockAppWidgets.COLUMN_TEXT_COLOR, Color.TRANSPARENT);
        Bitmap themed = draw(id, new ArrayList<>(), theme);
        assertTrue(hasPixel(themed, theme[0].colorScheme.color));

        settings.set(app, id, ClockAppWidgets.COLUMN_TEXT_COLOR, 0xFF2196F3);
        Bitmap blue = draw(id, new ArrayList<>(), theme);
        assertTrue(hasPixel(blue, 0xFF2196F3));
        // A chosen colour fully replaces the theme colour.
        assertFalse(hasPixel(blue, theme[0].colorScheme.color));
    }

    @Test
    public void textShrinksToFitTheWidgetWithAndWithoutBackground() {
        float max = app.getResources().getDimension(com.pririrex.libs.commons.R.dimen.nw_commons__app_widget_min_width_4_cells);
        int id = place(DigitalClockAppWidgetProvider_4x4.class);
        // The time format is fixed, so both themes draw the same text.
        settings.setTimeFormatIndex(app, 1);
        for (int themeIndex : new int[]{0, 1}) {
            settings.set(app, id, ClockAppWidgets.COLUMN_THEME, themeIndex);
            Bitmap bitmap = draw(id, new ArrayList<>(), new Theme[1]);
            // Rounded up because the bitmap width is a whole number and the dimension is a float.
            assertTrue(bitmap.getWidth() + " > " + max, bitmap.getWidth() <= Math.ceil(max));
            // The lower bound fails if the text shrinks far more than it needs to fit.
            assertTrue(bitmap.getWidth() + " < " + max, bitmap.getWidth() > max * 0.7f);
        }
    }
}
