package com.pririrex.piptec.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.pririrex.piptec.R;
import com.pririrex.piptec.providers.IconPacksProvider;
import com.pririrex.piptec.util.AppSettings;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;
import bratania.android.wls.WakeLockService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 * Background service that rebuilds the icon packs table when the app's package reports a newer
 * lastUpdateTime than the stored time stamp, or when the table holds fewer rows than
 * R.array.icon_pack has entries.
 */
public class IconPacksService extends WakeLockService {

    private static final String CLASSNAME = IconPacksService.class.getName();

    /*
     * PUBLIC AREA
     */

    public static final String ACTION_UPDATE_ICON_PACKS =
            CLASSNAME + ".UPDATE_ICON_PACKS";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent goes straight to the base class, so the update runs only for an explicit
        // ACTION_UPDATE_ICON_PACKS request.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        if (ACTION_UPDATE_ICON_PACKS.equals(intent.getAction())) {
            executeCommand(new IconPacksUpdater(intent));
            // START_REDELIVER_INTENT lets the system restart the service with this intent if it is
            // killed while the updater is queued or running.
            return START_REDELIVER_INTENT;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /*
     * PRIVATE AREA
     */

    private class IconPacksUpdater implements Runnable {

        @NonNull
        private final Intent intent;

        public IconPacksUpdater(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            // Stays false unless updateIconPacks() returns true, so a failed or skipped update
            // posts no pending intents.
            boolean successful = false;
            try {
                final long lastUpdateTime = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
                final long iconPacksLastUpdate = AppSettings.getIconPacksLastUpdate(getContext());
                Log.i("LINES_25a7fd0a", IconPacksUpdater.class.getName() + "#run() >> lastUpdateTime = " + new Date(lastUpdateTime) + " iconPacksLastUpdate = " + new Date(iconPacksLastUpdate));

                // The database check runs only when the time stamps are already current, because
                // || short-circuits; either condition alone triggers a full rebuild.
                if (iconPacksLastUpdate < lastUpdateTime || !verifyIconPacksDatabase())
                    if (updateIconPacks()) {
                        // The stored time stamp moves forward only after the rebuild returns, so a
                        // throw part way through leaves the old value and the next run retries.
                        AppSettings.setIconPacksLastUpdate(IconPacksService.this.getContext(), lastUpdateTime);
                        Log.i("LINES_25a7fd0a", IconPacksUpdater.class.getName() + "#run() >> Updated successfully. New time stamp: " + new Date(lastUpdateTime));
                        successful = true;
                    }
            } catch (Throwable t) {
                // Every Throwable is caught here, including a failed package lookup, so the worker
                // thread never dies from this runnable.
                Log.e("LINES_25a7fd0a", t.getMessage(), t);
            } finally {
                // Just post a pending intent when it finishes successfully.
                if (successful && !Thread.currentThread().isInterrupted())
                    sendPostPendingIntents(intent);
            }
        }

        /**
         * Verifies the database: number of records should be greater or equal number of icons
         * in {@code R.array.icon_pack}.
         *
         * @return {@code true} if verified database, {@code false} otherwise.
         */
        private boolean verifyIconPacksDatabase() {
            // The minimum row count is the length of the flat icon_pack list alone, not the sum of
            // all grouped packs.
            final int numberOfIcons = getResources().getStringArray(R.array.icon_pack).length;
            Cursor cursor = null;
            boolean retVal = true;
            try {
                cursor = getContentResolver().query(SimpleContract.getContentUri(getContext(), IconPacksProvider.class,
                        IconPacksProvider.IconPacks.class), new String[]{"COUNT(*)"}, null, null, null);
                // A null cursor, an empty result or a short count all return false, which forces a
                // rebuild in run().
                retVal = cursor != null && cursor.moveToFirst() && cursor.getInt(0) >= numberOfIcons;
                Log.i("LINES_25a7fd0a", IconPacksUpdater.class.getName() + "#verifyIconPacksDatabase() >> " + retVal);
            } finally {
                if (cursor != null) cursor.close();
            }
            return retVal;
        }

        /**
         * Deletes every row, then inserts one row per resolvable icon of each pack, and of R.array.icon_pack
         * those in no pack; always returns true, and failures surface only as exceptions.
         */
        private boolean updateIconPacks() {
            final long GROUP_ID_NONE = -1;
            final int BULK_INSERT_THRESHOLD = 500;

            Uri contentUri = SimpleContract.getContentUri(getContext(), IconPacksProvider.class,
                    IconPacksProvider.IconPacks.class);
            // Rows are wiped before any insert, so an exception part way through leaves the table
            // partial until the next rebuild.
            getContentResolver().delete(contentUri, null, null);

            TypedArray iconPacks = getResources().obtainTypedArray(R.array.icon_packs);
            try {
                List<ContentValues> values = new ArrayList<>();
                Set<Integer> resourceIds = new HashSet<>();
                //  Iterate 1 time more for R.array.icon_pack.
                for (int groupId = 0; groupId < iconPacks.length() + 1; groupId++) {
                    String[] iconFileNames = getResources().getStringArray(groupId < iconPacks.length()
                            ? iconPacks.getResourceId(groupId, 0) : R.array.icon_pack);
                    for (int i = 0; i < iconFileNames.length; i++) {
                        String iconFileName = iconFileNames[i];
                        if (!TextUtils.isEmpty(iconFileName)) {
                            // Drawable names are resolved against the app's package; a name with
                            // no drawable gives 0 and is skipped.
                            int resourceId = getResources().getIdentifier(iconFileName,
                                    "drawable", getPackageName());
                            // Grouped passes add every icon; the final ungrouped pass skips any
                            // resource id already seen, so an icon shared with a pack is not
                            // stored twice.
                            if (resourceId != 0 && (groupId != iconPacks.length() || !resourceIds.contains(resourceId))) {
                                resourceIds.add(resourceId);
                                String iconName = iconFileNameToDisplayName(iconFileName);
                                if (!TextUtils.isEmpty(iconName)) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("group_id", groupId == iconPacks.length() ? GROUP_ID_NONE : groupId);
                                    cv.put("name", iconName);
                                    cv.put("res_id", resourceId);
                                    values.add(cv);

                                    // Flushes every 500 rows, and also after the last element of
                                    // the final pass; && binds tighter than ||, so the isEmpty
                                    // test applies only to the second part.
                                    if (values.size() >= BULK_INSERT_THRESHOLD
                                            || (groupId >= iconPacks.length()
                                            && i >= iconFileNames.length - 1)
                                            && !values.isEmpty()) {
                                        getContentResolver().bulkInsert(contentUri, values.toArray(new ContentValues[values.size()]));
                                        values.clear();
                                    }

                                }
                            }
                        }

                    }// for()

                    //  Make sure to insert the remaining values.
                    if (!values.isEmpty())
                        getContentResolver().bulkInsert(contentUri, values.toArray(new ContentValues[values.size()]));
                    // Flushed at the end of each group, so a batch never mixes rows from two
                    // groups.
                    values.clear();

                }// for()
            } finally {
                // The TypedArray is recycled even if a query or insert throws.
                iconPacks.recycle();
            }

            return true;
        }

        @NonNull
        private String iconFileNameToDisplayName(@NonNull String iconFileName) {
            StringBuilder retVal = new StringBuilder(iconFileName.replaceAll("_+", " ")
                    .replaceAll("[\\s]{2,}", " ").trim().toLowerCase());

            // An input made only of underscores or blanks trims to empty; returning "" makes the
            // caller skip that icon.
            if (retVal.length() == 0) return ""; //  Avoid crashing the app here.
            for (int i = 0; i < retVal.length(); i++) {
                if (i == 0) retVal.setCharAt(i, Character.toUpperCase(retVal.charAt(i)));
                else if (Character.isSpaceChar(retVal.charAt(i)) && i + 1 < retVal.length())
                    retVal.setCharAt(i + 1, Character.toUpperCase(retVal.charAt(i + 1)));
            }

            return retVal.toString();
        }

    }// IconPacksUpdater

    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        @NonNull
        public static IconPacksService.IntentBuilder newIconPacksUpdater(@NonNull Context context) {
            return new IconPacksService.IntentBuilder(context, ACTION_UPDATE_ICON_PACKS, null);
        }

        /*
         * PRIVATE AREA
         */

        private IntentBuilder(@NonNull Context context, @Nullable String action, @Nullable Uri data) {
            // The data Uri parameter is never passed on; the base builder always gets null.
            super(context, IconPacksService.class, action, null);
        }

    }// IntentBuilder

}
