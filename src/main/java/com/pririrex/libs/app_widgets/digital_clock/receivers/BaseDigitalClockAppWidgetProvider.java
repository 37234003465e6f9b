/*
 * Renders a digital clock app widget as one bitmap and pushes it, with its click actions, to each
 * widget instance. The provider hands out an AppWidgetsUpdater, a Runnable that walks the widget
 * ids in order. For each id, updateAppWidget resolves the stored theme and calls drawDateTime to
 * measure and paint the time, the am/pm marker, the optional date and the background into one ARGB
 * bitmap. It then fills a RemoteViews built from the widget's initial layout, wires the root and
 * settings-button clicks, runs the two subclass hooks around AppWidgetManager.updateAppWidget, and
 * recycles the bitmap. Per-widget settings live in LibSettings and are removed in one batch when
 * widgets are deleted.
 */
package com.pririrex.libs.app_widgets.digital_clock.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.digital_clock.ActivityAppWidgetSettings;
import com.pririrex.libs.app_widgets.digital_clock.utils.LibSettings;
import com.pririrex.libs.commons.R;
import com.pririrex.libs.commons.appwidgets.AppWidgetUtils;
import com.pririrex.libs.commons.providers.BaseAppWidgetProvider2;
import com.pririrex.libs.commons.services.AppShortcutService;
import com.pririrex.libs.commons.services.CPOExecutor;
import com.pririrex.libs.commons.utils.Bitmaps;
import com.pririrex.libs.commons.utils.CommonSettings;
import com.pririrex.libs.commons.utils.IntentUtils;

import bratania.android.res.Font;
import bratania.android.simpleprovider.SimpleProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shared base for the digital clock providers; it overrides settings deletion and the updater
 * factory of BaseAppWidgetProvider2.
 */
public abstract class BaseDigitalClockAppWidgetProvider extends BaseAppWidgetProvider2 {

    /**
     * Provider classes whose widget ids are gathered when an updater is built with null ids; a
     * provider missing from this list is skipped by such a full refresh.
     */
    public static final Class[] ALL_APP_WIDGET_PROVIDER_CLASSES = {
            DigitalClockAppWidgetProvider.class
            , DigitalClockAppWidgetProvider_2x2.class
            , DigitalClockAppWidgetProvider_3x3.class
            , DigitalClockAppWidgetProvider_4x4.class
            , DigitalClockAppWidgetProvider__Alt.class
            , DigitalClockAppWidgetProvider_2x2__Alt.class
            , DigitalClockAppWidgetProvider_3x3__Alt.class
            , DigitalClockAppWidgetProvider_4x4__Alt.class
    };

    /**
     * Builds one LibSettings delete operation per widget id and gives them all to CPOExecutor as a
     * single batch, addressed to the LibSettings provider authority, via schedule(). An empty id
     * array still produces a builder with an empty operation list.
     */
    @Override
    protected void deleteAppWidgetsSettings(Context context, int[] appWidgetIds) {
        final List<ContentProviderOperation> listCpo = new ArrayList<>();
        for (final int appWidgetId : appWidgetIds)
            listCpo.add(LibSettings.DigitalClockAppWidgets.INSTANCE.getCpoToDeleteSettings(context, appWidgetId));

        new CPOExecutor.Builder(context)
                .authority(SimpleProvider.getAuthorities(context,
                        LibSettings.class))
                .addOperations(listCpo)
                .schedule();
    }

    /**
     * Factory for the Runnable that redraws widgets; a null id array makes the updater cover every
     * id of every class in ALL_APP_WIDGET_PROVIDER_CLASSES.
     */
    @Override
    protected AppWidgetsUpdater newAppWidgetsUpdater(Context context, int[] appWidgetIds) {
        return new AppWidgetsUpdater(context, appWidgetIds);
    }

    /**
     * Tag for the debug logs that report render time and how many measuring passes the time and
     * date took.
     */
    static final String LOG_TAG = "DCAW_05EE8FE9";

    /**
     * Redraws a fixed set of widgets. All three fields are set once in the constructor and only
     * read afterward, so every id in one run sees the same manager and context.
     */
    protected class AppWidgetsUpdater implements Runnable {

        private final AppWidgetManager mAppWidgetManager;
        private final Context mContext;
        private final int[] mAppWidgetIds;

        /**
         * When appWidgetIds is null, the id list is collected once here from all provider classes,
         * so widgets added after construction are not included in this run.
         */
        public AppWidgetsUpdater(Context context, final int[] appWidgetIds) {
            mContext = context;
            mAppWidgetIds = appWidgetIds == null ? AppWidgetUtils.getAppWidgetIdsAsArray(mContext, ALL_APP_WIDGET_PROVIDER_CLASSES) : appWidgetIds;
            mAppWidgetManager = AppWidgetManager.getInstance(mContext);
        }

        /**
         * Hook called after the updater has filled the views and before they are pushed, so
         * anything a subclass sets on remoteViews here is part of the update; theme is the clamped
         * theme used for drawing.
         */
        protected void onUpdateAppWidget(int appWidgetId, LibSettings.AppWidgets.Theme theme, RemoteViews remoteViews) {
            //
        }

        /**
         * Hook called after updateAppWidget, so changes made to remoteViews here are not part of
         * the update already sent.
         */
        protected void onAfterUpdatingAppWidget(int appWidgetId, RemoteViews remoteViews) {
            //
        }

        @Override
        public void run() {
            updateAllAppWidgets();
        }

        /**
         * Ids are processed one by one on the calling thread. The interrupt flag is checked before
         * each id, so an interrupt stops the remaining ids but lets the widget in progress finish.
         */
        protected void updateAllAppWidgets() {
            for (int appWidgetId : mAppWidgetIds) {
                if (Thread.currentThread().isInterrupted()) break;

                updateAppWidget(appWidgetId);
            }
        }

        /**
         * Builds and pushes one widget. The order is: resolve the theme, draw the bitmap, set up
         * the views and clicks, call the hooks around the push, then free the bitmap.
         */
        protected void updateAppWidget(int appWidgetId) {
            final AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
            // AppWidgetManager returns null for an id that is not bound to a provider; such ids
            // are skipped, since the layout and sizing need the provider info.
            if (appWidgetInfo == null) return;

            // The widget id decides, through CommonSettings, whether the normal or the alternate
            // theme set is used.
            final LibSettings.AppWidgets.Theme[] themes = LibSettings.AppWidgets.getThemes(mContext, CommonSettings.isAppWidgetAlternate(appWidgetId));
            int themeIndex = LibSettings.DigitalClockAppWidgets.INSTANCE.getThemeIndex(mContext, appWidgetId);
            // A stored index outside the array falls back to the first theme; for example, index 5
            // with three themes becomes 0.
            if (themeIndex < 0 || themeIndex >= themes.length) themeIndex = 0;
            final LibSettings.AppWidgets.Theme theme = themes[themeIndex];

            // The views start from the provider's initial layout, so every view ID used below must
            // exist in that layout.
            final RemoteViews views = new RemoteViews(mContext.getPackageName(), appWidgetInfo.initialLayout);

            final long renderStart = System.currentTimeMillis();

            final Bitmap bitmap = drawDateTime(appWidgetInfo, appWidgetId, theme);

            Log.d(LOG_TAG, "drawDateTime() >> rendered bitmap in " + (System.currentTimeMillis() - renderStart) + "ms");

            // The rendered clock is shown as a single image, so all text styling is already baked
            // into the bitmap.
            views.setViewVisibility(com.pririrex.libs.app_widgets.digital_clock.R.id.nw__digital_clock_app_widget__image, View.VISIBLE);
            views.setImageViewBitmap(com.pririrex.libs.app_widgets.digital_clock.R.id.nw__digital_clock_app_widget__image, bitmap);

            // A configured app shortcut makes a tap launch that component through
            // AppShortcutService; without one, the tap opens date settings.
            final ComponentName appCn = LibSettings.DigitalClockAppWidgets.INSTANCE.getAppShortcut(mContext, appWidgetId);
            final PendingIntent serviceAppPendingIntent;
            final Intent serviceAppIntent;

            if (appCn != null)
                serviceAppIntent = AppShortcutService.newIntentToLaunchAppShortcut(mContext, appCn);
            else
                serviceAppIntent = AppShortcutService.newIntentToLaunchDateSettings(mContext);
            // From Android O on, the service is started through getForegroundService, because
            // background service starts are restricted from that release; older releases use
            // getService. FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this
            // intent's extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                serviceAppPendingIntent = PendingIntent.getForegroundService(mContext, 0, serviceAppIntent, IntentUtils.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
            else
                serviceAppPendingIntent = PendingIntent.getService(mContext, 0, serviceAppIntent, IntentUtils.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
            views.setOnClickPendingIntent(com.pririrex.libs.app_widgets.digital_clock.R.id.nw__digital_clock_app_widget__root, serviceAppPendingIntent);

            // The settings button appears only when enabled for this widget. Its icon comes from
            // the theme, and tapping it opens ActivityAppWidgetSettings for this id;
            // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent first.
            if (LibSettings.DigitalClockAppWidgets.INSTANCE.isButtonSettingsShown(mContext, appWidgetId)) {
                views.setOnClickPendingIntent(com.pririrex.libs.app_widgets.digital_clock.R.id.nw__digital_clock_app_widget__image_settings
                        , PendingIntent.getActivity(mContext
                                , 0
                                , ActivityAppWidgetSettings.newIntentToUpdateAppWidget(mContext, appWidgetId)
                                , IntentUtils.withImmutable(PendingIntent.FLAG_CANCEL_CURRENT)
                        )
                );
                views.setImageViewResource(com.pririrex.libs.app_widgets.digital_clock.R.id.nw__digital_clock_app_widget__image_settings, theme.resIcAppWidgetSettings);
                // 255 / 3 in integer math is 85, so the settings icon is drawn at roughly one
                // third opacity.
                views.setInt(com.pririrex.libs.app_widgets.digital_clock.R.id.nw__digital_clock_app_widget__image_settings, "setImageAlpha", 255 / 3);
                views.setViewVisibility(com.pririrex.libs.app_widgets.digital_clock.R.id.nw__digital_clock_app_widget__image_settings, View.VISIBLE);
            } else views.setViewVisibility(com.pririrex.libs.app_widgets.digital_clock.R.id.nw__digital_clock_app_widget__image_settings, View.GONE);

            // The progress bar is hidden once a bitmap is in place.
            views.setViewVisibility(com.pririrex.libs.app_widgets.digital_clock.R.id.nw__digital_clock_app_widget__progress_bar, View.GONE);

            // Subclass changes go in before the push, and the post-push hook runs last.
            onUpdateAppWidget(appWidgetId, theme, views);
            mAppWidgetManager.updateAppWidget(appWidgetId, views);
            onAfterUpdatingAppWidget(appWidgetId, views);

            // The bitmap is recycled only after the push and both hooks have used the views.
            bitmap.recycle();
            System.gc();
        }

        /**
         * Measures and paints the clock. It first grows the time text by 1.2x steps until it no
         * longer fits, then shrinks it by 1.05x steps until it fits. The date is then shrunk by
         * 1.1x steps until it is no wider than the time block. When there is a background, the
         * canvas is enlarged around the content and the background is painted before the text. The
         * caller owns the returned bitmap.
         */
        protected Bitmap drawDateTime(AppWidgetProviderInfo appWidgetInfo, int appWidgetId, LibSettings.AppWidgets.Theme theme) {
            // The four-cell minimum widget width is the size limit for both the width and the
            // height of the content.
            final float maxAppWidgetSize = mContext.getResources().getDimension(R.dimen.nw_commons__app_widget_min_width_4_cells);
            final Rect backgroundPadding = new Rect();

            final Drawable appWidgetBackgroundDrawable;
            final int appWidgetBackgroundColor;

            //Check background
            if (theme.backgroundDrawableResIds == null) {
                //No drawable resources, use color.
                appWidgetBackgroundDrawable = null;
                // A theme without background drawables uses a per-widget color, defaulting to the
                // theme color; a color of 0 means no background at all.
                appWidgetBackgroundColor = LibSettings.DigitalClockAppWidgets.INSTANCE.getBackgroundColor(mContext, appWidgetId, theme.backgroundColor);
            } else {
                int appWidgetBackgroundIndex = LibSettings.DigitalClockAppWidgets.INSTANCE.getBackgroundIndex(mContext, appWidgetId);
                // An out-of-range background index falls back to the first drawable.
                if (appWidgetBackgroundIndex < 0 || appWidgetBackgroundIndex >= theme.backgroundDrawableResIds.length) appWidgetBackgroundIndex = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    appWidgetBackgroundDrawable = mContext.getResources().getDrawable(theme.backgroundDrawableResIds[appWidgetBackgroundIndex], mContext.getTheme());
                else
                    //noinspection deprecation
                    appWidgetBackgroundDrawable = mContext.getResources().getDrawable(theme.backgroundDrawableResIds[appWidgetBackgroundIndex]);
                // The drawable's padding is read into backgroundPadding so the measuring loops
                // below reserve room for it; with a color background this Rect stays all zero.
                appWidgetBackgroundDrawable.getPadding(backgroundPadding);
                appWidgetBackgroundColor = 0;
            }
            final boolean hasBackground = (appWidgetBackgroundDrawable != null || appWidgetBackgroundColor != 0);

            // The time, am/pm and date fonts are chosen independently from the theme's font list
            // by stored indices.
            Font timeFont = theme.fonts[LibSettings.DigitalClockAppWidgets.INSTANCE.getFontIndex(mContext, appWidgetId)];
            Font ampmFont = theme.fonts[LibSettings.DigitalClockAppWidgets.INSTANCE.getAmpmFontIndex(mContext, appWidgetId)];
            final int dateFontIndex = LibSettings.DigitalClockAppWidgets.INSTANCE.getDateFontIndex(mContext, appWidgetId);
            Font dateFont = theme.fonts[dateFontIndex];

            // A highlight font exists only when the theme has a highlight entry at the same index
            // as the date font.
            Font dateHighlightFont = null;
            if (theme.highlightFonts != null && dateFontIndex < theme.highlightFonts.length)
                dateHighlightFont = theme.highlightFonts[dateFontIndex];

            Typeface timeTypeface = timeFont.getTypeface(mContext);
            // Fonts equal to one already loaded reuse that Typeface instead of loading it again;
            // for example, if the date font equals the am/pm font, the am/pm typeface is reused.
            Typeface ampmTypeface = timeFont.equals(ampmFont) ? timeTypeface : ampmFont.getTypeface(mContext);
            Typeface dateTypeface = null;
            Font[] usedFonts = {timeFont, ampmFont};
            Typeface[] usedTypefaces = {timeTypeface, ampmTypeface};
            for (int i = 0; i < usedFonts.length; i++)
                if (dateFont.equals(usedFonts[i])) {
                    dateTypeface = usedTypefaces[i];
                    break;
                }
            if (dateTypeface == null) dateTypeface = dateFont.getTypeface(mContext);

            Typeface dateHighlightTypeface;
            if (dateHighlightFont != null) {
                usedFonts = new Font[]{timeFont, ampmFont, dateFont};
                usedTypefaces = new Typeface[]{timeTypeface, ampmTypeface, dateTypeface};
                dateHighlightTypeface = null;
                for (int i = 0; i < usedFonts.length; i++)
                    if (dateHighlightFont.equals(usedFonts[i])) {
                        dateHighlightTypeface = usedTypefaces[i];
                        break;
                    }
                if (dateHighlightTypeface == null) dateHighlightTypeface = dateHighlightFont.getTypeface(mContext);
            } else {
                // Without a highlight font, the highlighted day uses a bold variant of the date
                // typeface.
                dateHighlightTypeface = Typeface.create(dateTypeface, Typeface.BOLD);
            }

            final Paint paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(timeTypeface);

            final Date date = new Date();
            // 2dp of margin on each side gives 4dp of total padding; at a display density of 2,
            // that is 4px and 8px.
            final float marginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, mContext.getResources().getDisplayMetrics());
            final float paddingPx = marginPx * 2f;
            Bitmap partTime = null, partAmpm = null;
            String[] timeParts;
            Bitmap[] partDate;
            float textSize;
            float w, h;
            float totalWidth, totalHeight;
            // The time format index takes no widget id, so every widget uses the same stored
            // format, clamped to the theme's list.
            int timeFormatIndex = LibSettings.DigitalClockAppWidgets.INSTANCE.getTimeFormatIndex(mContext);
            if (timeFormatIndex < 0 || timeFormatIndex >= theme.timeFormats.length) timeFormatIndex = 0;
            // The formatted time is split at the first run of whitespace into at most two parts,
            // so "10:45 PM" gives ["10:45", "PM"] while "22:45" gives one part and no am/pm
            // bitmap.
            timeParts = theme.timeFormats[timeFormatIndex].format(date).split("[\\s]+", 2);
            // Measuring starts at 40sp and is then scaled by the loops below.
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40f, mContext.getResources().getDisplayMetrics());

            int appWidgetTextColor = LibSettings.DigitalClockAppWidgets.INSTANCE.getTextColor(mContext, appWidgetId);
            // A stored text color with zero alpha, including 0, means the theme's own color is
            // used.
            if (Color.alpha(appWidgetTextColor) == 0) appWidgetTextColor = theme.colorScheme.color;

            //Grow the time text while it fits
            int timeMeasureCount = 0;
            // Grow loop. While both ratios stay below 1, the size is multiplied by 1.2, for
            // example 40 to 48 to 57.6. The loop exits at the first size that overflows either
            // limit.
            for (;; timeMeasureCount++) {
                paint.setTextSize(textSize);
                paint.setColor(appWidgetTextColor);

                paint.setTypeface(timeTypeface);
                // Each pass frees the previous pass's bitmaps before drawing new ones, so only the
                // latest pair stays alive.
                if (partTime != null) partTime.recycle();
                partTime = Bitmaps.drawText(timeParts[0], timeFont, paint);
                if (timeParts.length > 1) {
                    paint.setTypeface(ampmTypeface);
                    // The am/pm marker is drawn at the date text size derived from the time size.
                    paint.setTextSize(LibSettings.AppWidgets.Theme.getTextSizeForDate(textSize));
                    if (partAmpm != null) partAmpm.recycle();
                    partAmpm = Bitmaps.drawText(timeParts[1], ampmFont, paint);
                }

                // The am/pm width is counted at 1.3x to leave a gap beside the time. The
                // background padding and the theme's corner cut are added so the text clears them.
                totalWidth = partTime.getWidth()
                        + (partAmpm != null ? partAmpm.getWidth() * 1.3f : 0f)
                        + paddingPx + backgroundPadding.left + backgroundPadding.right + theme.backgroundThemecraftShapeCornerRadius;
                // The time height is doubled to reserve a second row of the same height for the
                // date.
                totalHeight = (partTime.getHeight() * 2f) + paddingPx + backgroundPadding.top + backgroundPadding.bottom + theme.backgroundThemecraftShapeCornerRadius;

                // With a background, the content may use only 75% of the width and 50% of the
                // height, leaving room for the margins added later.
                w = totalWidth / (hasBackground ? maxAppWidgetSize * 0.75f : maxAppWidgetSize);
                h = totalHeight / (hasBackground ? maxAppWidgetSize * 0.5f : maxAppWidgetSize);
                if (w < 1f && h < 1f) {
                    textSize *= 1.2f;
                } else {
                    break;
                }
            }

            //Shrink the time text until it fits
            for (;; timeMeasureCount++) {
                // Shrink loop. It starts from the size the grow loop overshot and divides by 1.05
                // until both limits hold or the size reaches 1, for example 57.6 to about 54.9. It
                // always runs at least one pass, which redraws the parts at the current size.
                paint.setTextSize(textSize);

                paint.setTypeface(timeTypeface);
                if (partTime != null) partTime.recycle();
                partTime = Bitmaps.drawText(timeParts[0], timeFont, paint);
                if (timeParts.length > 1) {
                    paint.setTypeface(ampmTypeface);
                    paint.setTextSize(LibSettings.AppWidgets.Theme.getTextSizeForDate(textSize));
                    if (partAmpm != null) partAmpm.recycle();
                    partAmpm = Bitmaps.drawText(timeParts[1], ampmFont, paint);
                }

                totalWidth = partTime.getWidth()
                        + (partAmpm != null ? partAmpm.getWidth() * 1.3f : 0f)
                        + paddingPx + backgroundPadding.left + backgroundPadding.right + theme.backgroundThemecraftShapeCornerRadius;
                totalHeight = (partTime.getHeight() * 2f) + paddingPx + backgroundPadding.top + backgroundPadding.bottom + theme.backgroundThemecraftShapeCornerRadius;

                // Unlike the grow loop, this test compares absolute pixels against the limits; the
                // 1f floor keeps the loop from running forever on text that can never fit.
                if ((totalWidth > (hasBackground ? maxAppWidgetSize * 0.75f : maxAppWidgetSize)
                        || totalHeight > (hasBackground ? maxAppWidgetSize * 0.5f : maxAppWidgetSize))
                        && textSize > 1f)
                    textSize /= 1.05f;
                else
                    break;
            }

            // The totals now describe only the content: the time row plus padding, without
            // background padding or corner cut, which later serve as the date's width budget and
            // height base.
            totalWidth = partTime.getWidth() + (partAmpm != null ? partAmpm.getWidth() * 1.3f : 0f) + paddingPx;
            totalHeight = partTime.getHeight() + paddingPx;
            // The date starts at the size derived from the final time size and can only shrink
            // from there.
            float dateTextSize = LibSettings.AppWidgets.Theme.getTextSizeForDate(textSize);
            boolean showDateHighlight = LibSettings.DigitalClockAppWidgets.INSTANCE.isHighlightDay(mContext, appWidgetId);
            int dateMeasureCount = 0;
            if (LibSettings.DigitalClockAppWidgets.INSTANCE.isDateShown(mContext, appWidgetId)) {
                int dateFormatIndex = LibSettings.DigitalClockAppWidgets.INSTANCE.getDateFormatIndex(mContext);
                if (dateFormatIndex < 0 || dateFormatIndex >= theme.dateFormats.length) dateFormatIndex = 0;
                LibSettings.DateFormat dateFormat = theme.dateFormats[dateFormatIndex];
                // Each pattern part is formatted on its own with SimpleDateFormat in the default
                // locale and upper-cased; patternFields is indexed in step with patternParts.
                String[] dateParts = new String[dateFormat.patternParts.length];
                for (int i = 0; i < dateFormat.patternParts.length; i++)
                    dateParts[i] = new SimpleDateFormat(dateFormat.patternParts[i]).format(date).toUpperCase();
                partDate = new Bitmap[dateParts.length];

                //Shrink the date text until it fits below the time
                for (;; dateMeasureCount++) {
                    // Widths and the tallest height are reset each pass, since every part is
                    // redrawn at the new size.
                    w = 0;
                    h = 0;
                    paint.setTextSize(dateTextSize);
                    paint.setColor(appWidgetTextColor);
                    paint.setTypeface(dateTypeface);
                    // The width of one space at the current date size is what a part with no
                    // bitmap adds to the row width.
                    float spaceSize = paint.measureText(" ");
                    for (int j = 0; j < partDate.length; j++) {
                        if (partDate[j] != null) partDate[j].recycle();

                        // When day highlighting is on, the part whose field is DAY_OF_MONTH is
                        // drawn with the highlight typeface and style.
                        if (showDateHighlight && dateFormat.patternFields[j] == Calendar.DAY_OF_MONTH) {
                            paint.setTypeface(Typeface.create(dateHighlightTypeface, dateHighlightFont != null ? dateHighlightFont.toTypefaceStyle() : Typeface.NORMAL));
                            partDate[j] = Bitmaps.drawText(dateParts[j], dateHighlightFont != null ? dateHighlightFont : dateFont, paint);
                        } else if (!TextUtils.isEmpty(dateParts[j].trim())) {
                            paint.setTypeface(dateTypeface);
                            partDate[j] = Bitmaps.drawText(dateParts[j], dateFont, paint);
                        } else {
                            partDate[j] = null;
                        }

                        if (partDate[j] != null) {
                            w += partDate[j].getWidth();
                            h = Math.max(h, partDate[j].getHeight());
                        } else w += spaceSize;
                    }
                    // The row height is doubled, then the time block height is added, giving the
                    // height of the whole content stack.
                    h = h * 2f + totalHeight;

                    // The date row must be no wider than the time block, counting the background
                    // padding and corner cut, and the stack must fit the size limit. Otherwise the
                    // size is divided by 1.1, for example 20 to about 18.2, unless it has already
                    // reached 1.
                    if ((w + paddingPx + backgroundPadding.left + backgroundPadding.right + theme.backgroundThemecraftShapeCornerRadius > totalWidth
                            || backgroundPadding.top + h + backgroundPadding.bottom + theme.backgroundThemecraftShapeCornerRadius > maxAppWidgetSize)
                            && dateTextSize > 1f)
                        dateTextSize /= 1.1f;
                    else {
                        // On exit, the stack height of the last pass becomes the canvas height.
                        totalHeight = h;
                        break;
                    }
                }
            } else {
                partDate = null;
            }

            Log.d(LOG_TAG, "Measure text size for time: " + timeMeasureCount + " (" + textSize + "), for date: " + dateMeasureCount + " (" + dateTextSize + ")");

            float x = 0, y = 0;

            // With a background, the content is scaled back up to the full canvas and centered.
            // For example, a width of 150 becomes 200 with x = 25, and a height of 100 becomes 200
            // with y = 50.
            if (hasBackground) {
                totalWidth /= 0.75f;
                totalHeight /= 0.5f;
                x = (totalWidth * 0.25f) / 2f;
                y = (totalHeight * 0.5f) / 2f;
            }

            // Dimensions are rounded up so no fractional pixel of the content is cut off.
            final Bitmap result = Bitmap.createBitmap((int) Math.ceil(totalWidth), (int) Math.ceil(totalHeight), Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(result);
            final Path path;
            if (hasBackground) {
                if (appWidgetBackgroundDrawable != null) {
                    //Support drawable
                    appWidgetBackgroundDrawable.setBounds(0, 0, (int) totalWidth, (int) totalHeight);
                    appWidgetBackgroundDrawable.draw(canvas);
                } else if (appWidgetBackgroundColor != 0) {
                    paint.setColor(appWidgetBackgroundColor);
                    paint.setStyle(Paint.Style.FILL);
                    path = new Path();
                    RectF rectF = new RectF(0, 0, totalWidth, totalHeight);
                    // Calculate corner radius by applying a ratio of the width (~9/255).
                    float cornerRadius = totalWidth * 0.0353f;
                    // The themecraft shape traces the full rectangle with a square notch, the size
                    // of the theme's corner radius, cut out of each corner.
                    if (theme.backgroundThemecraftShape) {
                        path.moveTo(0, theme.backgroundThemecraftShapeCornerRadius);
                        path.lineTo(theme.backgroundThemecraftShapeCornerRadius, theme.backgroundThemecraftShapeCornerRadius);
                        path.lineTo(theme.backgroundThemecraftShapeCornerRadius
                                , 0);
                        path.lineTo(
                                totalWidth - theme.backgroundThemecraftShapeCornerRadius
                                , 0);
                        path.lineTo(
                                totalWidth - theme.backgroundThemecraftShapeCornerRadius
                                , theme.backgroundThemecraftShapeCornerRadius);
                        path.lineTo(
                                totalWidth
                                , theme.backgroundThemecraftShapeCornerRadius);
                        path.lineTo(
                                totalWidth
                                , totalHeight - theme.backgroundThemecraftShapeCornerRadius);
                        path.lineTo(
                                totalWidth - theme.backgroundThemecraftShapeCornerRadius
                                , totalHeight - theme.backgroundThemecraftShapeCornerRadius);
                        path.lineTo(
                                totalWidth - theme.backgroundThemecraftShapeCornerRadius
                                , totalHeight);
                        path.lineTo(
                                theme.backgroundThemecraftShapeCornerRadius
                                , totalHeight);
                        path.lineTo(theme.backgroundThemecraftShapeCornerRadius
                                , totalHeight - theme.backgroundThemecraftShapeCornerRadius);
                        path.lineTo(0, totalHeight - theme.backgroundThemecraftShapeCornerRadius);
                        path.close();
                    } else {
                        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
                    }
                    canvas.drawPath(path, paint);
                    // An optional shadow tints the top half (gravity 0) or the bottom half
                    // (gravity 1). Any other gravity leaves rectF covering the whole background.
                    if (theme.backgroundShadowColor != 0) {
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(theme.backgroundShadowColor);
                        switch (theme.backgroundShadowColorVerticalGravity) {
                            case 0:
                                //Top half
                                rectF.set(0, 0, totalWidth, totalHeight / 2f);
                                break;

                            case 1:
                                //Bottom half
                                rectF.set(0, totalHeight / 2f, totalWidth, totalHeight);
                                break;
                        }
                        // For the notched shape, the tint is clipped to both the outline and the
                        // half rectangle, so the notches stay transparent.
                        if (theme.backgroundThemecraftShape) {
                            canvas.save();
                            canvas.clipPath(path);
                            canvas.clipRect(rectF);
                            canvas.drawColor(theme.backgroundShadowColor);
                            canvas.restore();
                        } else {
                            // For the rounded shape, the half rectangle is drawn as its own
                            // rounded rect, reusing the path.
                            path.reset();
                            path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
                            canvas.drawPath(path, paint);
                        }
                    }
                }
            }

            // The time sits at the content origin plus the margin.
            canvas.drawBitmap(partTime, x + marginPx, y + marginPx, null);
            // The am/pm marker is right-aligned inside the content area, and its bottom edge
            // matches the bottom of the time bitmap.
            if (partAmpm != null)
                //noinspection SuspiciousNameCombination
                canvas.drawBitmap(partAmpm, totalWidth - x - marginPx - partAmpm.getWidth(), y + marginPx + partTime.getHeight() - partAmpm.getHeight(), null);
            partTime.recycle();
            if (partAmpm != null) partAmpm.recycle();

            // The date row is laid out again from the final bitmaps, with the space width measured
            // at the same typeface and size as in the measuring loop.
            if (partDate != null) {
                w = 0;
                h = 0;
                paint.setTypeface(dateTypeface);
                paint.setTextSize(dateTextSize);
                float spaceSize = paint.measureText(" ");
                for (Bitmap bitmap : partDate)
                    if (bitmap != null) {
                        w += bitmap.getWidth();
                        h = Math.max(bitmap.getHeight(), h);
                    } else w += spaceSize;
                // The row is centered horizontally on the canvas.
                x = (totalWidth - w) / 2f;
                // y becomes the row's vertical center, sitting half a row above the bottom margin
                // and, with a background, also above the bottom offset; each part is then centered
                // on that line.
                y = totalHeight - marginPx - y - (h / 2f);
                for (Bitmap bitmap : partDate)
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap, x, y - (bitmap.getHeight() / 2f), null);
                        x += bitmap.getWidth();
                        bitmap.recycle();
                    } else x += spaceSize;
            }

            // Every part bitmap has been recycled by this point; only the result stays alive, and
            // updateAppWidget recycles it after the push.
            return result;
        }
    }
}
