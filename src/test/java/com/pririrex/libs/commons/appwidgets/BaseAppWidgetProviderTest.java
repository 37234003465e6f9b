package com.pririrex.libs.commons.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class BaseAppWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final Provider provider = new Provider();

    public static class Provider extends BaseAppWidgetProvider {
        int updates;

        @Override
        protected void onUpdateAllAppWidgets(Context context) {
            updates++;
        }
    }

    private void placeWidget() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, Provider.class);
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(7, info);
    }

    /** Hands the last broadcast sent to the provider, as the system would. */
    private void deliverLastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        provider.onReceive(app, sent.get(sent.size() - 1));
    }

    private void fire(ScheduledAlarm alarm) {
        provider.onReceive(app, shadowOf(alarm.operation).getSavedIntent());
    }

    @Test
    public void minuteOrLongerIntervalRepeatsFromNowAndEachAlarmUpdates() {
        placeWidget();
        BaseAppWidgetProvider.scheduleToUpdateAllAppWidgets(app, Provider.class, 120_000L);
        deliverLastBroadcast();

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(120_000L, alarm.getIntervalMs());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis()) < 5_000L);
        fire(alarm);
        fire(alarm);
        assertEquals(2, provider.updates);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void shortIntervalIsOneShotAndReArmedAfterEachUpdate() {
        placeWidget();
        BaseAppWidgetProvider.scheduleToUpdateAllAppWidgets(app, Provider.class, 30_000L);
        deliverLastBroadcast();

        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(0L, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 25_000L);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        fire(alarm);
        assertEquals(1, provider.updates);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void noWidgetOrCancelLeavesNoAlarm() {
        BaseAppWidgetProvider.scheduleToUpdateAllAppWidgets(app, Provider.class, 120_000L);
        deliverLastBroadcast();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        placeWidget();
        BaseAppWidgetProvider.scheduleToUpdateAllAppWidgets(app, Provider.class, 120_000L);
        deliverLastBroadcast();
        assertEquals(1, alarms.getScheduledAlarms().size());
        BaseAppWidgetProvider.cancelScheduleToUpdateAllAppWidgets(app, Provider.class);
        deliverLastBroadcast();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
