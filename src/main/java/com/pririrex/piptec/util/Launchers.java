/*
 * Applies this app's icon pack in a chosen home launcher. applyTheme records an analytics event,
 * matches the given display name against the launcher string resources, and calls one apply
 * method. Each apply method builds its intents from the action, extra and package constants,
 * usually passing this app's package name, and then starts an activity, sends a broadcast, or does
 * both. isInstalled reports whether a package is present as a localized string.
 */
package com.pririrex.piptec.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.pririrex.piptec.AnalyticsTrackers;
import com.pririrex.piptec.R;


public class Launchers {

    /**
     * Serves as the debug log tag in applyTheme and as the analytics screen name set by the
     * no-argument constructor.
     */
    public static final String TAG = "launcher_installed";

    public static Context mContext = null;

    //Apply Theme Intents
    public static final String action_extra = "apply_icon_pack";
    public static final String adw_intent = "org.adw.launcher.SET_THEME";
    public static final String adw_extra = "org.adw.launcher.theme.NAME";
    public static final String adwex_intent = "org.adwfreak.launcher.SET_THEME";
    public static final String adwex_extra = "org.adwfreak.launcher.theme.NAME";
    public static final String apex_intent = "com.anddoes.launcher.SET_THEME";
    public static final String apex_extra = "com.anddoes.launcher.THEME_PACKAGE_NAME";
    public static final String atom_intent = "com.dlto.atom.launcher.intent.action.ACTION_VIEW_THEME_SETTINGS";
    public static final String aviate_action = "com.tul.aviate.SET_THEME";
    public static final String aviate_extra = "THEME_PACKAGE";
    public static final String cm12_action = "org.cyanogenmod.theme.chooser.ChooserActivity";
    public static final String everythingme_package_extra = "me.everything.launcher.PACKAGE";
    public static final String everythingme_action = "me.everything.launcher.SET_THEME";
    /**
     * Holds the same action string as next_intent, so applyGo and applyNext broadcast the same
     * action and differ only in which package's launch intent they start.
     */
    public static final String go_intent = "com.gau.go.launcherex.MyThemes.mythemeaction";
    public static final String inspire_action = "com.bam.android.inspirelauncher.action.ACTION_SET_THEME";
    public static final String kk_intent = "com.kk.launcher.APPLY_ICON_THEME";
    public static final String kk_extra_package = "com.kk.launcher.theme.EXTRA_PKG";
    public static final String kk_extra_type = "com.kk.launcher.theme.EXTRA_NAME";
    public static final String lucid_intent = "com.powerpoint45.action.APPLY_THEME";
    public static final String next_intent = "com.gau.go.launcherex.MyThemes.mythemeaction";
    public static final String nine_intent = "com.gridappsinc.launcher.action.THEME";
    public static final String nova_intent = "com.teslacoilsw.launcher.APPLY_ICON_THEME";
    public static final String nova_extra_package = "com.teslacoilsw.launcher.extra.ICON_THEME_PACKAGE";
    public static final String nova_extra_type = "com.teslacoilsw.launcher.extra.ICON_THEME_TYPE";
    public static final String smart_action = "ginlemon.smartlauncher.setGSLTHEME";
    public static final String solo_intent = "home.solo.launcher.free.APPLY_THEME";
    public static final String tsf_component = "com.tsf.shell.ShellActivity";

    //Package Names
    public static final String action_package = "com.actionlauncher.playstore";
    public static final String adw_package = "org.adw.launcher";
    public static final String adwex_package = "org.adwfreak.launcher";
    public static final String apex_package = "com.anddoes.launcher";
    public static final String atom_package = "com.dlto.atom.launcher";
    public static final String aviate_pacakge = "com.tul.aviate";
    public static final String cm12_pacakge = "org.cyanogenmod.theme.chooser";
    public static final String go_package = "com.gau.go.launcherex";
    public static final String inspire_package = "com.bam.android.inspirelauncher";
    public static final String kk_package = "com.kk.launcher";
    public static final String lucid_package = "com.powerpoint45.launcher";
    public static final String lucidpro_package = "com.powerpoint45.launcherpro";
    public static final String next_package = "com.gtp.nextlauncher";
    public static final String nine_package = "com.gridappsinc.launcher.free";
    public static final String ninepro_package = "com.gridappsinc.launcher";
    public static final String nova_package = "com.teslacoilsw.launcher";
    public static final String smart_package = "ginlemon.flowerfree";
    public static final String smartpro_package = "ginlemon.flowerpro";
    public static final String solo_package = "home.solo.launcher.free";
    public static final String themer_package = "com.mycolorscreen.themer";
    public static final String tsf_package = "com.tsf.shell";
    public static final String unicon_package = "sg.ruqqq.IconThemer";

    /**
     * Sets the analytics screen name to TAG; unlike the Context constructor, it leaves mContext
     * untouched.
     */
    public Launchers() {
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP).setScreenName(Launchers.TAG);
    }

    public Launchers(Context context) {
        mContext = context;
    }

    /**
     * Returns R.string.installed when getPackageInfo finds the package and R.string.notinstalled
     * when it throws NameNotFoundException. If getPackageManager returns null, the lookup is
     * skipped and the installed string is returned.
     */
    public static String isInstalled(Context context, String packagename) {
        mContext = context;
        PackageManager pm = mContext.getPackageManager();
        String action = null;
        try {
            if (pm != null)
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            action = context.getResources().getString(R.string.installed);
        } catch (PackageManager.NameNotFoundException e) {
            action = context.getResources().getString(R.string.notinstalled);
        }
        return action;

    }

    /**
     * theme must exactly equal one of the launcher display strings, because each branch compares
     * it with context.getString. The log line and the "Apply"/"launcher" analytics event are sent
     * first, so they are recorded even when no branch matches and nothing is launched.
     */
    public static void applyTheme(Context context, String theme) {
        Log.d(TAG, theme);
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP).send(new HitBuilders.EventBuilder("Apply", "launcher").setLabel(theme).build());

        if (theme.equals(context.getString(R.string.launcher_action))) applyAction(context);
        else if (theme.equals(context.getString(R.string.launcher_adw))) applyAdw(context);
        else if (theme.equals(context.getString(R.string.launcher_adwex))) applyAdwEX(context);
        else if (theme.equals(context.getString(R.string.launcher_apex))) applyApex(context);
        else if (theme.equals(context.getString(R.string.launcher_atom))) applyAtom(context);
        else if (theme.equals(context.getString(R.string.launcher_aviate))) applyAviate(context);
        else if (theme.equals(context.getString(R.string.launcher_cm12))) applyCM12(context);
        else if (theme.equals(context.getString(R.string.launcher_everythingme))) applyEverythingMe(context);
        else if (theme.equals(context.getString(R.string.launcher_go))) applyGo(context);
        else if (theme.equals(context.getString(R.string.launcher_inspire))) applyInspire(context);
        else if (theme.equals(context.getString(R.string.launcher_kk))) applyKK(context);
        else if (theme.equals(context.getString(R.string.launcher_lucid)) || theme.equals(context.getString(R.string.launcher_lucidpro)))
            applyLucid(context);
        else if (theme.equals(context.getString(R.string.launcher_next))) applyNext(context);
        else if (theme.equals(context.getString(R.string.launcher_nine)) || theme.equals(context.getString(R.string.launcher_ninepro)))
            applyNine(context);
        else if (theme.equals(context.getString(R.string.launcher_nova))) applyNova(context);
        else if (theme.equals(context.getString(R.string.launcher_solo))) applySolo(context);
        else if (theme.equals(context.getString(R.string.launcher_smart)) || theme.equals(context.getString(R.string.launcher_smartpro)))
            applySmart(context);
        else if (theme.equals(context.getString(R.string.launcher_themer))) applyThemer(context);
        else if (theme.equals(context.getString(R.string.launcher_tsf))) applyTSF(context);
        else if (theme.equals(context.getString(R.string.launcher_unicon))) applyUnicon(context);
    }

    /**
     * Requires the action_package app to be installed, since getLaunchIntentForPackage returns
     * null otherwise and putExtra is called on the result directly. Its main activity is started
     * with action_extra set to this app's package name.
     */
    private static void applyAction(Context context) {
        Intent action_theme = context.getPackageManager().getLaunchIntentForPackage(Launchers.action_package);
        action_theme.putExtra(Launchers.action_extra, context.getPackageName());
        context.startActivity(action_theme);
    }

    /**
     * setPackage limits delivery to that one package, and FLAG_ACTIVITY_NEW_TASK lets
     * startActivity run from a non-Activity context such as the application context.
     */
    public static void applyNova(Context context) {
        Intent nova_theme = new Intent(nova_intent);
        nova_theme.setPackage("com.teslacoilsw.launcher");
        // The type extra is the string "GO".
        nova_theme.putExtra(nova_extra_type, "GO");
        nova_theme.putExtra(nova_extra_package, context.getPackageName());
        nova_theme.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(nova_theme);
    }

    public static void applyAdw(Context context) {
        Intent adw_theme = new Intent(adw_intent);
        adw_theme.putExtra(adw_extra, context.getPackageName());
        adw_theme.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(adw_theme);
    }

    /**
     * Sends the same adw_intent action and adw_extra as applyAdw but without
     * FLAG_ACTIVITY_NEW_TASK, so the context passed in must be able to start an activity without a
     * new task.
     */
    public static void applyAdwEX(Context context) {
        Intent adwextheme = new Intent(adw_intent);
        adwextheme.putExtra(adw_extra, context.getPackageName());
        context.startActivity(adwextheme);
    }

    public static void applyApex(Context context) {
        Intent apex_theme = new Intent(apex_intent);
        apex_theme.putExtra(apex_extra, context.getPackageName());
        apex_theme.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(apex_theme);
    }

    /**
     * Sends the settings-view action to the atom package only, with this app's package name under
     * the plain "packageName" key.
     */
    public static void applyAtom(Context context) {
        Intent atom_theme = new Intent(atom_intent);
        atom_theme.setPackage("com.dlto.atom.launcher");
        atom_theme.putExtra("packageName", context.getPackageName());
        atom_theme.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(atom_theme);
    }

    public static void applyAviate(Context context) {
        Intent aviate_theme = new Intent(aviate_action);
        aviate_theme.putExtra(aviate_extra, context.getPackageName());
        aviate_theme.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(aviate_theme);
    }

    /**
     * Targets the chooser activity by an explicit ComponentName, so ACTION_MAIN does not decide
     * where the intent goes; the pkgName extra carries this app's package name.
     */
    public static void applyCM12(Context context) {
        Intent cm12_theme = new Intent (Intent.ACTION_MAIN);
        cm12_theme.setComponent(new ComponentName(Launchers.cm12_pacakge, cm12_action));
        cm12_theme.putExtra("pkgName", context.getPackageName());
        context.startActivity(cm12_theme);
    }

    /**
     * Only sends a broadcast and starts no activity, so any visible result depends on a receiver
     * in the other app.
     */
    public static void applyEverythingMe(Context context) {
        Intent applyThemeIntent = new Intent(everythingme_action);
        applyThemeIntent.putExtra(everythingme_package_extra, context.getPackageName());
        context.sendBroadcast(applyThemeIntent);
    }

    /**
     * The launch intent is looked up before the broadcast but started after it, so the broadcast
     * carrying "type" 1 and "pkgname" goes out first and the launcher's main activity opens next.
     * The go package must be installed, or that last call has no intent to start.
     */
    public static void applyGo(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(go_package);
        Intent go_action = new Intent(go_intent);
        go_action.putExtra("type", 1);
        go_action.putExtra("pkgname", context.getPackageName());
        context.sendBroadcast(go_action);
        context.startActivity(intent);
    }

    /**
     * Follows the same broadcast-then-launch order as applyGo, with this app's package name under
     * the "icon_pack_name" extra.
     */
    public static void applyInspire(Context context) {
        Intent inspire_intent = context.getPackageManager().getLaunchIntentForPackage(Launchers.inspire_package);
        Intent inspire_intent_action = new Intent(inspire_action);
        String icon_name_extra = "icon_pack_name";
        inspire_intent_action.putExtra(icon_name_extra, context.getPackageName());
        context.sendBroadcast(inspire_intent_action);
        context.startActivity(inspire_intent);
    }

    /**
     * kk_extra_type receives the int resource ID R.string.app_name rather than its text, whereas
     * applySolo resolves the name with getString.
     */
    public static void applyKK(Context context) {
        Intent kklauncher_theme = new Intent(kk_intent);
        kklauncher_theme.putExtra(kk_extra_package, context.getPackageName());
        kklauncher_theme.putExtra(kk_extra_type, R.string.app_name);
        context.startActivity(kklauncher_theme);
    }

    /**
     * Starts an activity for lucid_intent; applyTheme sends both lucid display strings here.
     */
    public static void applyLucid(Context context) {
        Intent lucid = new Intent(lucid_intent);
        lucid.putExtra("icontheme", context.getPackageName());
        context.startActivity(lucid);
    }

    /**
     * Mirrors applyGo: it broadcasts on the shared action, then starts the next_package launch
     * intent.
     */
    public static void applyNext(Context context) {
        Intent nextApply = context.getPackageManager().getLaunchIntentForPackage(next_package);
        Intent next = new Intent(next_intent);
        next.putExtra("type", 1);
        next.putExtra("pkgname", context.getPackageName());
        context.sendBroadcast(next);
        context.startActivity(nextApply);
    }

    /**
     * Only sends a broadcast, with "launch" set to true; applyTheme routes both nine display
     * strings here.
     */
    public static void applyNine(Context context) {
        Intent nine = new Intent(nine_intent);
        nine.putExtra("iconpkg", context.getPackageName());
        nine.putExtra("launch", true);
        context.sendBroadcast(nine);
    }

    /**
     * Starts smart_action with this app's package name under "package"; both smart display strings
     * end up here.
     */
    public static void applySmart(Context context) {
        Intent smart_theme = new Intent(smart_action);
        smart_theme.putExtra("package", context.getPackageName());
        context.startActivity(smart_theme);
    }

    /**
     * Puts both this app's package name and its resolved app name in the broadcast, then opens the
     * solo package's main activity.
     */
    public static void applySolo(Context context) {
        Intent solo_intent_package = context.getPackageManager().getLaunchIntentForPackage(solo_package);
        Intent solo_theme = new Intent(solo_intent);
        solo_theme.putExtra("EXTRA_PACKAGENAME", context.getPackageName());
        solo_theme.putExtra("EXTRA_THEMENAME", context.getString(R.string.app_name));
        context.sendBroadcast(solo_theme);
        context.startActivity(solo_intent_package);
    }

    /**
     * Opens the themer package's launcher activity through ACTION_MAIN and CATEGORY_LAUNCHER,
     * restricted by setPackage; unlike most methods here, no extra carries this app's package
     * name.
     */
    public static void applyThemer(Context context) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setPackage(themer_package);
        context.startActivity(i);
    }

    /**
     * Broadcasts an ACTION_MAIN intent aimed at tsf_component, then starts the tsf package's
     * launch intent; neither intent carries this app's package name.
     */
    public static void applyTSF(Context context) {
        Intent tsf_intent = context.getPackageManager().getLaunchIntentForPackage(tsf_package);
        Intent tsf = new Intent(Intent.ACTION_MAIN);
        tsf.setComponent(new ComponentName(tsf_package, tsf_component));
        context.sendBroadcast(tsf);
        context.startActivity(tsf_intent);
    }

    /**
     * Uses the same pattern as applyThemer, aimed at unicon_package.
     */
    public static void applyUnicon(Context context) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setPackage(unicon_package);
        context.startActivity(i);
    }
}
