package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pririrex.dashboard.MainActivity;

import dev.jahir.blueprint.data.BlueprintPreferences;
import dev.jahir.blueprint.data.models.RequestApp;
import dev.jahir.frames.data.models.Wallpaper;
import dev.jahir.frames.ui.activities.ViewerActivity;

import futures.FutureCompleter;
import insets.WindowInsetsState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first constructor argument and the other arguments' types select the behaviour of
 * DispatchListener. Each test drives one behaviour.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void checkingARequestCardTellsTheCallback() {
        RequestApp camera = new RequestApp("Camera", "org.example.camera");
        List<String> told = new ArrayList<>();
        Function2<RequestApp, Boolean, Unit> callback = (requestApp, checked) -> {
            told.add(requestApp.getName() + " " + checked);
            return Unit.INSTANCE;
        };
        // The card takes an activity context because Material components need a Material theme.
        MaterialCardView card = new MaterialCardView(Robolectric.setupActivity(MainActivity.class));
        // setChecked does nothing on a card that is not checkable, so the callback would never
        // run.
        card.setCheckable(true);
        card.setOnCheckedChangeListener(new DispatchListener(0, callback, camera));
        card.setChecked(true);
        assertEquals(List.of("Camera true"), told);
    }

    @Test
    public void viewerInsetsPadTheAppBarAndANavigationItemSharesTheWallpaper() {
        ViewerActivity viewer = Robolectric.setupActivity(ViewerActivity.class);
        AppBarLayout appBar = new AppBarLayout(viewer);
        View content = new View(viewer);
        // The insets are 63 at the top and 42 at the bottom. The top value becomes the app bar's
        // top padding and the bottom value becomes the content's bottom padding.
        new DispatchListener(0, appBar, viewer).onApplyInsets(content, new WindowInsetsState(63, 42));
        assertEquals(63, appBar.getPaddingTop());
        assertEquals(42, content.getPaddingBottom());

        BottomNavigationView navigation = new BottomNavigationView(viewer);
        navigation.getMenu().add(0, 1, 0, "Share");
        // Selecting item 1 shares the wallpaper. The started activity is a chooser whose
        // EXTRA_INTENT carries the wallpaper URL as EXTRA_TEXT.
        navigation.setOnNavigationItemSelectedListener(new DispatchListener(0, viewer, new Wallpaper("Dunes", "https://example.com/dunes.jpg")));
        navigation.setSelectedItemId(1);
        Intent shared = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/dunes.jpg", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void resolverCompletesTheFutureUnlessCancelledFirst() throws Exception {
        // A direct executor runs the work on the calling thread, so the future is already complete
        // when get is called.
        CompletableFuture<Object> done = FutureCompleter.getFuture(new DispatchListener(0, (java.util.concurrent.Executor) Runnable::run, (Function0<Object>) () -> "icons"));
        assertEquals("icons", done.get());

        // When the work throws, the future completes exceptionally and the thrown exception is the
        // cause.
        CompletableFuture<Object> failed = FutureCompleter.getFuture(new DispatchListener(0, (java.util.concurrent.Executor) Runnable::run,
                (Function0<Object>) () -> { throw new IllegalStateException("offline"); }));
        try {
            failed.get();
        } catch (ExecutionException e) {
            assertEquals("offline", e.getCause().getMessage());
        }
        assertTrue(failed.isCompletedExceptionally());

        List<Runnable> queued = new ArrayList<>();
        int[] computed = {0};
        // This executor only queues the task, so the future can be cancelled before the work
        // starts. Running the task afterwards must not call the work.
        CompletableFuture<Object> cancelled = FutureCompleter.getFuture(new DispatchListener(0, (java.util.concurrent.Executor) queued::add,
                (Function0<Object>) () -> ++computed[0]));
        cancelled.cancel(true);
        queued.get(0).run();
        assertEquals(0, computed[0]);
    }

    @Test
    public void transportCriticalSectionsRecordSentAndDroppedEvents() {
        List<String> recorded = new ArrayList<>();
        EventStore store = new EventStore() {
            public int cleanUp() { return 0; }
            public Iterable<PersistedEvent> loadBatch(TransportContext c) { return List.of(); }
            public void recordSuccess(Iterable<PersistedEvent> events) { events.forEach(e -> recorded.add("sent " + e.getId())); }
        };
        SynchronizationGuard guard = new SynchronizationGuard() {
            // The guard runs each section inline with no locking, so its effects are visible as
            // soon as the call returns.
            public <T> T runCriticalSection(CriticalSection<T> section) { return section.execute(); }
        };
        Uploader uploader = new Uploader(app, store, (c, attempt) -> {}, guard,
                (count, reason, source) -> recorded.add(source + " dropped " + count + " " + reason));
        TransportContext backend = new TransportContext("backend");
        // Behaviour 1 records the given events as sent. Behaviour 2 reports each source's dropped
        // count with a reason.
        uploader.getGuard().runCriticalSection(new DispatchListener(1, uploader, List.of(new PersistedEvent(1, backend), new PersistedEvent(2, backend))));
        HashMap<String, Integer> dropped = new HashMap<>();
        dropped.put("clicks", 3);
        uploader.getGuard().runCriticalSection(new DispatchListener(2, uploader, dropped));
        // Sent events appear in list order, followed by the drop report.
        assertEquals(List.of("sent 1", "sent 2", "clicks dropped 3 " + LogEventDropped.Reason.INVALID_PAYLOD), recorded);
    }

    @Test
    public void successfulReviewRequestLaunchesTheReviewFlow() {
        // Opting out stops the launch-time review prompt. The only started activity is then the
        // one from the review flow.
        new BlueprintPreferences(app).setReviewOptOut(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ReviewManager reviewManager = ReviewManagerFactory.create(activity);
        ReviewInfo info = ReviewInfo.zzc(android.app.PendingIntent.getActivity(app, 0, new Intent(), android.app.PendingIntent.FLAG_IMMUTABLE), false);
        // A successful task carrying a ReviewInfo launches the review flow. The library shows that
        // flow through its own dialog wrapper activity.
        new DispatchListener(0, activity, reviewManager).onComplete(Tasks.forResult(info));
        assertEquals("com.google.android.play.core.common.PlayCoreDialogWrapperActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
