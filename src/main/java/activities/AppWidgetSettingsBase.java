package activities;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pririrex.libs.commons.utils.CommonSettings;

/**
 * The settings screen of one widget: hosts the fragment that its intent builder names, for the widget id
 * of its intent. It is the widgets' configure activity, so placing a widget opens it first: it answers
 * RESULT_OK, which keeps the widget, and has the widget drawn.
 */
public class AppWidgetSettingsBase extends AppCompatActivity {

    /**
     * The class name prefixes these keys so they cannot clash with other extras on the same
     * intent, such as the widget id.
     */
    private static final String EXTRA_FRAGMENT = AppWidgetSettingsBase.class.getName() + ".FRAGMENT";
    private static final String EXTRA_FRAGMENT_ARGS = AppWidgetSettingsBase.class.getName() + ".FRAGMENT_ARGS";

    /**
     * Opens the settings screen that the widget's provider names as its configure activity. The widget id
     * is the intent's data too, so each widget keeps its own pending intent.
     */
    public static Intent newIntentToUpdateAppWidget(Context context, int appWidgetId) {
        // An id with no bound widget gives null info; the component then stays unset and the
        // intent resolves by action within this package.
        final AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(info == null ? null : info.configure)
                .setPackage(context.getPackageName())
                .setData(Uri.fromParts("appwidget", String.valueOf(appWidgetId), null))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }

    /** Has the widget's provider draw it again. */
    public static void requestAppWidgetUpdate(Context context, int appWidgetId) {
        final AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        // No provider for the id means there is nothing to redraw.
        if (info == null) return;
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId}));
    }

    /** The widget id of the intent, or {@link AppWidgetManager#INVALID_APPWIDGET_ID}. */
    public int getAppWidgetId() {
        return getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /** A builder over this screen's own intent, to name the fragment before {@link #onCreate(Bundle)}. */
    protected IntentBuilder assignIntentBuilder() {
        return new IntentBuilder(getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonSettings.init(this);
        final int appWidgetId = getAppWidgetId();
        // Without a widget id there is nothing to configure; a canceled result tells the host not
        // to keep a widget.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Set before any user step, so leaving with Back still answers RESULT_OK with the id and
        // the widget stays placed.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        // After a recreation the fragment manager restores the fragment with its state; a new one
        // here would replace it.
        if (savedInstanceState == null) {
            final Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(EXTRA_FRAGMENT));
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
            // The host sends no update while a configure activity opens, so the first drawing is
            // requested here.
            requestAppWidgetUpdate(this, appWidgetId);
        }
    }

    /** Names the fragment that the screen hosts, with its arguments, in an intent. */
    public static class IntentBuilder {

        private final Intent mIntent;

        public IntentBuilder(Intent intent) {
            // Writes go into the given intent itself, so setFragment on assignIntentBuilder()
            // changes this screen's own getIntent().
            mIntent = intent;
        }

        public IntentBuilder setFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
            mIntent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName()).putExtra(EXTRA_FRAGMENT_ARGS, args);
            return this;
        }
    }
}
