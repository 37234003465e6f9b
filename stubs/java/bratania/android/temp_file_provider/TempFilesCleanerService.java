// Stand-in for bratania's temp_file_provider library (not served by any registry): deletes expired temporary files.
package bratania.android.temp_file_provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

/** Deletes the {@link TempFileProvider} files whose expiration time has passed. */
public class TempFilesCleanerService extends Service {

    /** Starts this service at {@code time} (milliseconds since the epoch). */
    public static void scheduleToCleanupTempFiles(Context context, long time) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, time, PendingIntent.getService(context, 0,
                new Intent(context, TempFilesCleanerService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final File[] dirs = TempFileProvider.getRootDir(this).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                try {
                    if (Long.parseLong(dir.getName()) <= System.currentTimeMillis()) delete(dir);
                } catch (NumberFormatException e) {
                    delete(dir);
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static void delete(File file) {
        final File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
