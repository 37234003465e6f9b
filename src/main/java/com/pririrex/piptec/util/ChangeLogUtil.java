/*
 * Reads this app's version from the PackageManager and compares it with a build number kept in
 * SharedPreferences. Each static method first stores the passed context in mContext and reads
 * through it. Lookup failures are printed and logged to Crashlytics instead of being thrown.
 */
package com.pririrex.piptec.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;


public class ChangeLogUtil extends Activity {

    private static Context mContext = null;

    /**
     * Returns 0 when the installed versionCode is greater than the stored "Build Number", and
     * stores the new code; otherwise returns 1. For example, stored 5 and installed 6 writes 6 and
     * returns 0, and the next call with 6 returns 1.
     */
    public static int checkBuild(Context context, SharedPreferences pref) {
        mContext = context;
        int current_build_number = 0;
        boolean isValid = false;
        // Because the default is 1, a first run with versionCode 1 does not count as newer and
        // returns 1.
        int old_build_number = pref.getInt("Build Number", 1);

        PackageManager pm = mContext.getPackageManager();
        try {
            if (pm != null)
                current_build_number =
                        pm.getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        //Is Valid ?
        if (current_build_number > old_build_number) {
            //This version is newer; Update the Preference Value
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("Build Number", current_build_number);
            editor.apply();
        } else {
            isValid = true;
        }

        return isValid ? 1 : 0;
    }

    /**
     * Returns versionCode, or 0 when there is no PackageManager or the lookup throws
     * NameNotFoundException.
     */
    public static int getVersion(Context context) {
        mContext = context;
        PackageManager pm = mContext.getPackageManager();
        int build_number = 0;
        try {
            if (pm != null)
                build_number = pm.getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        return build_number;
    }

    /**
     * Returns versionName, or null in the same failure cases as getVersion.
     */
    public static String getBuild(Context context) {
        mContext = context;
        PackageManager pm = mContext.getPackageManager();
        String build_name = null;
        try {
            if (pm != null)
                build_name = pm.getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
        return build_name;
    }

}
