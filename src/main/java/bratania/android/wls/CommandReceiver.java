package bratania.android.wls;

import app.storage.PlatformCompat;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Param;

/**
 * A receiver used only for scheduling an action at a specific time. In
 * particular, whenever the timer is up, this receiver will get triggered, and
 * then right-away will schedule for a {@link PendingIntent} (which is above
 * Android 8, it will be a job; and lower, it is just itself).
 * 
 * @see #getPendingIntentForCommand(android.content.Context,
 *      android.app.PendingIntent, Object, long)
 */
public class CommandReceiver extends BroadcastReceiver {

  /**
   * Prefix for every action, extra key and data path below; changing it orphans alarms already
   * scheduled under the old strings.
   */
  private static final String ID = "3f41afaa-eab3189e-c0ff4bcc-06302bd7.CommandReceiver";

  /**
   * Action to run a scheduled command.
   * 
   * @see #scheduleCommand(Context, PendingIntent, Object, long, long)
   * @see #cancelScheduleForCommand(Context, PendingIntent, Object)
   */
  @SuppressWarnings("JavaDoc")
  private final static String ACTION_RUN_COMMAND = ID + ".RUN_COMMAND";

  /**
   * Action to start a scheduled foreground service.
   * 
   * @see #scheduleForegroundService(Context, Intent, String, long, long)
   */
  private final static String ACTION_RUN_FOREGROUND_SERVICE = ID + ".RUN_FOREGROUND_SERVICE";

  /**
   * The command to schedule, a {@link PendingIntent}.
   * 
   * @see #scheduleCommand(Context, PendingIntent, Object, long, long)
   */
  @SuppressWarnings("JavaDoc")
  @Param(type = Param.Type.INPUT,
         required = true,
         dataTypes = PendingIntent.class)
  private final static String EXTRA_COMMAND = ID + ".COMMAND";

  /**
   * The foreground-service to schedule.
   */
  @Param(type = Param.Type.INPUT,
         required = true,
         dataTypes = Intent.class)
  private final static String EXTRA_SERVICE = ID + ".SERVICE";

  /**
   * The time period to acquire a partial wake lock. Set it to zero or a
   * negative value if you don't want to acquire.
   *
   * @see #scheduleCommand(Context, PendingIntent, Object, long, long)
   */
  @SuppressWarnings("JavaDoc")
  @Param(type = Param.Type.INPUT,
         dataTypes = {long.class})
  private final static String EXTRA_WAKEUP_TIME = ID + ".WAKEUP_TIME";

  /**
   * Base data URI for scheduling intents. Intent data takes part in PendingIntent matching, so
   * appending the action and key to it yields one distinct alarm per key while the request code
   * stays 0.
   */
  private final static Uri DUMMY_URI = new Uri.Builder()
      .authority("wake-lock-service.4c470c59-48c7-4d3b-b9a5-726baad3e29e")
      .appendPath(ID)
          .build();

  /**
   * Cancels an scheduling from {@link #scheduleCommand(Context, PendingIntent,
   * Object, long, long)}.
   *
   * @param context the context.
   * @param command the scheduled command.
   * @param key     the key stored in the data of the {@link PendingIntent}.
   * @see AlarmManager#cancel(PendingIntent)
   */
  @SuppressWarnings("JavaDoc")
  public static void cancelScheduleForCommand(@NonNull Context context,
                                              @NonNull PendingIntent command,
                                              @NonNull Object key) {
    // Cancelling works by rebuilding an equal PendingIntent: same action, data, component and
    // request code. Extras are not compared, so the command and the wakeup of 0 passed here do not
    // need to match the scheduled ones.
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    PendingIntent pendingIntent = getPendingIntentForCommand(context, command, key, 0);
    alarmManager.cancel(pendingIntent);
  }

  /**
   * Gets the pending-intent for a specific command.
   *
   * @param context the context.
   * @param command the scheduled command.
   * @param key     the key stored in the data of the {@link PendingIntent}.
   * @param wakeup  the time period (in milliseconds) to acquire a partial wake
   *                lock.
   * @return the pending-intent to schedule a {@code command} to run.
   */
  @NonNull
  public static PendingIntent getPendingIntentForCommand(@NonNull Context context,
                                                         @NonNull PendingIntent command,
                                                         @NonNull Object key,
                                                         long wakeup) {
    // The key goes into a query parameter via toString(), so two keys with equal strings share one
    // alarm. FLAG_UPDATE_CURRENT replaces the extras of an existing match, which is how
    // rescheduling a key swaps its command.
    return PendingIntent.getBroadcast(context, 0,
        new Intent(ACTION_RUN_COMMAND,
            DUMMY_URI.buildUpon()
                .appendPath(ACTION_RUN_COMMAND)
                .appendQueryParameter(EXTRA_COMMAND, key.toString())
                .build(),
            context,
            CommandReceiver.class)
            .putExtra(EXTRA_COMMAND, command)
            .putExtra(EXTRA_WAKEUP_TIME, wakeup),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /**
   * Schedules a {@code command} time. There would have only one command scheduled
   * for a key. So if there is a scheduled command, and you set another one with
   * the same key, it will be replaced.
   *
   * @param context     the context.
   * @param command     the command to run.
   * @param key         the key. It's also used as a part of the pending
   *                    intent's data, that means whenever you call {@link
   *                    PendingIntent#cancel()} or the system sees no one holds
   *                    the pending-intent, it might gets cancelled.
   * @param triggerTime the time to trigger this scheduling.
   * @param wakeup      the time period (in milliseconds) to acquire a partial
   *                    wake lock.
   */
  @SuppressWarnings("JavaDoc")
  public static void scheduleCommand(@NonNull Context context,
                                     @NonNull PendingIntent command,
                                     @NonNull Object key,
                                     long triggerTime,
                                     long wakeup) {
    // Any wakeup of zero or more uses RTC_WAKEUP, yet onReceive only takes a wake lock when the
    // value is strictly positive; 0 wakes the device but holds no lock. triggerTime is wall-clock
    // milliseconds.
    int alarmType = wakeup >= 0
        ? AlarmManager.RTC_WAKEUP
        : AlarmManager.RTC;
    //
    PendingIntent pendingIntent = getPendingIntentForCommand(context, command, key, wakeup);
    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setExact(alarmType,
        triggerTime,
        pendingIntent);
  }

  /**
   * Foreground-service variant of scheduleCommand. The key is appended as a path segment, not a
   * query parameter, and is read back with getLastPathSegment() in onReceive.
   */
  public static void scheduleForegroundService(Context context,
                                               Intent service,
                                               String key,
                                               long triggerTime,
                                               long wakeup) {
    // Same rule as scheduleCommand: negative wakeup means a non-waking RTC alarm.
    int alarmType = wakeup >= 0
        ? AlarmManager.RTC_WAKEUP
        : AlarmManager.RTC;
    //
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
        new Intent(ACTION_RUN_FOREGROUND_SERVICE,
            DUMMY_URI.buildUpon()
                .appendPath(ACTION_RUN_FOREGROUND_SERVICE)
                .appendPath(key)
                .build(),
            context,
            CommandReceiver.class)
            .putExtra(EXTRA_SERVICE, service)
            .putExtra(EXTRA_WAKEUP_TIME, wakeup),
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    //
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // setExact fires once; nothing here repeats the alarm.
    alarmManager.setExact(alarmType, triggerTime, pendingIntent);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Every failure is caught and logged, so a cancelled command, a missing extra or a refused
    // service start never propagates out of the receiver.
    try {
      String action = intent.getAction();
      // Checked once up front; without WAKE_LOCK the command still runs, just with no wake lock
      // held.
      boolean haveAcquireWakeLockPermission = context.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK)
          == PackageManager.PERMISSION_GRANTED;
      if (ACTION_RUN_COMMAND.equals(action)) {
        /*
         * Gets the command to run after the timer.
         */
        PendingIntent wrapped = intent.getParcelableExtra(EXTRA_COMMAND);
        /*
         * If we can, acquire partial wake lock for that period.
         */
        if (haveAcquireWakeLockPermission) {
          // Defaults to 0 when the extra is absent, which skips the wake lock.
          long timeout = intent.getLongExtra(EXTRA_WAKEUP_TIME, 0);
          if (timeout > 0) {
            // The key is taken from the data URI rather than an extra, so it is the same string
            // that made this alarm distinct.
            String key = intent
                .getData()
                .getQueryParameter(EXTRA_COMMAND)
                .trim();
            Log.i("WLS::AA65E7A2::12.16.0", ID + "#onReceive() >> acquiring partial wake lock in " + timeout + "ms, for " + key);
            WakeLockService.acquirePartialWakeLock(context, key, timeout);
          }
        }
        /*
         * On Android 8+, dispatch the wrapped pending intent as a job;
         * otherwise send it directly.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
          JobDispatcherService.dispatchJob(context, wrapped);
        else
          wrapped.send();
      } else if (ACTION_RUN_FOREGROUND_SERVICE.equals(action)) {
        /*
         * Gets the service to start after the timer.
         */
        Intent service = intent.getParcelableExtra(EXTRA_SERVICE);
        /*
         * If we can, acquire partial wake lock for that period.
         */
        if (haveAcquireWakeLockPermission) {
          long timeout = intent.getLongExtra(EXTRA_WAKEUP_TIME, 0);
          if (timeout > 0) {
            String key = intent
                .getData()
                .getLastPathSegment()
                .trim();
            Log.i("WLS::AA65E7A2::12.16.0", ID + "#onReceive() >> acquiring partial wake lock in " + timeout + "ms, for " + key);
            WakeLockService.acquirePartialWakeLock(context, key, timeout);
          }
        }
        /*
         * Now just start the service.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // From Android 8 a background app must use the foreground-service start call; the
          // started service is then expected to call startForeground promptly.
          PlatformCompat.startForegroundService(context, service);
        } else {
          context.startService(service);
        }
      }
    } catch (Throwable error) {
      // getMessage() may be null; the throwable itself is still logged.
      Log.e("WLS::AA65E7A2::12.16.0", error.getMessage(), error);
    }
  }//onReceive

}//CommandReceiver
