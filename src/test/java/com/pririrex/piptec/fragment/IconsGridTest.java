package com.pririrex.piptec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pririrex.piptec.R;
import com.pririrex.piptec.core.icon.ClickBoolean;
import com.pririrex.piptec.providers.IconPacksProvider;

import bratania.android.simpleprovider.SimpleContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the Android framework, so the content provider, the fragment and the main
 * looper all run inside this JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class IconsGridTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppCompatActivity activity;
    private RecyclerView list;

    /**
     * Rows go in through the content resolver, which is the same path the grid's loader reads
     * from.
     */
    private void insert(int groupId, String name, int resId) {
        ContentValues row = new ContentValues();
        row.put("group_id", groupId);
        row.put("name", name);
        row.put("res_id", resId);
        app.getContentResolver().insert(SimpleContract.getContentUri(app, IconPacksProvider.class, IconPacksProvider.IconPacks.class), row);
    }

    @Before
    public void showGroupOne() throws InterruptedException {
        // The group 0 row must stay out of the grid. It is inserted before the fragment is added,
        // so the first load already sees all three rows.
        insert(0, "Calendar", R.drawable.calendar);
        insert(1, "Camera", R.drawable.camera);
        insert(1, "Photo Gallery", R.drawable.photo__gallery);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IconsGrid grid = new IconsGrid();
        grid.setArguments(new Bundle());
        grid.setGroupId(1);
        // commitNow creates the fragment's view right away, so getRecyclerView on the next line
        // has a list to return.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        list = grid.getRecyclerView();
        // The cursor loader queries on its own thread and delivers on the main one.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // RecyclerView binds holders only during layout. Without these two calls,
        // findViewHolderForAdapterPosition returns null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
    }

    @After
    public void clearFlag() {
        // ClickBoolean is static, so a value set here would carry over into the next test.
        ClickBoolean.setValue(false);
    }

    @Test
    public void listsTheGroupsIconsAndATapPreviewsOne() {
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second group 1 row, "Photo Gallery". Position 0 is "Camera".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        IconPackFragment preview = (IconPackFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(IconPackFragment.class.getName());
        assertEquals("Photo Gallery", preview.getArguments().getString(IconPackFragment.EXTRA_NAME));
        assertEquals(R.drawable.photo__gallery, preview.getArguments().getInt(IconPackFragment.EXTRA_RES_ID));
        assertTrue(preview.getDialog().isShowing());
        assertNotNull(((ImageView) preview.getDialog().findViewById(R.id.icon)).getDrawable());
    }

    @Test
    public void whenAskedTheFirstTapReturnsTheIcon() {
        // With the flag set, a tap must return the icon as the activity result and then clear the
        // flag, instead of opening the preview.
        ClickBoolean.setValue(true);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent.ShortcutIconResource icon = shadowOf(activity).getResultIntent()
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.drawable.camera), icon.resourceName);
        assertTrue(activity.isFinishing());
        assertFalse(ClickBoolean.getValue());
    }
}
