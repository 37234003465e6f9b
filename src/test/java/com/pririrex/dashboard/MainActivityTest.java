package com.pririrex.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.favorites.AdapterSetupTask;
import app.favorites.FavoritesManager;
import dev.jahir.blueprint.data.BlueprintPreferences;
import dev.jahir.blueprint.ui.fragments.HomeFragment;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void startApp() {
        // Written before the activity is built, so its launch already sees the opt-out.
        new BlueprintPreferences(app).setReviewOptOut(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the launch posted, so the home fragment is in the container before any
        // test reads it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The container's fragment view is itself the RecyclerView, so the cast fails if a screen
     * wraps its list in another view.
     */
    private RecyclerView currentList() {
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(dev.jahir.blueprint.R.id.fragments_container);
        RecyclerView list = (RecyclerView) screen.requireView();
        // A RecyclerView binds no holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void launcherStartsTheApplicationAndTheHomeScreen() {
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(dev.jahir.blueprint.R.id.fragments_container) instanceof HomeFragment);
    }

    @Test
    public void iconsScreenGetsAFavoritesEntryFirstThatListsTheFavorites() {
        // Screen changes are posted, so the main looper is idled before the list is read.
        activity.showScreen(1);
        ShadowLooper.idleMainLooper();
        RecyclerView list = currentList();
        assertTrue(list.getAdapter() instanceof ConcatAdapter);
        // One favorites entry in front of the screen's own three items.
        assertEquals(1 + 3, list.getAdapter().getItemCount());
        TextView entry = (TextView) list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Favorites", entry.getText().toString());

        entry.performClick();
        assertTrue(ShadowView.innerText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No favorite icons yet"));

        // A toggle adds an icon that is absent and removes one that is present, so this relies on
        // "clock" not yet being a favorite.
        FavoritesManager.INSTANCE.toggleFavorite(activity, "clock");
        // The dialog is rebuilt on each tap, so it shows the favorite added after the first tap.
        entry.performClick();
        Dialog listed = ShadowDialog.getLatestDialog();
        assertTrue(ShadowView.innerText(listed.getWindow().getDecorView()).contains("clock"));
    }

    @Test
    public void homeGetsFullWidthBannersAfterItsContentOnceAndATapOpensTheLink() {
        RecyclerView list = currentList();
        ConcatAdapter adapter = (ConcatAdapter) list.getAdapter();
        // Two home cards, then the catalog's banners but the app's own.
        assertEquals(2 + 2, adapter.getItemCount());
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // The two home cards take one span each and the banners take two, the full row.
        int[] spans = new int[4];
        for (int i = 0; i < 4; i++) spans[i] = grid.getSpanSizeLookup().getSpanSize(i);
        assertEquals("[1, 1, 2, 2]", java.util.Arrays.toString(spans));

        // Position 3 is the second banner.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.moreapps.two", opened.getDataString());

        Fragment home = activity.getSupportFragmentManager().findFragmentById(dev.jahir.blueprint.R.id.fragments_container);
        // Running the setup again must neither replace the adapter nor add the banners a second
        // time.
        new AdapterSetupTask(activity, home, 1).run();
        assertSame(adapter, list.getAdapter());
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
