/*
 * Builds the settings screen from the preferences XML and wires click listeners for cache and
 * directory clearing, enabling or disabling the LicenseActivity component, theme choice and the
 * changelog. The component and theme choices open Fad7 dialogs tagged with a task ID. Their
 * results come back through the Messenger returned by getMessenger, whose Handler branches first
 * on the task ID and then on the button pressed. Disabling the component or switching the theme
 * restarts the activity's task. The cache and directory summaries show current sizes and are
 * recomputed after each clear.
 */
package com.pririrex.piptec.fragment;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.FragmentActivity;

import com.pririrex.libs.commons.utils.CommonSettings;
import com.pririrex.piptec.ChangeLogActivity;
import com.pririrex.piptec.LicenseActivity;
import com.pririrex.piptec.R;
import com.pririrex.piptec.ThemeApp;
import com.pririrex.piptec.util.Strings;

import bratania.android.fad7.Fad7;
import bratania.android.fad7.MessengerProvider;

/**
 * The Preferences fragment.
 */
public class SettingsFrag extends PreferenceFragment implements MessengerProvider<Fad7> {

    /**
     * Task IDs carried by each Fad7 dialog, letting handleMessage tell which dialog a result
     * belongs to.
     */
    private static final int TASK_ID__UPDATE_APP_ICON_VISIBILITY = 0;
    private static final int TASK_ID__CHANGE_THEME = 1;

    /** Class TAG. */
    public static final String FRAG_TAG = "settings";

    /**
     * Looked up in onCreate; the listeners and summary updaters rely on these already being set.
     */
    private Preference mPrefClearCache, mPrefClearAppDir, mPrefAppVersion,
            mPrefHideAppIcon, mPrefChangeTheme, mPrefChangelog;

    /*===== PREFERENCES LISTENERS =====*/
    private final Preference.OnPreferenceClickListener mPrefClearAppDirOnPreferenceClickListener =
            new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Trims first and then recomputes the summary, so the displayed size reflects
                    // the cleared directory.
                    ThemeApp.trimDirectory();
                    Snackbar.make(SettingsFrag.this.getActivity().findViewById(android.R.id.content),
                            R.string.text__app_directory_cleared, Snackbar.LENGTH_LONG).show();
                    updatePreferenceClearAppDir();
                    return true;
                }
            };

    private final Preference.OnPreferenceClickListener mPrefClearCacheOnPreferenceClickListener =
            new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Same order as the directory clear: trim, notify, then refresh the displayed
                    // cache size.
                    ThemeApp.trimCache(SettingsFrag.this.getActivity());
                    Snackbar.make(SettingsFrag.this.getActivity().findViewById(android.R.id.content),
                            R.string.text__cache_cleared, Snackbar.LENGTH_LONG).show();
                    updatePreferenceClearCache();
                    return true;
                }
            };

    private final Preference.OnPreferenceClickListener mPrefHideAppIconOnPreferenceClickListener =
            new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final PackageManager pm = getActivity().getPackageManager();
                    final ComponentName cn = new ComponentName(SettingsFrag.this.getActivity(),
                            LicenseActivity.class);
                    // The current component state picks the preselected item: DEFAULT or ENABLED
                    // selects index 0 (show), and any other state selects index 1 (hide).
                    // handleMessage treats index 0 as enabled, so the item order here must stay in
                    // step with it.
                    final int state = pm.getComponentEnabledSetting(cn);
                    final String[] items = new String[]{getString(R.string.show),
                            getString(R.string.hide)};
                    // Passing this fragment as the MessengerProvider routes the dialog result to
                    // fad7Messenger; the cast requires the host activity to be a FragmentActivity.
                    new Fad7(TASK_ID__UPDATE_APP_ICON_VISIBILITY, SettingsFrag.this)
                            .setSingleChoiceItems(items, state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                                    || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? 0 : 1,
                                    null)
                            .setPositiveButton(android.R.string.ok)
                            .setNegativeButton(android.R.string.cancel)
                            .show(((FragmentActivity) getActivity()).getSupportFragmentManager());
                    return true;
                }
            };

    private final Preference.OnPreferenceClickListener mPrefChangeThemeOnPreferenceClickListener =
            new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Stored theme 0 preselects the first entry and any other value the second,
                    // matching the 0/1 mapping that handleMessage applies to the chosen index.
                    new Fad7(TASK_ID__CHANGE_THEME, SettingsFrag.this)
                            .setSingleChoiceItems(R.array.app_theme_options,
                                    CommonSettings.getAppTheme(getActivity()) == 0 ? 0 : 1,
                                    null)
                            .setPositiveButton(android.R.string.ok)
                            .setNegativeButton(android.R.string.cancel)
                            .show(((FragmentActivity) SettingsFrag.this.getActivity()).getSupportFragmentManager());
                    return true;
                }

            };

    private final Preference.OnPreferenceClickListener mPrefChangelogOnPreferenceClickListener =
            new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the changelog as a separate activity; the settings screen stays on the
                    // back stack.
                    SettingsFrag.this.startActivity(new Intent(SettingsFrag.this.getActivity(),
                            ChangeLogActivity.class));
                    return true;
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML must be loaded before any findPreference call below, or those lookups find
        // nothing.
        addPreferencesFromResource(R.xml.preferences);

        mPrefClearCache = findPreference(getString(R.string.pkey__general__clear_cache));
        mPrefClearAppDir = findPreference(getString(R.string.pkey__general__clear_app_dir));
        mPrefAppVersion = findPreference(getString(R.string.pkey__app_info__version));
        mPrefHideAppIcon = findPreference(getString(R.string.pkey__app_options__hide_app_icon));
        mPrefChangelog = findPreference(getString(R.string.pkey__app_info__changelog));
        mPrefChangeTheme = findPreference(getString(R.string.pkey__app_options__theme));

        // When theme switching is not supported, the preference is removed from its category; it
        // still receives a listener below but is no longer shown.
        if (!getResources().getBoolean(R.bool.support__feature__changing_themes)) {
            final PreferenceCategory pc = (PreferenceCategory) findPreference(
                    getString(R.string.pkey__app_options));
            pc.removePreference(mPrefChangeTheme);
        }

        try {
            // The version name comes from this app's own package info; a lookup failure only logs
            // and leaves the summary unset.
            mPrefAppVersion.setSummary(getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        updatePreferenceClearCache();
        mPrefClearCache.setOnPreferenceClickListener(mPrefClearCacheOnPreferenceClickListener);
        updatePreferenceClearAppDir();
        mPrefClearAppDir.setOnPreferenceClickListener(mPrefClearAppDirOnPreferenceClickListener);
        mPrefChangeTheme.setOnPreferenceClickListener(mPrefChangeThemeOnPreferenceClickListener);
        mPrefChangelog.setOnPreferenceClickListener(mPrefChangelogOnPreferenceClickListener);
        mPrefHideAppIcon.setOnPreferenceClickListener(mPrefHideAppIconOnPreferenceClickListener);
    }

    /**
     * A Handler built with no arguments is bound to the Looper of the thread that constructs the
     * fragment, so results are handled on that thread.
     */
    private final Messenger fad7Messenger = new Messenger(new Handler() {
        @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj is expected to be the Fad7 that sent the result, and its task ID selects the
            // branch below.
            Fad7 fad7 = (Fad7) msg.obj;

            switch (fad7.getTaskId()) {
                case TASK_ID__UPDATE_APP_ICON_VISIBILITY:
                    switch (msg.what) {

                        // Only BUTTON_POSITIVE (OK) applies the choice. Other results, such as cancel,
                        // leave the component state untouched.
                        case DialogInterface.BUTTON_POSITIVE:
                            // Index 0 (show) means enabled; an absent checked-item value also
                            // defaults to 0 and so also enables.
                            final boolean enabled =
                                    fad7.getArguments().getInt(Fad7.EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM, 0) == 0;
                            final PackageManager pm = getActivity().getPackageManager();
                            final ComponentName cn = new ComponentName(getActivity(),
                                    LicenseActivity.class);
                            // DONT_KILL_APP keeps the process running through the change. Only
                            // disabling restarts the activity's task; enabling leaves the screen
                            // as it is.
                            pm.setComponentEnabledSetting(cn, enabled
                                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                            if (!enabled) {
                                startActivity(Intent.makeRestartActivityTask(getActivity()
                                        .getComponentName()));
                                getActivity().finish();
                            }
                            break;

                        /* NO DEFAULT */
                    }
                    break;

                case TASK_ID__CHANGE_THEME:
                    // Only OK applies the choice; cancel keeps the current theme.
                    if (msg.what != DialogInterface.BUTTON_POSITIVE) break;
                    // The checked item defaults to 0 when the dialog stored none.
                    final int choice = fad7.getArguments()
                            .getInt(Fad7.EXTRA_SINGLE_CHOICE_ITEMS_CHECKED_ITEM, 0);

                    int theme;
                    // Only indexes 0 and 1 map to themes; any other index becomes -1, which the
                    // check below ignores.
                    switch (choice) {

                        case 0:
                            theme = 0;
                            break;

                        case 1:
                            theme = 1;
                            break;

                        default:
                            theme = -1;
                    }

                    // A save and restart happen only when the choice differs from the stored
                    // theme. For example, stored 0 and chosen 1 saves 1 and restarts the task,
                    // while choosing 0 again does nothing.
                    if (theme >= 0 && theme != CommonSettings.getAppTheme(getActivity())) {
                        CommonSettings.setAppTheme(getActivity(), theme);

                        startActivity(Intent.makeRestartActivityTask(getActivity()
                                .getComponentName()));
                        getActivity().finish();
                    }
                    break;

                /* NO DEFAULT */
            }
        }

    });

    @Override
    @Nullable
    public Messenger getMessenger(@NonNull Fad7 fad7) {
        // Every dialog gets the same Messenger; results are told apart only by their task ID.
        return fad7Messenger;
    }

    private void updatePreferenceClearAppDir() {
        // The summary reads "description (size)", with the byte count formatted by
        // Strings.sizeToStr.
        mPrefClearAppDir.setSummary(String.format("%s (%s)",
                getString(R.string.desc__clear_app_dir), Strings.sizeToStr(ThemeApp.getDirectorySize())));
    }

    private void updatePreferenceClearCache() {
        mPrefClearCache.setSummary(String.format("%s (%s)",
                getString(R.string.desc__clear_cache), Strings.sizeToStr(ThemeApp.getCacheSize())));
    }

}
