package com.pririrex.libs.commons.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.pririrex.libs.commons.R;

/**
 * Opens what a widget tap names: an app's launcher activity, or the date settings. Widgets start it as a
 * foreground service from Android 8 on, so it shows its notification while it starts the activity.
 */
public class AppShortcutService extends Service {

    private static final String LOG_TAG = "AppShortcutService";
    private static final String SCHEME_APP = "app-shortcut";
    private static final String CHANNEL_ID = "nw_commons__app_shortcut";

    /** The app is the intent's data, so each app has its own pending intent. */
    public static Intent newIntentToLaunchAppShortcut(Context context, ComponentName app) {
        return new Intent(context, AppShortcutService.class)
                .setData(Uri.fromParts(SCHEME_APP, app.flattenToString(), null));
    }

    /**
     * No data: onStartCommand reads a missing app as a request for the date settings.
     */
    public static Intent newIntentToLaunchDateSettings(Context context) {
        return new Intent(context, AppShortcutService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android 8 a service started in the foreground must call startForeground soon or the
        // system stops it. The channel must exist before the notification names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.nw_commons__app_shortcut_channel), NotificationManager.IMPORTANCE_MIN));
            startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_menu_recent_history).build());
        }

        // A null intent, no data, or a part that does not unflatten to a component all fall back
        // to the date settings.
        final Uri data = intent == null ? null : intent.getData();
        final ComponentName app = data == null ? null : ComponentName.unflattenFromString(data.getSchemeSpecificPart());
        final Intent launch = app == null ? new Intent(Settings.ACTION_DATE_SETTINGS)
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(app);
        try {
            // NEW_TASK is needed to start an activity from a service context.
            startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(LOG_TAG, "Cannot open " + launch, e);
        }

        // Reached on every path, including a failed start, so the notification does not outlive
        // this command.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(true);
        stopSelf(startId);
        // A killed service is not restarted, since each start is a single tap.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
