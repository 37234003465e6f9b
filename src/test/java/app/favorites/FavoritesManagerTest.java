package app.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesManagerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The manager is one shared instance, so listeners added in a test outlive it. clearListeners
     * removes them after each test.
     */
    private final FavoritesManager favorites = FavoritesManager.INSTANCE;

    @After
    public void clearListeners() {
        favorites.getChangeListeners().clear();
    }

    @Test
    public void toggleAddsThenRemovesAndTellsListeners() {
        List<Set<String>> seen = new ArrayList<>();
        // The listener reads the set when it is notified, so seen records the state after each
        // toggle, not before it.
        Function0<Unit> listener = () -> {
            seen.add(favorites.getFavorites(ctx));
            return Unit.INSTANCE;
        };
        favorites.getChangeListeners().add(listener);

        // toggleFavorite returns true when it adds the name and false when it removes it.
        assertTrue(favorites.toggleFavorite(ctx, "camera"));
        assertEquals(Set.of("camera"), favorites.getFavorites(ctx));
        assertFalse(favorites.toggleFavorite(ctx, "camera"));
        assertEquals(Set.of(), favorites.getFavorites(ctx));
        assertEquals(List.of(Set.of("camera"), Set.of()), seen);
    }

    @Test
    public void exportIsSortedAndImportCountsOnlyNewNames() throws Exception {
        favorites.toggleFavorite(ctx, "phone");
        favorites.toggleFavorite(ctx, "clock");
        JSONObject exported = new JSONObject(favorites.exportFavorites(ctx));
        assertEquals(1, exported.getInt("version"));
        assertEquals("[\"clock\",\"phone\"]", exported.getJSONArray("favorites").toString());

        // A one-element array lets the lambda change the count.
        int[] told = {0};
        favorites.getChangeListeners().add(() -> { told[0]++; return Unit.INSTANCE; });
        // Only "maps" and "gallery" are new, so the result is 2. "clock" is already present, the
        // second "maps" is a duplicate and the empty name is skipped.
        assertEquals(2, favorites.importFavorites(ctx,
                "{\"favorites\":[\"clock\",\"maps\",\"maps\",\"\",\"gallery\"]}"));
        assertEquals(Set.of("clock", "phone", "maps", "gallery"), favorites.getFavorites(ctx));
        // This import adds nothing, so it returns 0. Over both imports the listener is told
        // exactly twice.
        assertEquals(0, favorites.importFavorites(ctx, "{\"favorites\":[\"phone\"]}"));
        assertEquals(2, told[0]);
    }

    @Test
    public void importRefusesMalformedJsonOrMissingArray() {
        favorites.toggleFavorite(ctx, "phone");
        // -1 means the input is not JSON or has no "favorites" array. The stored set stays as it
        // was.
        assertEquals(-1, favorites.importFavorites(ctx, "not json"));
        assertEquals(-1, favorites.importFavorites(ctx, "{\"version\":1}"));
        assertEquals(Set.of("phone"), favorites.getFavorites(ctx));
    }
}
