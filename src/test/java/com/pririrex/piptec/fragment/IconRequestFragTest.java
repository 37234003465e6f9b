package com.pririrex.piptec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pririrex.piptec.R;
import com.pririrex.piptec.fragment.adapters.IconRequestListItems;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IconRequestFragTest {

    /** A plain screen that hosts the request list: its button, spinner and callbacks. */
    public static class Host extends AppCompatActivity implements IconRequestFrag.TaskCallbacks {
        File zip;
        StringBuilder message;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            FrameLayout list = new FrameLayout(this);
            list.setId(android.R.id.list);
            FloatingActionButton fab = new FloatingActionButton(this);
            fab.setId(R.id.fab_request);
            ProgressBar spinner = new ProgressBar(this);
            spinner.setId(R.id.base_progressSpinner);
            root.addView(list);
            root.addView(fab);
            root.addView(spinner);
            setContentView(root);
        }

        @Override
        public void onPreExecute2() {
        }

        @Override
        public void onPostExecute2(StringBuilder result, File file2) {
            message = result;
            zip = file2;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;
    private IconRequestFrag frag;

    private void installLauncherApp(String pkg, String cls, String label) {
        ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, cls));
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = info;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    @Before
    public void openRequestList() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Calendar is themed by the appfilter, so only Notes and Maps are offered.
        installLauncherApp("com.android.calendar", "com.android.calendar.AllInOneActivity", "Calendar");
        installLauncherApp("org.example.notes", "org.example.notes.Main", "Notes");
        installLauncherApp("org.example.maps", "org.example.maps.Main", "Maps");
        host = Robolectric.buildActivity(Host.class).setup().get();
        frag = new IconRequestFrag();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.list, frag).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    private List<String> listedNames() {
        List<String> names = new ArrayList<>();
        for (IconRequestListItems item : ((com.pririrex.piptec.fragment.adapters.IconRequestAdapter)
                frag.mRecyclerView.getAdapter()).getList()) names.add(item.getName());
        return names;
    }

    @Test
    public void swipedAppsLeaveTheZipAndEveryLauncherAppIsPosted() throws Exception {
        assertEquals(List.of("Maps", "Notes"), listedNames());

        RecyclerView list = frag.mRecyclerView;
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        ItemTouchHelper.Callback swipe = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        assertEquals(List.of("Maps"), listedNames());

        // The posts go through a proxy on loopback, which stands in for the request server.
        List<String> posts = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch allPosted = new CountDownLatch(4);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            posts.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            allPosted.countDown();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        try {
            host.findViewById(R.id.fab_request).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(allPosted.await(10, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }

        TreeSet<String> entries = new TreeSet<>();
        try (ZipFile zip = new ZipFile(host.zip)) {
            for (ZipEntry entry : Collections.list(zip.entries())) entries.add(entry.getName());
            String appfilter = new String(zip.getInputStream(zip.getEntry("files/appfilter.xml")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(appfilter, appfilter.contains("<item component=\"ComponentInfo{org.example.maps/org.example.maps.Main}\" drawable=\"maps\"/>"));
        }
        assertEquals(new TreeSet<>(List.of("files/appfilter.xml", "files/maps.png")), entries);
        assertTrue(host.message.toString().contains("Maps\norg.example.maps/org.example.maps.Main\n"));

        // Every launcher app, this one included, is posted on its own request.
        assertTrue(posts.get(0), posts.get(0).startsWith("http://www.requests.example/usericons.php name="));
        String all = String.join("\n", posts);
        for (String pkg : List.of("com.android.calendar", "org.example.notes", "org.example.maps", app.getPackageName()))
            assertTrue(all, all.contains("activity=" + pkg + "&"));
    }
}
