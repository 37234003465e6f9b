package bratania.android.wls;

import android.content.Context;
import android.os.PowerManager;

import bratania.android.underdogs.NonNull;

/**
 * Keeps the device awake while scheduled work runs.
 */
public class WakeLockService {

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
    powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, key).acquire(timeout);
  }

}//WakeLockService
