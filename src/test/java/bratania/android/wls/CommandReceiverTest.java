package bratania.android.wls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class CommandReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    private PendingIntent command(String action) {
        // Every command uses request code 0. The different actions still make the PendingIntents
        // distinct.
        return PendingIntent.getBroadcast(app, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }

    /** Android 12+ refuses an alarm's PendingIntent that is neither immutable nor mutable. */
    private static void assertAcceptedOnAndroid12(ScheduledAlarm alarm) {
        int flags = shadowOf(alarm.operation).getFlags();
        // At least one of the two mutability flags must be set.
        assertTrue((flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
    }

    /** Fires the alarm as AlarmManager would: the scheduled broadcast reaches the receiver. */
    private void fire(ScheduledAlarm alarm) {
        // Calls onReceive directly with the broadcast the alarm would send, with no real delivery.
        new CommandReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
    }

    @Test
    public void firedCommandIsEnqueuedAsJobWithWakeLock() {
        PendingIntent refresh = command("test.REFRESH");
        // The command triggers at 5000 ms and the wake-up value is 30000. A positive wake-up value
        // gives an RTC_WAKEUP alarm and a wake lock tagged with the key.
        CommandReceiver.scheduleCommand(app, refresh, "refresh", 5_000L, 30_000L);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(5_000L, alarm.getTriggerAtMs());
        assertAcceptedOnAndroid12(alarm);

        // The permission is granted after scheduling, so it is checked when the alarm fires.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        fire(alarm);

        assertEquals("refresh", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
        // The wake lock is still held after onReceive returns.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(JobDispatcherService.JOB_ID);
        assertEquals(new ComponentName(app, JobDispatcherService.class), job.getService());
    }

    @Test
    public void negativeWakeupUsesRtcAndTakesNoWakeLock() {
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        // The wake-up values -1 and 0 both take no wake lock. -1 also schedules a plain RTC alarm.
        CommandReceiver.scheduleCommand(app, command("test.A"), "a", 1_000L, -1L);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        fire(alarm);
        CommandReceiver.scheduleCommand(app, command("test.B"), "b", 1_000L, 0L);
        fire(alarms.getNextScheduledAlarm());
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void noWakeLockWithoutThePermission() {
        // Without the permission the wake lock is skipped, but the job is still enqueued.
        shadowOf(app).denyPermissions(Manifest.permission.WAKE_LOCK);
        CommandReceiver.scheduleCommand(app, command("test.A"), "a", 1_000L, 30_000L);
        fire(alarms.getNextScheduledAlarm());
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(JobDispatcherService.JOB_ID));
    }

    @Test
    public void sameKeyReplacesOtherKeyAddsCancelRemoves() {
        // The key identifies the alarm. The second call for k1 replaces the first, so the trigger
        // becomes 2000 and the command becomes test.B.
        CommandReceiver.scheduleCommand(app, command("test.A"), "k1", 1_000L, 0L);
        CommandReceiver.scheduleCommand(app, command("test.B"), "k1", 2_000L, 0L);
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(2_000L, scheduled.get(0).getTriggerAtMs());
        // The scheduled broadcast carries the caller's PendingIntent in an extra.
        PendingIntent wrapped = shadowOf(scheduled.get(0).operation).getSavedIntent()
                .getParcelableExtra("3f41afaa-eab3189e-c0ff4bcc-06302bd7.CommandReceiver.COMMAND");
        assertEquals("test.B", shadowOf(wrapped).getSavedIntent().getAction());

        CommandReceiver.scheduleCommand(app, command("test.C"), "k2", 3_000L, 0L);
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Cancelling goes by key. The k1 alarm is removed even though the PendingIntent passed in
        // is test.A, not the scheduled test.B.
        CommandReceiver.cancelScheduleForCommand(app, command("test.A"), "k1");
        scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(3_000L, scheduled.get(0).getTriggerAtMs());
    }

    @Test
    public void foregroundServiceVariantStartsTheServiceWithWakeLock() {
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        Intent service = new Intent().setComponent(new ComponentName(app, "test.SyncService"));
        // The service variant triggers at 9000 ms with a positive wake-up value, so it also uses
        // RTC_WAKEUP and a wake lock.
        CommandReceiver.scheduleForegroundService(app, service, "sync", 9_000L, 10_000L);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(9_000L, alarm.getTriggerAtMs());
        assertAcceptedOnAndroid12(alarm);

        fire(alarm);

        assertEquals("test.SyncService", shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("sync", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
    }
}
