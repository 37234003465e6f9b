package rendering;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.provider.AlarmClock;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import app.R;
import app.veltazo.settings.ClockFonts;
import app.veltazo.settings.ClockSettings;

import com.pririrex.libs.app_widgets.digital_clock.live.VeltaZoProvider;
import com.pririrex.libs.app_widgets.digital_clock.live.VeltaZoSettingsActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import packs.PackTheme;

/** Draws a live clock 2.0 widget from its settings: ticking TextClocks over the chosen background. */
public final class WidgetRenderer {
    /** Skeletons of the date formats, in the order of the settings screen, localized when drawn. */
    private static final String[] DATE_SKELETONS = {"EEEMMMd", "EEEEMMMMd", "yMMMd", "yMd", "EEEE"};
    /**
     * FLAG_IMMUTABLE is required from Android 12. FLAG_UPDATE_CURRENT replaces the extras of an
     * existing matching PendingIntent.
     */
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    private WidgetRenderer() {
    }

    public static int dp(Context context, int value) {
        // This rounds to the nearest pixel, e.g. 8 dp at density 2.75 is 22 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** The widget's views for its size in dp. */
    public static RemoteViews render(Context context, int widgetId, ClockSettings s, int width, int height) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.nw_clock2_widget);
        // theme can be null. Background 0 then falls back to the custom colour.
        PackTheme theme = ClockFonts.findPackTheme(context, s.theme);
        // Background 0 is the pack's artwork (the custom colour when the pack has none), 1 the custom
        // colour with rounded corners, 2 transparent.
        views.setViewVisibility(R.id.nw_clock2_background, s.background == 2 ? View.GONE : View.VISIBLE);
        if (s.background == 0 && theme != null && theme.backgrounds.length > 0) {
            views.setImageViewResource(R.id.nw_clock2_background,
                    theme.backgrounds[ClockSettings.clamp(s.packBackground, 0, theme.backgrounds.length - 1)]);
        } else if (s.background != 2) {
            // width and height are in dp, and roundRect converts them to pixels.
            views.setImageViewBitmap(R.id.nw_clock2_background, roundRect(context, width, height, s.radius, s.backgroundColor));
        }
        int padding = dp(context, s.padding);
        views.setViewPadding(R.id.nw_clock2_content, padding, padding, padding, padding);
        // The container is cleared first so the clocks added below are its only children.
        views.removeAllViews(R.id.nw_clock2_content);
        views.addView(R.id.nw_clock2_content, clock(context, s.timeFont, s.alignment,
                fitTimeSize(s, width - 2 * s.padding, height - 2 * s.padding), s.timeColor, s.timePattern(true), s.timePattern(false)));
        if (s.showDate) {
            // An out-of-range format is clamped to 0..4, the skeleton indexes. The field order
            // follows the default locale.
            String date = DateFormat.getBestDateTimePattern(Locale.getDefault(), DATE_SKELETONS[ClockSettings.clamp(s.dateFormat, 0, 4)]);
            // The date uses one pattern in both 12- and 24-hour modes.
            views.addView(R.id.nw_clock2_content, clock(context, s.dateFont, s.alignment, s.dateSize, s.dateColor, date, date));
        }
        // The widget id is the request code, so each widget gets its own PendingIntent and extras.
        PendingIntent settings = PendingIntent.getActivity(context, widgetId,
                new Intent(context, VeltaZoSettingsActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId), FLAGS);
        views.setViewVisibility(R.id.nw_clock2_gear, s.settingsButton ? View.VISIBLE : View.GONE);
        views.setOnClickPendingIntent(R.id.nw_clock2_gear, settings);
        Intent alarms = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        // Tap action 1 opens the alarms only if some app handles them. Otherwise, and for every
        // other value, the tap opens the settings. The two intents share the request code but
        // differ in action and component, so neither replaces the other.
        views.setOnClickPendingIntent(R.id.nw_clock2_root, s.tapAction == 1 && alarms.resolveActivity(context.getPackageManager()) != null
                ? PendingIntent.getActivity(context, widgetId, alarms, FLAGS) : settings);
        return views;
    }

    /** The broadcast that redraws this one widget. */
    public static PendingIntent pendingUpdate(Context context, int widgetId) {
        // The widget id is both the request code and the only id in EXTRA_APPWIDGET_IDS, so only
        // this widget is redrawn.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, VeltaZoProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        return PendingIntent.getBroadcast(context, widgetId, update, FLAGS);
    }

    /** A TextClock in the font's layout for the alignment (0 start, 1 centre, 2 end). */
    private static RemoteViews clock(Context context, int font, int alignment, int size, int color, String pattern24, String pattern12) {
        // Any alignment other than 0 or 2 is centred.
        int[] layouts = alignment == 0 ? ClockFonts.fontStarts : alignment == 2 ? ClockFonts.fontEnds : ClockFonts.fontResIds;
        RemoteViews text = new RemoteViews(context.getPackageName(), layouts[ClockSettings.clamp(font, 0, layouts.length - 1)]);
        text.setTextViewTextSize(R.id.nw_clock2_text, TypedValue.COMPLEX_UNIT_DIP, size);
        text.setTextColor(R.id.nw_clock2_text, color);
        // TextClock's format setters are called by name through RemoteViews.
        text.setCharSequence(R.id.nw_clock2_text, "setFormat24Hour", pattern24);
        text.setCharSequence(R.id.nw_clock2_text, "setFormat12Hour", pattern12);
        return text;
    }

    /** The time size reduced so that the widest time fits the inner width and leaves room for the date. */
    private static int fitTimeSize(ClockSettings s, int width, int height) {
        int font = ClockSettings.clamp(s.timeFont, 0, ClockFonts.fontFamilies.length - 1);
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(ClockFonts.fontFamilies[font], ClockFonts.fontBold[font] == 1 ? Typeface.BOLD : Typeface.NORMAL));
        paint.setTextSize(s.timeSize);
        // A fixed time with a two-digit hour and mostly wide digits stands in for the widest time.
        Calendar sample = new GregorianCalendar(2000, Calendar.JANUARY, 1, 20, 58, 58);
        float widest = Math.max(paint.measureText(DateFormat.format(s.timePattern(true), sample).toString()),
                paint.measureText(DateFormat.format(s.timePattern(false), sample).toString()));
        // The size scales by room over measured width, e.g. size 60 measuring 300 in width 200
        // gives 40. max(1f) avoids dividing by zero.
        float byWidth = s.timeSize * width / Math.max(1f, widest);
        // A line is taken as 1.4 × the text size, e.g. height 100 with date size 14 gives (100 −
        // 19.6) / 1.4 ≈ 57.
        float byHeight = (height - (s.showDate ? s.dateSize * 1.4f : 0)) / 1.4f;
        // The result never goes above the set size or below 10.
        return Math.max(10, (int) Math.min(s.timeSize, Math.min(byWidth, byHeight)));
    }

    private static Bitmap roundRect(Context context, int width, int height, int radius, int color) {
        // Each side is at least 1 px, since createBitmap throws on a size of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, dp(context, width)), Math.max(1, dp(context, height)), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        float corner = dp(context, radius);
        new Canvas(bitmap).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), corner, corner, paint);
        return bitmap;
    }
}
