package com.pririrex.libs.commons.appwidgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.pririrex.libs.commons.utils.IntentUtils;

/** The provider for an {@link AppWidgetProvider}. This is the basic code for all app widgets.
 * */
public class BaseAppWidgetProvider extends AppWidgetProvider {

    private static final String CLASSNAME = BaseAppWidgetProvider.class.getName();
    private static final String ACTION_UPDATE_ALL_APP_WIDGETS = CLASSNAME + ".UPDATE_ALL_APP_WIDGETS";
    private static final String ACTION_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS = CLASSNAME + ".SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS";
    private static final String ACTION_CANCEL_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS = CLASSNAME + ".CANCEL_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS";
    private static final String EXTRA_UPDATE_INTERVAL = CLASSNAME + ".UPDATE_INTERVAL";

    /** Sends an intent to cancel the schedule to update all {@link AppWidgetProvider} instances. */
    public static void cancelScheduleToUpdateAllAppWidgets(Context context, Class<? extends BaseAppWidgetProvider> clazz) {
        context.sendBroadcast(new Intent(ACTION_CANCEL_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS, null, context, clazz));
    }

    /**
     * The pending intent is keyed on request code 0, the action and the concrete subclass. Extras
     * do not take part in PendingIntent matching, so cancel can pass interval 0 and still match.
     * FLAG_UPDATE_CURRENT replaces the stored interval with the newest one.
     */
    private PendingIntent getPendingIntentToUpdateAllAppWidgets(Context context, long interval) {
        return PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_UPDATE_ALL_APP_WIDGETS, null, context, getClass()).putExtra(EXTRA_UPDATE_INTERVAL, interval),
                IntentUtils.withImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** Sends an intent to schedule to update all {@link AppWidgetProvider} instances.
     *
     * @param intervalInMillis interval in milliseconds.
     */
    public static void scheduleToUpdateAllAppWidgets(Context context, Class<? extends BaseAppWidgetProvider> clazz,
            long intervalInMillis) {
        final Intent intent = new Intent(ACTION_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS, null, context, clazz);
        intent.putExtra(EXTRA_UPDATE_INTERVAL, intervalInMillis);
        context.sendBroadcast(intent);
    }

    /** Cancels the scheduled updates of all app widgets. */
    protected void cancelScheduleToUpdateAllAppWidgets(Context context) {
        ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(getPendingIntentToUpdateAllAppWidgets(context, 0));
    }

    /** You may override this method to return class name for the provider of app widget. */
    protected ComponentName getComponentName(Context context) {
        return new ComponentName(context, getClass());
    }

    /**
     * Handles the three custom actions itself. Every other broadcast, including the standard app
     * widget ones, goes to AppWidgetProvider.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ACTION_UPDATE_ALL_APP_WIDGETS.equals(action)) {
            onUpdateAllAppWidgets(context);

            //Re-schedule
            final long intervalInMillis = intent.getLongExtra(EXTRA_UPDATE_INTERVAL, 0);
            // Intervals under one minute are scheduled with a one-shot setWindow alarm, so they
            // must be re-armed after each update. Intervals of a minute or more use setRepeating,
            // which keeps firing by itself.
            if (intervalInMillis > 0 && intervalInMillis < DateUtils.MINUTE_IN_MILLIS) {
                scheduleToUpdateAllAppWidgets(context, intervalInMillis);
            }

            return;
        }

        if (ACTION_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS.equals(action)) {
            // A missing extra gives -1, which the scheduler treats as nothing to do.
            scheduleToUpdateAllAppWidgets(context, intent.getLongExtra(EXTRA_UPDATE_INTERVAL, -1));
            return;
        }

        if (ACTION_CANCEL_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS.equals(action)) {
            cancelScheduleToUpdateAllAppWidgets(context);
            return;
        }

        super.onReceive(context, intent);
    }

    /** This is called when this class receives an intent with action = {@link #ACTION_UPDATE_ALL_APP_WIDGETS}. */
    @SuppressWarnings("unused")
    protected void onUpdateAllAppWidgets(Context context){}

    /** Code for receiving {@link #ACTION_SCHEDULE_TO_UPDATE_ALL_APP_WIDGETS}. */
    protected void scheduleToUpdateAllAppWidgets(Context context, long intervalInMillis) {
        if (intervalInMillis <= 0) return;

        final ComponentName thisWidget = getComponentName(context);
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        if (appWidgetIds != null && appWidgetIds.length > 0) {
            //At least one instance exists. Let's schedule.
            final AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = getPendingIntentToUpdateAllAppWidgets(context, intervalInMillis);
            // The repeating alarm's first trigger is now, so an update arrives at once. A
            // short-interval alarm first fires one interval from now, inside a window as long as
            // the interval itself. For example, 30000 ms fires between 30 and 60 seconds from now.
            if (intervalInMillis >= DateUtils.MINUTE_IN_MILLIS)
                alarmManager.setRepeating(AlarmManager.RTC,  System.currentTimeMillis(), intervalInMillis,
                    pendingIntent);
            else
                alarmManager.setWindow(AlarmManager.RTC, System.currentTimeMillis() + intervalInMillis, intervalInMillis,
                    pendingIntent);

        } else {
            //No instance exists. Cancel all scheduled tasks.
            cancelScheduleToUpdateAllAppWidgets(context);
        }
    }

}
