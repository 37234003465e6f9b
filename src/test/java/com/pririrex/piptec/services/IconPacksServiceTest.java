package com.pririrex.piptec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.pririrex.piptec.providers.IconPacksProvider;
import com.pririrex.piptec.util.AppSettings;

import bratania.android.simpleprovider.SimpleContract;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconPacksServiceTest {
    /**
     * The package's last update time. The service compares the stored time against it to decide
     * whether to rebuild.
     */
    private static final long INSTALLED = 1_700_000_000_000L;
    /**
     * The rows a rebuild must produce, each as "group_id name" in _id order, with the names taken
     * from the icon files.
     */
    private static final List<String> BUILT = List.of("0 Calendar", "0 Clock", "1 Camera", "1 Photo Gallery");

    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri table = SimpleContract.getContentUri(app, IconPacksProvider.class, IconPacksProvider.IconPacks.class);

    @Before
    public void installApp() {
        // Sets the package's lastUpdateTime so the service sees this fixed install time.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = INSTALLED;
    }

    /**
     * Old rows go in group 7 with res_id 1, so they cannot be mistaken for rebuilt rows.
     */
    private void insertRows(int count) {
        for (int i = 0; i < count; i++) {
            ContentValues row = new ContentValues();
            row.put("group_id", 7);
            row.put("name", "Old " + i);
            row.put("res_id", 1);
            app.getContentResolver().insert(table, row);
        }
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Sorted by _id so the rows come out in insertion order.
        try (Cursor cursor = app.getContentResolver().query(table, new String[]{"group_id", "name"}, null, null, "_id")) {
            while (cursor.moveToNext()) rows.add(cursor.getInt(0) + " " + cursor.getString(1));
        }
        return rows;
    }

    /** Starts the update as its intent builder asks, waits until the service stops itself, tells if it posted. */
    private boolean runUpdate() throws InterruptedException {
        IconPacksService service = Robolectric.setupService(IconPacksService.class);
        Intent intent = IconPacksService.IntentBuilder.newIconPacksUpdater(app)
                .addPostPendingIntent(PendingIntent.getBroadcast(app, 0, new Intent("test.UPDATED"), PendingIntent.FLAG_IMMUTABLE))
                .build();
        // The start command is called by hand with start id 1, and the service must ask for the
        // intent to be redelivered.
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(intent, 0, 1));
        // The update runs off the test thread. This polls up to 500 times, 20 ms apart, so the
        // wait ends after about 10 seconds.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(20);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The pending intent fires only when an update was posted, so its broadcast tells a run
        // from a skip.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) if ("test.UPDATED".equals(sent.getAction())) return true;
        return false;
    }

    @Test
    public void olderStoredTimeRebuildsTheTableNamingIconsFromTheirFiles() throws Exception {
        // No stored time is set here, so it counts as older than the install time. The 5 old rows
        // must all be replaced.
        insertRows(5);
        assertTrue(runUpdate());
        assertEquals(BUILT, rows());
        assertEquals(INSTALLED, AppSettings.getIconPacksLastUpdate(app));
    }

    @Test
    public void shortTableIsRebuiltEvenWhenTheTimeIsCurrent() throws Exception {
        AppSettings.setIconPacksLastUpdate(app, INSTALLED);
        // Three rows are fewer than the four a rebuild makes, so the table is rebuilt even though
        // the stored time is current.
        insertRows(3);
        assertTrue(runUpdate());
        assertEquals(BUILT, rows());
    }

    @Test
    public void currentTimeAndFullTableSkipTheUpdate() throws Exception {
        AppSettings.setIconPacksLastUpdate(app, INSTALLED);
        // Four rows match the built count and the stored time is current, so nothing runs and the
        // old rows stay.
        insertRows(4);
        assertFalse(runUpdate());
        assertEquals(List.of("7 Old 0", "7 Old 1", "7 Old 2", "7 Old 3"), rows());
    }
}
