/*
 * Routes app launch: onCreate reads the stored license flag through PrefHelper and then forwards
 * straight to the dashboard MainActivity, finishing itself. The class is also the
 * LicenseCheckerCallback for a Google Play LicenseChecker, which checkLicense builds from the
 * LicenseKey entry matching the build's application ID. allow stores the licensed flag and
 * forwards. dontAllow forwards on NOT_LICENSED and otherwise shows a purchase dialog.
 * applicationError shows a non-cancelable Fad7 dialog whose result arrives through fad7Messenger
 * and closes the activity.
 */
package com.pririrex.piptec;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.pririrex.dashboard.MainActivity;
import com.pririrex.piptec.util.PrefHelper;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.MessengerProvider;

/**
 * Entry activity that handles Google Play license callbacks and starts the
 * main activity.
 * <p>
 */
public class LicenseActivity extends BaseActivity implements LicenseCheckerCallback, MessengerProvider<Fad7> {

    /**
     * Sent as the label of the analytics "Open" event in onStart.
     */
    public static final String TAG = "license";

    /**
     * Here you will put your license key for each edition
     * ({@link #LICENSE_KEY_AMBER}, {@link #LICENSE_KEY_BLUE} and
     * {@link #LICENSE_KEY_GREEN}).
     */
    private final static char[]
            LICENSE_KEY_AMBER = {

    },

            LICENSE_KEY_BLUE = {

    },

            LICENSE_KEY_GREEN = {

    };

    /**
     * The number of iterations of the algorithm used to generate the
     * fingerprints.
     */
    public final static int FINGERPRINTS_ITERATION_COUNT = 99;

    public final static byte[][]
            FINGERPRINTS = {};

    private enum LicenseKey {

        AMBER("com.pririrex.piptecamber", LICENSE_KEY_AMBER, new byte[]{
        }),

        BLUE("com.pririrex.piptecblue", LICENSE_KEY_BLUE, new byte[]{
        }),

        GREEN("com.pririrex.piptecgreen", LICENSE_KEY_GREEN, new byte[]{
        });

        /**
         * Linear scan comparing each entry's applicationId to BuildConfig.APPLICATION_ID, so the
         * build variant alone decides which key and salt are used.
         */
        public static LicenseKey getLicenseKey() {
            for (LicenseKey licenseKey : LicenseKey.values()) {
                if (licenseKey.applicationId.equals(BuildConfig.APPLICATION_ID))
                    return licenseKey;
            }
            // Reached when no edition matches the build's application ID; the caller receives
            // null.
            return null;
        }

        public final String applicationId;
        public final char[] licenseKey;
        public final byte[] salt;

        LicenseKey(String applicationId, char[] licenseKey, byte[] salt) {
            this.applicationId = applicationId;
            this.licenseKey = licenseKey;
            this.salt = salt;
        }

    }

    /*
     * TASK IDS.
     */

    private final static int
            TASK_EXIT_APP = 0;


    /**
     * Assigned only in checkLicense, so it stays null until a check has run; onDestroy tests for
     * that.
     */
    private LicenseChecker mChecker;

    /**
     * Passed to the MaterialDialog builder in displayDialog as the dialog theme.
     */
    private Theme current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrefHelper.getConfigLicense(this);
        startMainActivityAndfinish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Send an "Open" event.
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("")
                        .setAction("Open")
                        .setLabel(TAG)
                        .build());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The checker exists only after checkLicense ran; its onDestroy lets it release what it
        // holds.
        if (mChecker != null)
            mChecker.onDestroy();
    }

    private void checkLicense() {
        String deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        LicenseKey licenseKey = LicenseKey.getLicenseKey();
        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
                new AESObfuscator(licenseKey.salt,
                        this.getPackageName(), deviceId)),
                new String(licenseKey.licenseKey));

        // The result arrives asynchronously through allow, dontAllow or applicationError on this
        // activity.
        mChecker.checkAccess(this);
    }

    @Override
    public void allow(int reason) {
        Log.d("licenseallow", Integer.toString(reason));
        // Callbacks can arrive after the activity has started closing, so a finishing activity
        // ignores them.
        if (isFinishing()) {
            return;
        }

        // Persists the licensed state so that PrefHelper.getConfigLicense can read it on later
        // launches.
        PrefHelper.setConfigLicense(this, true);
        // License callbacks are not delivered on the main thread, so the toast is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LicenseActivity.this, getString(R.string.licensed), Toast.LENGTH_LONG).show();
            }
        });
        startMainActivityAndfinish();
    }

    @Override
    public void dontAllow(int reason) {
        Log.d("licensedontAllow", Integer.toString(reason));
        if (isFinishing()) {
            return;
        }
        // NOT_LICENSED still forwards to MainActivity; any other reason, such as RETRY, shows the
        // purchase dialog through displayDialog(false).
        switch (reason) {
            case Policy.NOT_LICENSED:
                startMainActivityAndfinish();
                break;
            default:
                displayDialog(false);
                break;
        }
    }

    @Override
    public void applicationError(final int errorCode) {
        Log.d("licenseapplicationError", Integer.toString(errorCode));
        if (isFinishing()) {
            return;
        }

        // Shown through the support fragment manager on the UI thread and made non-cancelable, so
        // only its cancel button dismisses it; that result comes back through getMessenger tagged
        // TASK_EXIT_APP.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Fad7(TASK_EXIT_APP, LicenseActivity.this).setTitle(R.string.app_name)
                        .setMessage(R.string.msg__app_failed_to_start)
                        .setNegativeButton(android.R.string.cancel)
                        .show(getSupportFragmentManager())
                        .setCancelable(false);
            }
        });
    }

    /**
     * Receives Fad7 results: the task ID given at construction selects the action, and
     * TASK_EXIT_APP closes the activity.
     */
    private final Messenger fad7Messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Fad7 fad7 = (Fad7) msg.obj;
            int taskId = fad7.getTaskId();
            switch (taskId) {
                /*
                 * Exit app.
                 */
                case TASK_EXIT_APP:
                    finish();
                    break;
            }
        }
    });

    @Override
    public Messenger getMessenger(Fad7 message) {
        return fad7Messenger;
    }

    /**
     * showRetry selects between a retry button that reruns checkLicense and a buy button that
     * opens this package's store page and finishes; the cancel button just finishes.
     */
    private void displayDialog(final boolean showRetry) {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.unlicensed_dialog_title)
                .iconRes(R.mipmap.theme_icon)
                .theme(current)
                .positiveText(showRetry ? R.string.retry : R.string.buy)
                .content(showRetry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (showRetry) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkLicense();
                                }
                            });
                        } else {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                            startActivity(marketIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        finish();
                    }
                })
                .build();
        dialog.show();
    }

    private void startMainActivityAndfinish() {
        // CLEAR_TOP removes any activities above an existing MainActivity instance; finish drops
        // this activity from the back stack so Back does not return to it.
        Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
