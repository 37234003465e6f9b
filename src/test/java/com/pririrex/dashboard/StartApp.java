package com.pririrex.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

/**
 * The start command (README "Start"): starts the app as Android would (the Application, then the
 * manifest's launcher activity driven to resumed), prints what the screen shows and saves a PNG.
 * -Dstart.activity=CLASS starts that activity instead; -Dstart.widget=PROVIDER_CLASS places that
 * widget; -Dstart.png=FILE names the picture (default target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String widget = System.getProperty("start.widget");
        View screen;
        if (widget != null) {
            screen = placeWidget(app, Class.forName(widget).asSubclass(AppWidgetProvider.class));
        } else {
            String name = System.getProperty("start.activity");
            Intent intent = name != null ? new Intent().setClassName(app, name)
                    : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            screen = activity.getWindow().getDecorView();
        }
        System.out.println("== " + (widget != null ? widget : app.getClass().getName()) + " shows:");
        System.out.println(ShadowView.innerText(screen));
        savePng(screen, System.getProperty("start.png", "target/start.png"));
    }

    /** Binds a new widget of {@code provider} as a launcher would and returns its view. */
    private static View placeWidget(Application app, Class<? extends AppWidgetProvider> provider) throws Exception {
        ActivityInfo info = app.getPackageManager().getReceiverInfo(new ComponentName(app, provider), PackageManager.GET_META_DATA);
        XmlResourceParser xml = info.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (xml.getEventType() != XmlResourceParser.START_TAG) xml.next();
        int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
        ShadowLooper.idleMainLooper();
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private static void savePng(View view, String path) throws Exception {
        int width = 1080, height = view.getHeight() > 0 ? view.getHeight() : 1920;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + path);
    }
}
