/*
 * Refreshes home-screen weather widgets. newAppWidgetsUpdater gives the base class a Runnable tied
 * to the concrete subclass. That Runnable first requests an immediate fetch from
 * WeatherUpdaterWorker when any widget lacks a city or has stale weather. It then rebuilds each
 * widget's RemoteViews around a list fed by WeatherAppWidgetItemsUpdaterService, and finally
 * schedules removal of expired WeatherProvider rows. Settings deletion, stopping and scheduling
 * are likewise keyed by getClass(), so each subclass passes its own class to LibSettings batches
 * and WeatherUpdaterWorker.
 */
package com.pririrex.libs.app_widgets.weather.receivers;

import com.pririrex.libs.commons.services.CPOExecutor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.weather.R;
import com.pririrex.libs.app_widgets.weather.activities.ActivityAppWidgetSettings;
import com.pririrex.libs.app_widgets.weather.providers.WeatherProvider;
import com.pririrex.libs.app_widgets.weather.services.WeatherAppWidgetItemsUpdaterService;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings;
import com.pririrex.libs.app_widgets.weather.workers.WeatherUpdaterWorker;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.underdogs.NonNull;

import java.util.ArrayList;

import com.pririrex.libs.commons.providers.BaseAppWidgetProvider2;

/**
 * A basic widget provider to present weather info.
 */
public abstract class BaseWeatherAppWidgetProvider extends BaseAppWidgetProvider2 {
    /**
     * All app widget provider classes.
     */
    public static final Class<? extends AppWidgetProvider>[] ALL_APP_WIDGET_PROVIDER_CLASSES = new Class[]{
            WeatherAppWidgetProvider.class,
            WeatherAppWidgetProvider__Alt.class,
    };

    /**
     * Carries the widget ids and the provider class captured when the updater is created; run()
     * reads them in one pass.
     */
    public class AppWidgetsUpdater implements Runnable {

        private final Context mContext;
        private int[] mAppWidgetIds;
        private Class<? extends AppWidgetProvider> mProviderClazz;

        public AppWidgetsUpdater(Context appContext, int[] appWidgetIds, Class<? extends AppWidgetProvider> providerClazz) {
            mContext = appContext;
            mAppWidgetIds = appWidgetIds;
            mProviderClazz = providerClazz;
        }

        @Override
        public void run() {
            // With no ids the run does nothing at all, including the outdated-data cleanup at the
            // end.
            if ((mAppWidgetIds == null) || (mAppWidgetIds.length == 0))
                return;

            // The staleness check and any fetch request happen before the views are rebuilt below.
            updateWeatherWhenNeeded();

            final AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
            for (int appWidgetId : mAppWidgetIds) {
                // Returning here skips the remaining widgets and also the cleanup after the loop.
                if (Thread.currentThread().isInterrupted())
                    return;

                boolean openSettingsOnTap = LibSettings.AppWidgets
                    .getOpenSettingsOnTap(mContext, appWidgetId);
                AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);
                if (info != null) {
                    RemoteViews views = new RemoteViews(mContext.getPackageName(),
                        info.initialLayout);

                    final Intent serviceIntent = new Intent(mContext,
                        WeatherAppWidgetItemsUpdaterService.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // Storing the intent's own URI as its data makes each widget's intent
                    // distinct, because Intent.filterEquals ignores extras. Without it, all
                    // widgets would be matched to one shared adapter.
                    serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
                    views.setRemoteAdapter(R.id.nw__weather_app_widget__list, serviceIntent);
                    if (openSettingsOnTap) {
                        // Using appWidgetId as the request code keeps one PendingIntent per
                        // widget. FLAG_UPDATE_CURRENT refreshes its extras, and Android S and
                        // later require an explicit mutability flag.
                        final PendingIntent setupIntent = PendingIntent.getActivity(mContext,
                            appWidgetId,
                            ActivityAppWidgetSettings.newIntentToUpdateAppWidget(mContext,
                                    appWidgetId),
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                    ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                                    : PendingIntent.FLAG_UPDATE_CURRENT);

                        // The template serves clicks on list items, while the progress bar gets
                        // the same intent directly, so a tap anywhere opens the settings screen.
                        views.setPendingIntentTemplate(R.id.nw__weather_app_widget__list,
                            setupIntent);
                        views.setOnClickPendingIntent(R.id.nw__weather_app_widget__progress_bar,
                            setupIntent);
                    }
                    // Showing the list in place of the progress bar marks the widget as loaded.
                    views.setViewVisibility(R.id.nw__weather_app_widget__progress_bar, View.GONE);
                    views.setViewVisibility(R.id.nw__weather_app_widget__list, View.VISIBLE);

                    manager.updateAppWidget(appWidgetId, views);
                    manager.notifyAppWidgetViewDataChanged(appWidgetId,
                        R.id.nw__weather_app_widget__list);
                }
            }

            // Runs once per pass, after all widgets; the delete is only scheduled through
            // CPOExecutor, not done inline.
            WeatherProvider.deleteOutdatedWeatherData(mContext);
        }

        /**
         * Stops at the first widget that needs data and then starts a single fetch for all ids.
         * For example, a last update 4 minutes ago skips that widget, while 12 minutes ago
         * triggers the fetch.
         */
        private void updateWeatherWhenNeeded() {
            final long now = System.currentTimeMillis();

            boolean startNow = false;
            for (int appWidgetId : mAppWidgetIds) {
                long cityId = LibSettings.AppWidgets.getCityId(mContext, appWidgetId);
                // A city id of -1 counts as needing a fetch right away, without querying the
                // provider.
                if (cityId == -1) {
                    startNow = true;
                    break;
                }
                final Uri uri = SimpleContract.getContentItemUri(mContext, WeatherProvider.class,
                    WeatherProvider.Weather.class, cityId);
                final Cursor cursor = mContext.getContentResolver()
                    .query(uri,
                        null,
                        null,
                        null,
                        null);
                // A null cursor, or one with no row for the city, also falls through to starting
                // the fetch.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Update weather info in case not updated within 10 minutes.
                        long lastUpdate = cursor.getLong(cursor.getColumnIndex(WeatherProvider.Weather.COLUMN_WEATHER_OF_DAY_LAST_UPDATE));
                        cursor.close();
                        if ((now - lastUpdate) < 10 * DateUtils.MINUTE_IN_MILLIS)
                            continue;
                    } else {
                        cursor.close();
                    }
                }
                startNow = true;
                break;
            }

            if (startNow) {
                WeatherUpdaterWorker.startNow(mContext, mProviderClazz, mAppWidgetIds);
            }
        }
    }

    @NonNull
    @Override
    public AppWidgetsUpdater newAppWidgetsUpdater(
            @NonNull Context appContext,
            @NonNull int[] appWidgetIds) {
        // getClass() yields the concrete subclass, so the worker and updater act for that widget
        // type.
        return new AppWidgetsUpdater(appContext, appWidgetIds, getClass());
    }

    @Override
    public void deleteAppWidgetsSettings(@NonNull Context appContext,
            @NonNull int[] appWidgetIds) {
        // All per-widget delete operations are gathered into one batch against the settings
        // provider's authority.
        final String authority = SimpleProvider.getAuthorities(appContext, LibSettings.class);
        final ArrayList<ContentProviderOperation> cpos = new ArrayList<>();
        for (int appWidgetId : appWidgetIds) {
            cpos.add(LibSettings.AppWidgets.getCpoToDeleteSettings(appContext, appWidgetId));
        }

        new CPOExecutor.Builder(appContext).authority(authority).addOperations(cpos).schedule();
    }

    @Override
    public void stopUpdating(@NonNull Context appContext) {
        final int[] appWidgetIds = getAllAppWidgetIds(appContext);
        WeatherUpdaterWorker.stopAll(appContext, getClass(), appWidgetIds);
    }

    @Override
    public void scheduleNextUpdate(@NonNull Context appContext) {
        final int[] appWidgetIds = getAllAppWidgetIds(appContext);
        WeatherUpdaterWorker.schedule(appContext, getClass(), appWidgetIds);
    }
}
