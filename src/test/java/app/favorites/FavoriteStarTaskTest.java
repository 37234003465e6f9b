package app.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import app.R;
import com.pririrex.dashboard.MainActivity;

import dev.jahir.blueprint.data.BlueprintPreferences;
import dev.jahir.blueprint.data.models.Icon;
import dev.jahir.blueprint.ui.fragments.dialogs.IconDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStarTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /** A preview without an "icon" field: only its label names the icon. */
    public static class LabelOnlyDialog extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // The root is a FrameLayout, the view type the star task looks up in a preview.
            FrameLayout frame = new FrameLayout(requireContext());
            TextView label = new TextView(requireContext());
            label.setText(requireArguments().getString("label"));
            frame.addView(label);
            return frame;
        }
    }

    @Before
    public void startApp() {
        // This is set before the activity starts, so setup already sees the opt-out.
        new BlueprintPreferences(app).setReviewOptOut(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void settle() {
        // One simulated second covers CompatHelper's retries of 10 × 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View starOf(DialogFragment dialog) {
        settle();
        return dialog.requireView().findViewWithTag("fav_star");
    }

    private DialogFragment show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "preview");
        return dialog;
    }

    @Test
    public void starOnAnIconPreviewTogglesItAsFavorite() {
        activity.showScreen(1);
        settle();
        RecyclerView icons = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentById(dev.jahir.blueprint.R.id.fragments_container).requireView();
        // Measured and laid out by hand so that the view holder for position 1 exists.
        icons.measure(1080, 1920);
        icons.layout(0, 0, 1080, 1920);
        icons.findViewHolderForAdapterPosition(1).itemView.performClick();  // "Calendar", after "Favorites"
        settle();
        DialogFragment preview = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("icon_dialog");

        ImageButton star = (ImageButton) starOf(preview);
        // The star's tint must be more than half opaque.
        assertTrue("the star is seen", Color.alpha(star.getImageTintList().getDefaultColor()) > 0x80);
        assertEquals(R.drawable.ic_star_outline, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        // Favourites are kept as lower-case names.
        assertEquals(Set.of("calendar"), FavoritesManager.INSTANCE.getFavorites(app));
        assertEquals(R.drawable.ic_star_filled, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(Set.of(), FavoritesManager.INSTANCE.getFavorites(app));
        assertEquals(R.drawable.ic_star_outline, shadowOf(star.getDrawable()).getCreatedFromResId());

        FrameLayout frame = (FrameLayout) preview.requireView();
        // Running the task again on the same frame must not add a second star.
        new FavoriteStarTask(preview, frame, activity, 1).run();
        int stars = 0;
        for (int i = 0; i < frame.getChildCount(); i++) if ("fav_star".equals(frame.getChildAt(i).getTag())) stars++;
        assertEquals("one star per preview", 1, stars);
    }

    @Test
    public void iconNameFallsBackToTheIconNameThenTheLabel() {
        // The icon name "Google Maps" is stored as google_maps: lower-cased, with the space made
        // an underscore.
        View byName = starOf(show(IconDialog.Companion.create(new Icon("Google Maps", 0))));
        byName.performClick();
        assertEquals(Set.of("google_maps"), FavoritesManager.INSTANCE.getFavorites(app));

        LabelOnlyDialog labelled = new LabelOnlyDialog();
        // The spaces around the label are trimmed, and the hyphen becomes an underscore.
        labelled.setArguments(bundle(" Weather-Radar "));
        starOf(show(labelled)).performClick();
        assertTrue(FavoritesManager.INSTANCE.getFavorites(app).contains("weather_radar"));

        LabelOnlyDialog tooShort = new LabelOnlyDialog();
        tooShort.setArguments(bundle("x"));
        // A one-character label gets no star at all.
        assertNull(starOf(show(tooShort)));
    }

    private static Bundle bundle(String label) {
        Bundle args = new Bundle();
        args.putString("label", label);
        return args;
    }

    /** Transport stores that record what the upload attempt did. */
    private final List<String> done = new ArrayList<>();
    private final TransportContext backend = new TransportContext("backend");

    /**
     * With guardFails set, the critical section throws before any store work.
     */
    private Uploader uploader(boolean guardFails) {
        EventStore store = new EventStore() {
            public int cleanUp() { done.add("cleanUp"); return 0; }
            // Every batch holds one event, with id 7.
            public Iterable<PersistedEvent> loadBatch(TransportContext c) { return List.of(new PersistedEvent(7, c)); }
            public void recordSuccess(Iterable<PersistedEvent> events) { events.forEach(e -> done.add("sent " + e.getId())); }
        };
        SynchronizationGuard guard = new SynchronizationGuard() {
            public <T> T runCriticalSection(CriticalSection<T> section) {
                if (guardFails) throw new SynchronizationException("locked", null);
                return section.execute();
            }
        };
        // The scheduler records the backend name and the attempt it is given.
        return new Uploader(app, store, (c, attempt) -> done.add("schedule " + c.getBackendName() + " " + attempt),
                guard, (count, reason, source) -> {});
    }

    /** Runs the upload attempt as the transport runtime's Uploader.upload hands it to its executor. */
    private void upload(Uploader uploader) {
        Runnable callback = () -> done.add("callback");
        new FavoriteStarTask(uploader, backend, 3, callback).run();
    }

    @Test
    public void uploadAttemptSendsWhenConnectedElseReschedulesWithTheNextAttempt() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        upload(uploader(false));
        // When connected, the order is clean-up, send, then the callback.
        assertEquals(List.of("cleanUp", "sent 7", "callback"), done);

        done.clear();
        // The shadow's network is replaced by a disconnected Wi-Fi one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        upload(uploader(false));
        // When disconnected, the upload is rescheduled with attempt 3 + 1, and the callback still
        // runs.
        assertEquals(List.of("cleanUp", "schedule backend 4", "callback"), done);

        done.clear();
        upload(uploader(true));
        // When the guard throws, the store is never reached, yet the upload is still rescheduled
        // and the callback still runs.
        assertEquals(List.of("schedule backend 4", "callback"), done);
    }
}
