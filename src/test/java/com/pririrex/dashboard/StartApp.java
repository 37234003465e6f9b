package com.pririrex.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.pririrex.libs.app_widgets.weather.R;
import com.pririrex.libs.app_widgets.weather.providers.WeatherProvider;
import com.pririrex.libs.app_widgets.weather.receivers.BaseWeatherAppWidgetProvider;
import com.pririrex.libs.app_widgets.weather.services.WeatherAppWidgetItemsUpdaterService;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import weatherservice.LoopbackWeatherService;

/**
 * The start command (README "Start"): starts the app as Android would (the Application, then the
 * manifest's launcher activity driven to resumed), prints what the screen shows and saves a PNG.
 * -Dstart.activity=CLASS starts that activity instead; -Dstart.widget=PROVIDER_CLASS places that
 * widget; -Dstart.png=FILE names the picture (default target/start.png). The weather widget fetches from
 * the weather service stand-in on loopback, for the city nearest to -Dstart.location=LAT,LON (default Paris).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Robolectric prints the receivers that each broadcast matches; the start command prints only the screen.
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true) {
            @Override
            public PrintStream format(String format, Object... args) {
                // Only messages that begin with "Intent = " are dropped; everything else is
                // printed.
                return format.startsWith("Intent = ") ? this : super.format(format, args);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());  // the framework's clock (TextClock) reads the time of day
        String widget = System.getProperty("start.widget");
        View screen;
        // The service is started before its URL is stored, so the widget's first fetch has
        // somewhere to go.
        LoopbackWeatherService weather = LoopbackWeatherService.start();
        LibSettings.AppWidgets.setWeatherServiceUrl(app, weather.url());
        // Expects exactly "LAT,LON". Without a comma, location[1] throws.
        String[] location = System.getProperty("start.location", "48.85,2.35").split(",");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(Double.parseDouble(location[0]));
        here.setLongitude(Double.parseDouble(location[1]));
        // The permission is granted before the location is simulated, so the widget may read it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Weather providers are matched first. Any other class must be an AppWidgetProvider, or
        // asSubclass throws ClassCastException.
        if (widget != null && BaseWeatherAppWidgetProvider.class.isAssignableFrom(Class.forName(widget))) {
            screen = placeWeatherWidget(app, Class.forName(widget).asSubclass(BaseWeatherAppWidgetProvider.class));
        } else if (widget != null) {
            screen = placeWidget(app, Class.forName(widget).asSubclass(AppWidgetProvider.class));
        } else {
            String name = System.getProperty("start.activity");
            // A named activity gets an explicit intent; otherwise the manifest's launcher intent
            // is used, as a launcher would.
            Intent intent = name != null ? new Intent().setClassName(app, name)
                    : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs what onCreate and onResume posted, so the printed screen is the settled one.
            ShadowLooper.idleMainLooper();
            screen = activity.getWindow().getDecorView();
        }
        System.out.println("== " + (widget != null ? widget : app.getClass().getName()) + " shows:");
        System.out.println(shownText(screen).trim());
        // The latest dialog may already be dismissed, so it is printed only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) System.out.println("== with a dialog on top:\n" + shownText(dialog.getWindow().getDecorView()).trim());
        savePng(screen, System.getProperty("start.png", "target/start.png"));
        weather.close();
    }

    /**
     * Places a weather widget and shows it with its rows as a launcher fills its list. The widget is drawn
     * on this thread, whose looper the list needs.
     */
    private static View placeWeatherWidget(Application app, Class<? extends BaseWeatherAppWidgetProvider> provider) throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        info.initialLayout = R.layout.nw__weather_app_widget__app_widget;
        // Widget id 1 is fixed; the settings and the row factory below look up the same id.
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(1, info);
        provider.newInstance().newAppWidgetsUpdater(app, new int[]{1}).run();
        // Polls every 50 ms for up to 10 s until the forecast is stored. On timeout it carries on
        // and draws whatever is there.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && WeatherProvider.get5dayForecast(app, LibSettings.AppWidgets.getCityId(app, 1)) == null; ) Thread.sleep(50);
        LinearLayout widget = new LinearLayout(app);
        widget.setOrientation(LinearLayout.VERTICAL);
        RemoteViewsFactory rows = Robolectric.setupService(WeatherAppWidgetItemsUpdaterService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        // onCreate and onDataSetChanged run in the host's order, before getCount is trusted.
        rows.onCreate();
        rows.onDataSetChanged();
        for (int i = 0; i < rows.getCount(); i++) {
            // The host gets each row as a parcel, with its own copy of the bitmaps (the factory recycles its own).
            Parcel parcel = Parcel.obtain();
            rows.getViewAt(i).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            // The widget is passed as the parent so each row's layout params fit a LinearLayout.
            widget.addView(RemoteViews.CREATOR.createFromParcel(parcel).apply(app, widget));
            parcel.recycle();
        }
        return widget;
    }

    /** Binds a new widget of {@code provider} as a launcher would, has the system update it, and returns its view. */
    private static View placeWidget(Application app, Class<? extends AppWidgetProvider> provider) throws Exception {
        ComponentName component = new ComponentName(app, provider);
        // GET_META_DATA is needed, or loadXmlMetaData finds no widget description.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
        XmlResourceParser xml = receiver.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (xml.getEventType() != XmlResourceParser.START_TAG) xml.next();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        // A missing initialLayout yields 0.
        info.initialLayout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        int id = 1;
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
        // Kept to tell when the update has replaced the initial view.
        View first = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        // The component is named so that only this provider handles the update.
        provider.newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // A widget drawn off the main thread shows once its drawing has been handed to the manager.
        for (long end = System.currentTimeMillis() + 5_000; System.currentTimeMillis() < end
                && shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id) == first; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Applies an update posted from another thread in the last moment before the timeout.
        ShadowLooper.idleMainLooper();
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    /** The text of the views that are shown (innerText would also read hidden ones). */
    private static String shownText(View view) {
        // A hidden view hides its whole subtree, so its children are not read.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Any TextView subclass, such as a Button, counts as text, and its children are not
        // searched.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(shownText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static void savePng(View view, String path) throws Exception {
        // 360 dp at xxhdpi (3x) is 1080 px, and 640 dp is 1920 px, which is the fallback height
        // for a view not laid out yet.
        int width = 1080, height = view.getHeight() > 0 ? view.getHeight() : 1920;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
        // createBitmap rejects a zero height, so an empty view still gives a 1 px tall picture.
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);  // the launcher's wallpaper behind a widget
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + path);
    }
}
