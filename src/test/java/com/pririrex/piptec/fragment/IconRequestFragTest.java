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
import android.graphics.drawable.GradientDrawable;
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
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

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
        public void onPostExecute2(StringBuilder result, File zipFile) {
            message = result;
            zip = zipFile;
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
        // Maps has a drawn (adaptive or vector) icon, not a bitmap.
        GradientDrawable drawn = new GradientDrawable();
        drawn.setSize(8, 8);
        shadowOf(app.getPackageManager()).setApplicationIcon("org.example.maps", drawn);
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

    /** Copies one end of a tunnel to the other on its own thread, and closes the other when it ends. */
    private static void pipe(InputStream from, Socket to) {
        new Thread(() -> {
            try (Socket closing = to) {
                from.transferTo(to.getOutputStream());
            } catch (IOException ended) {
            }
        }).start();
    }

    /** A TLS context whose own certificate, for the request server's name, is the one it trusts. */
    private SSLContext requestServerTls() throws Exception {
        File store = new File(app.getCacheDir(), "server.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                "-storetype", "PKCS12", "-storepass", "secret", "-alias", "server", "-keyalg", "EC",
                "-dname", "CN=www.requests.example", "-ext", "SAN=dns:www.requests.example").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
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

        // The posts reach a TLS server on loopback, which stands in for the request server, through a
        // tunnelling proxy there.
        List<String> posts = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch allPosted = new CountDownLatch(4);
        SSLContext tls = requestServerTls();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            posts.add(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
            exchange.close();
            allPosted.countDown();
        });
        server.start();
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    InputStream in = client.getInputStream();
                    // The CONNECT request ends with a blank line; then the client is joined to the server.
                    for (int head = 0, b; head != 0x0d0a0d0a && (b = in.read()) >= 0; ) head = head << 8 | b;
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                    pipe(in, target);
                    pipe(target.getInputStream(), client);
                }
            } catch (IOException closed) {
            }
        }).start();
        SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", Integer.toString(proxy.getLocalPort()));
        try {
            host.findViewById(R.id.fab_request).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(allPosted.await(10, TimeUnit.SECONDS));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
            proxy.close();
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

        // Every launcher app, this one included, is posted on its own request, over TLS.
        assertTrue(posts.get(0), posts.get(0).startsWith("www.requests.example/usericons.php name="));
        for (String post : posts) assertEquals(post, 2, post.split("activity=").length);
        String all = String.join("\n", posts);
        for (String pkg : List.of("com.android.calendar", "org.example.notes", "org.example.maps", app.getPackageName()))
            assertTrue(all, all.contains("activity=" + pkg + "&"));
    }
}
