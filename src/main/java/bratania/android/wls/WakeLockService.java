package bratania.android.wls;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;

/**
 * Keeps the device awake while scheduled work runs. As a service, it runs its commands one at a time on
 * a worker thread, each under a partial wake lock, and stops itself once none is left.
 */
public abstract class WakeLockService extends Service {

  private static final String CLASSNAME = WakeLockService.class.getName();

  /** The {@link PendingIntent}s to send after a command finished successfully. */
  public static final String EXTRA_POST_PENDING_INTENTS = CLASSNAME + ".post_pending_intents";

  private ExecutorService executor;
  private PowerManager.WakeLock wakeLock;
  /**
   * Commands queued or running. Guarded by this, as the worker thread changes it too.
   */
  private int pendingCommands;

  /**
   * Acquires a partial wake lock tagged with {@code key}; it is released by itself after
   * {@code timeout} milliseconds.
   *
   * @param context the context.
   * @param key     the tag of the wake lock.
   * @param timeout the time period (in milliseconds) to hold the wake lock.
   */
  public static void acquirePartialWakeLock(@NonNull Context context, @NonNull String key, long timeout) {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // A fresh lock is made on each call and no reference is kept, so only the timeout releases it.
    powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, key).acquire(timeout);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // A single thread runs the commands one at a time, in the order they were queued.
    executor = Executors.newSingleThreadExecutor();
    // One lock is shared by all commands. Wake locks count acquires by default, so each acquire in
    // executeCommand pairs with one release.
    wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
  }

  /** Stops the service unless a command is queued or running. */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    synchronized (this) {
      // A subclass must queue its command before calling this, or a start with nothing pending
      // stops the service at once.
      if (pendingCommands == 0) stopSelf();
    }
    // A killed service is not restarted with a null intent.
    return START_NOT_STICKY;
  }

  /** Queues {@code command} to run on the worker thread under the wake lock. */
  protected void executeCommand(@NonNull final Runnable command) {
    synchronized (this) {
      // Counted before queueing, so a command finishing on the worker cannot reach zero and stop
      // the service while this one is being queued.
      pendingCommands++;
    }
    // Taken on the caller's thread, so the device stays awake while the command waits in the
    // queue.
    wakeLock.acquire();
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          command.run();
        } finally {
          // This runs in finally, so a command that throws still releases the lock and counts
          // down.
          wakeLock.release();
          synchronized (WakeLockService.this) {
            if (--pendingCommands == 0) stopSelf();
          }
        }
      }
    });
  }

  /** Sends the {@link #EXTRA_POST_PENDING_INTENTS} of {@code intent}. */
  protected void sendPostPendingIntents(@NonNull Intent intent) {
    Parcelable[] pendingIntents = intent.getParcelableArrayExtra(EXTRA_POST_PENDING_INTENTS);
    // An intent without the extra has nothing to send.
    if (pendingIntents == null) return;
    for (Parcelable pendingIntent : pendingIntents) {
      // A canceled pending intent is only logged; the rest are still sent.
      try {
        ((PendingIntent) pendingIntent).send();
      } catch (PendingIntent.CanceledException e) {
        Log.w(CLASSNAME, e.getMessage(), e);
      }
    }
  }

  @NonNull
  public Context getContext() {
    return this;
  }

  /** Interrupts the running command and drops the queued ones. */
  @Override
  public void onDestroy() {
    executor.shutdownNow();
    super.onDestroy();
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Not bindable; the service is only started.
    return null;
  }

  /**
   * Builds the intent that starts a command of a service.
   */
  public static class IntentBuilder {

    private final Intent intent;
    private final ArrayList<PendingIntent> postPendingIntents = new ArrayList<>();

    protected IntentBuilder(@NonNull Context context, @NonNull Class<? extends WakeLockService> service,
        @Nullable String action, @Nullable Uri data) {
      // An explicit intent for the service class.
      intent = new Intent(action, data, context, service);
    }

    /** Adds a pending intent to send once the command finished successfully. */
    @NonNull
    public IntentBuilder addPostPendingIntent(@NonNull PendingIntent pendingIntent) {
      postPendingIntents.add(pendingIntent);
      return this;
    }

    @NonNull
    public Intent build() {
      // Each build copies the intent, so pending intents added later do not reach intents built
      // earlier. An empty list still stores an empty array.
      return new Intent(intent).putExtra(EXTRA_POST_PENDING_INTENTS,
          postPendingIntents.toArray(new PendingIntent[0]));
    }
  }

}//WakeLockService
