package app.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pririrex.dashboard.MainActivity;

import dev.jahir.blueprint.data.BlueprintPreferences;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReviewPromptActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlueprintPreferences prefs = new BlueprintPreferences(app);

    /**
     * Idling the main looper runs the work posted during launch, including showing the prompt,
     * before the test asserts anything.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static AlertDialog prompt() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The prompt's button or line with {@code text}. */
    private static View button(AlertDialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches substrings regardless of case, so only views whose text
        // matches exactly are kept.
        found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
        // Throws when no view has exactly this text.
        return found.get(0);
    }

    @Test
    public void promptShowsOnceWhenAllowedAndEachButtonDoesItsPart() {
        start();
        AlertDialog dialog = prompt();
        assertTrue(dialog.isShowing());
        // Showing the prompt clears the request flag and stamps the request time.
        assertFalse(prefs.getShouldRequestReview());
        assertTrue(prefs.getLastReviewRequestTime() > 0);

        button(dialog, "Later").performClick();
        assertFalse(dialog.isShowing());
        // "Later" only dismisses the prompt and does not opt out.
        assertFalse(prefs.getReviewOptOut());

        ShadowDialog.reset();
        start();
        assertNull("the flag was cleared: no second prompt", ShadowDialog.getLatestDialog());

        // The flag is set again and the time reset to 0 so that neither the flag nor the cooldown
        // blocks the next launch.
        prefs.setShouldRequestReview(true);
        prefs.setLastReviewRequestTime(0);
        start();
        button(prompt(), "Don't ask again").performClick();
        assertFalse(prompt().isShowing());
        assertTrue(prefs.getReviewOptOut());
    }

    @Test
    public void reviewWithoutTheStoreOpensTheStorePage() {
        start();
        AlertDialog dialog = prompt();
        button(dialog, "Review").performClick();
        assertFalse(dialog.isShowing());
        // The store-page fallback runs from delayed main-looper work, and five seconds covers that
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), opened.getDataString());
    }

    @Test
    public void promptRespectsOptOutFlagAndFourteenDayCooldown() {
        long now = System.currentTimeMillis();
        // This time is one minute inside the 14-day cooldown, so no prompt appears.
        prefs.setLastReviewRequestTime(now - 14 * DateUtils.DAY_IN_MILLIS + DateUtils.MINUTE_IN_MILLIS);
        start();
        assertNull(ShadowDialog.getLatestDialog());

        // Now the time is one minute past the cooldown, but the opt-out still blocks the prompt.
        // The prompt shows only when the cooldown has passed, there is no opt-out and the request
        // flag is set.
        prefs.setLastReviewRequestTime(now - 14 * DateUtils.DAY_IN_MILLIS - DateUtils.MINUTE_IN_MILLIS);
        prefs.setReviewOptOut(true);
        start();
        assertNull(ShadowDialog.getLatestDialog());

        prefs.setReviewOptOut(false);
        prefs.setShouldRequestReview(false);
        start();
        assertNull(ShadowDialog.getLatestDialog());

        prefs.setShouldRequestReview(true);
        start();
        assertTrue(prompt().isShowing());
    }

    @Test
    public void hintFollowsTheRequestScreenAndItsVoteLineOpensTheLink() {
        prefs.setReviewOptOut(true);
        MainActivity activity = start();
        // The hint is hidden on every screen except the request screen, index 2.
        ViewGroup hint = activity.getHintLayout();
        assertEquals(View.GONE, hint.getVisibility());

        activity.showScreen(2);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The second child of the hint is the vote line.
        hint.getChildAt(1).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.com/icon-requests/vote", opened.getDataString());

        activity.showScreen(0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void sendingARequestWithoutAnEmailAppShowsAToast() {
        prefs.setReviewOptOut(true);
        MainActivity activity = start();
        activity.showScreen(2);
        ShadowLooper.idleMainLooper();
        // With checkActivities on, startActivity throws when nothing resolves the intent. This is
        // how the test has no e-mail app.
        shadowOf(app).checkActivities(true);

        // The root view of the request fragment is the send button.
        Button send = (Button) activity.getSupportFragmentManager()
                .findFragmentById(dev.jahir.blueprint.R.id.fragments_container).requireView();
        send.performClick();

        assertEquals("No e-mail app is installed to send the request.", ShadowToast.getTextOfLatestToast());
    }
}
