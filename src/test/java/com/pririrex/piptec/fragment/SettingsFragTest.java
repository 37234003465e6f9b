package com.pririrex.piptec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pririrex.libs.commons.utils.CommonSettings;
import com.pririrex.piptec.LicenseActivity;
import com.pririrex.piptec.R;

import bratania.android.fad7.Fad7;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppCompatActivity activity;
    private SettingsFrag settings;

    /**
     * Creates the directory if needed, then writes size zero bytes to data.bin so the summary
     * shows a known size.
     */
    private static File write(File dir, int size) throws IOException {
        dir.mkdirs();
        File file = new File(dir, "data.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Opens the screen in a plain host, in a process where no old-version screen ran. */
    private void openSettings() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        settings = new SettingsFrag();
        // SettingsFrag is added through the framework fragment manager. executePendingTransactions
        // builds its preferences before findPreference is called.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, settings).commit();
        activity.getFragmentManager().executePendingTransactions();
    }

    private Preference click(int key) {
        Preference preference = settings.findPreference(app.getString(key));
        // Calls the click listener directly rather than going through the preference list. The
        // idle then runs the work the click posted, such as showing a dialog.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
        return preference;
    }

    /** Picks item {@code item} in the dialog that the click opened, then presses {@code button}. */
    private void choose(int item, int button) {
        // The dialog is found by its class name, the tag that Fad7.show uses. It lives in the
        // support fragment manager, not the framework one the screen uses.
        Fad7 fad7 = (Fad7) activity.getSupportFragmentManager().findFragmentByTag(Fad7.class.getName());
        AlertDialog dialog = (AlertDialog) fad7.getDialog();
        ListView items = dialog.getListView();
        // The item click has to come first, so the choice is recorded before the button reports
        // it.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clearingEmptiesTheCacheAndTheAppDirectoryAndShowsTheirNewSize() throws IOException {
        // 2048 bytes in the cache shows as "2.0 KB". The 512 bytes go to the app directory, which
        // a cache clear must not touch.
        File cached = write(app.getCacheDir(), 2048);
        File saved = write(app.getExternalFilesDir(null), 512);
        openSettings();
        Preference cache = settings.findPreference(app.getString(R.string.pkey__general__clear_cache));
        assertEquals("Delete the cached files (2.0 KB)", cache.getSummary().toString());
        assertEquals("1.0", settings.findPreference(app.getString(R.string.pkey__app_info__version)).getSummary());

        click(R.string.pkey__general__clear_cache);
        assertFalse(cached.exists());
        assertEquals("Delete the cached files (0 B)", cache.getSummary().toString());
        // Clearing the cache leaves the app directory's file in place.
        assertTrue(saved.exists());

        Preference appDir = click(R.string.pkey__general__clear_app_dir);
        assertFalse(saved.exists());
        assertEquals("Delete the files the app saved (0 B)", appDir.getSummary().toString());
    }

    @Test
    public void hidingTheIconDisablesTheEntryActivityOnOkOnly() {
        openSettings();
        ComponentName entry = new ComponentName(app, LicenseActivity.class);
        click(R.string.pkey__app_options__hide_app_icon);
        choose(1, DialogInterface.BUTTON_NEGATIVE);
        // Cancel must leave the entry activity in its default state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager().getComponentEnabledSetting(entry));

        click(R.string.pkey__app_options__hide_app_icon);
        choose(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(entry));
        // Accepting restarts the same activity in a cleared task and finishes the current one.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getComponentName(), restart.getComponent());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherThemeIsStoredAndRestartsTheScreenOnOkOnly() {
        openSettings();
        click(R.string.pkey__app_options__theme);
        choose(1, DialogInterface.BUTTON_NEGATIVE);
        // Cancel keeps theme 0 and starts nothing.
        assertEquals(0, CommonSettings.getAppTheme(app));
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(R.string.pkey__app_options__theme);
        choose(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, CommonSettings.getAppTheme(app));
        assertEquals(activity.getComponentName(), shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCurrentThemeChangesNothing() {
        openSettings();
        click(R.string.pkey__app_options__theme);
        // Item 0 is the theme already stored, so OK must neither store anything nor restart the
        // screen.
        choose(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, CommonSettings.getAppTheme(app));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
