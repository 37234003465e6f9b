package com.pririrex.libs.commons.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.pririrex.libs.commons.appwidgets.BaseAppWidgetProvider;
import com.pririrex.libs.commons.utils.CommonSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the widget providers: draws the widgets off the main thread on update and on each scheduled
 * update, forgets the settings of deleted widgets, schedules updates while widgets exist and stops them
 * when the last one is gone.
 */
public abstract class BaseAppWidgetProvider2 extends BaseAppWidgetProvider {

    /** The update interval of {@link #scheduleNextUpdate(Context)}. */
    public static final long UPDATE_INTERVAL = DateUtils.MINUTE_IN_MILLIS;

    /**
     * One thread shared by every subclass, so drawing jobs run off the main thread, one at a time,
     * in the order they were queued.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** The job that draws the given widgets. */
    protected abstract Runnable newAppWidgetsUpdater(Context appContext, int[] appWidgetIds);

    protected abstract void deleteAppWidgetsSettings(Context appContext, int[] appWidgetIds);

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs before the base class dispatches, so the callbacks and drawing jobs find
        // CommonSettings ready to look up widgets.
        CommonSettings.init(context);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The application context, because the queued job can outlast this receiver call.
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(newAppWidgetsUpdater(appContext, appWidgetIds));
        // Each update re-arms the schedule, so updates keep coming while widgets exist.
        scheduleNextUpdate(appContext);
    }

    @Override
    protected void onUpdateAllAppWidgets(Context context) {
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(newAppWidgetsUpdater(appContext, getAllAppWidgetIds(appContext)));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Only settings are forgotten here; the schedule stays until onDisabled, when the last
        // widget is gone.
        deleteAppWidgetsSettings(context.getApplicationContext(), appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        stopUpdating(context.getApplicationContext());
    }

    /** Schedules the widgets of this provider to be drawn every {@link #UPDATE_INTERVAL}. */
    protected void scheduleNextUpdate(Context appContext) {
        scheduleToUpdateAllAppWidgets(appContext, UPDATE_INTERVAL);
    }

    protected void stopUpdating(Context appContext) {
        cancelScheduleToUpdateAllAppWidgets(appContext);
    }

    /** The ids of every placed widget of this provider. */
    protected int[] getAllAppWidgetIds(Context appContext) {
        return AppWidgetManager.getInstance(appContext).getAppWidgetIds(getComponentName(appContext));
    }
}
