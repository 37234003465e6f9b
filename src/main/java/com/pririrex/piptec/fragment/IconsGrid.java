/*
 * Displays the icons of a single group in a grid, loaded through a CursorLoader from the icon
 * packs content provider and bound into a RecyclerView. setGroupId stores the group ID in the
 * fragment arguments, and onCreateLoader reads it back to build the row filter. onViewCreated
 * creates the adapter before onActivityCreated starts the loader, so onLoadFinished always has an
 * adapter to give the cursor to. Clicking an icon either returns it through IntentUtil when the
 * ClickBoolean flag is set, or opens an IconPackFragment for it.
 */
package com.pririrex.piptec.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.Theme;
import com.pririrex.libs.commons.fragments.RecyclerFragment;
import com.pririrex.libs.commons.utils.CommonSettings;
import com.pririrex.piptec.R;
import com.pririrex.piptec.core.icon.ClickBoolean;
import com.pririrex.piptec.core.icon.IntentUtil;
import com.pririrex.piptec.providers.IconPacksProvider;

import bratania.android.res.Ru;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.utils.Ids;
import bratania.android.simpleprovider.utils.Strings;
import bratania.android.underdogs.NonNull;
import bratania.android.underdogs.Nullable;
import bratania.android.underdogs.Param;

/**
 * Shows the icons of one group.
 */
public class IconsGrid extends RecyclerFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Used as a prefix so the argument key cannot clash with keys from other classes.
     */
    private static final String CLASSNAME = IconsGrid.class.getName();

    /**
     * Integer, required. The group ID.
     */
    @Param(dataTypes = int.class, required = true, type = Param.Type.INPUT)
    public static final String EXTRA_GROUP_ID = CLASSNAME + ".group_id";

    /** Class TAG. */
    public static final String FRAG_TAG = "IconsGrid";

    /**
     * Each instance draws its own loader ID from Ids.newUid, and every loader callback compares
     * against it so callbacks for other loaders are ignored.
     */
    private final int idLoaderData = Ids.newUid();

    private IconAdapter iconAdapter;

    private Theme getDialogTheme() {
        // App theme setting 0 maps to the light dialog theme, and any other value maps to the dark
        // one.
        return CommonSettings.getAppTheme(getActivity()) == 0 ? Theme.LIGHT
                : Theme.DARK;
    }

    @NonNull
    public <T extends IconsGrid> T setGroupId(int groupId) {
        // Writes into the Bundle already held as arguments, then casts this to the caller's
        // subtype so setter calls can be chained.
        getArguments().putInt(EXTRA_GROUP_ID, groupId);

        return (T) this;
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager newLayoutManager() {
        // The column count comes from an integer resource, so it can differ per device
        // configuration.
        return new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.column_count_icon));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final int colorBgrIconPacks = Ru.getAttrColor(getContext(), R.attr.color__background__icon_packs, Color.TRANSPARENT);
        // The attribute defaults to Color.TRANSPARENT, which has alpha 0, so an unset attribute
        // leaves the view's existing background untouched.
        if (Color.alpha(colorBgrIconPacks) > 0) view.setBackgroundColor(colorBgrIconPacks);

        getRecyclerView().setHasFixedSize(true);

        iconAdapter = new IconAdapter(getContext());
        // Stable IDs are the _id values that getItemId returns.
        iconAdapter.setHasStableIds(true);
        setAdapter(iconAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so iconAdapter already exists when onLoadFinished passes the
        // cursor to it.
        getLoaderManager().initLoader(idLoaderData, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == idLoaderData) {
            // Queries only _id, name and res_id, filtered to rows whose group_id equals the
            // argument, or -1 when the argument is absent.
            return new CursorLoader(getContext(),
                    SimpleContract.getContentUri(getContext(), IconPacksProvider.class,
                            IconPacksProvider.IconPacks.class),
                    new String[]{"_id", "name", "res_id"},
                    Strings.join("group_id", '=',
                            getArguments().getInt(EXTRA_GROUP_ID, -1)),
                    null, null);
        }

        // Any other loader ID gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == idLoaderData) {
            // The adapter caches the new cursor's column indexes before switching to it.
            iconAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == idLoaderData) {
            // Drops the cursor so the adapter no longer reads data the loader is releasing.
            iconAdapter.changeCursor(null);
        }
    }

    private final class IconAdapter extends BaseCursorAdapter<IconAdapter.ViewHolder> {

        /**
         * Column indexes are cached once per cursor in changeCursor, so binding a row needs no
         * lookups by name.
         */
        private int colId, colName, colResId;

        public class ViewHolder extends RecyclerView.ViewHolder {

            public final ImageView imageIcon;

            public ViewHolder(View itemView) {
                super(itemView);
                imageIcon = itemView.findViewById(R.id.image__icon);
            }

        }

        public IconAdapter(Context context) {
            super(context);
        }

        @Override
        public long getItemId(int position) {
            // Returns RecyclerView.NO_ID for a position the cursor cannot reach. onBindViewHolder depends on this
            // call also leaving the cursor on that row.
            return getCursor().moveToPosition(position) ? getCursor().getLong(colId) : RecyclerView.NO_ID;
        }

        @Override
        public synchronized void changeCursor(@Nullable Cursor cursor) {
            // A null cursor keeps the previous indexes, and no rows are read while it is null.
            if (cursor != null) {
                colId = cursor.getColumnIndex("_id");
                colName = cursor.getColumnIndex("name");
                colResId = cursor.getColumnIndex("res_id");
            }

            super.changeCursor(cursor);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_icons_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // A position the cursor cannot reach clears both the image and the listener, so a
            // recycled holder keeps nothing from its previous row.
            if (getItemId(position) == RecyclerView.NO_ID) {
                holder.imageIcon.setImageBitmap(null);
                holder.itemView.setOnClickListener(null);
            } else {
                // Both values are captured as finals, so the click listener uses this row's data
                // even after the shared cursor has moved on.
                final String name = getCursor().getString(colName);
                final int resId = getCursor().getInt(colResId);

                // An invalid resource ID can throw here; the error is logged and the image is
                // cleared instead of failing the bind.
                try {
                    holder.imageIcon.setImageResource(resId);
                } catch (Throwable t) {
                    Log.e("LINES_25a7fd0a", t.getMessage(), t);
                    holder.imageIcon.setImageBitmap(null);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The flag is consumed: it is reset before the icon is returned, so
                            // only one click ends the activity with an icon.
                            if (ClickBoolean.getValue()) {
                                ClickBoolean.setValue(false);
                                IntentUtil.endWithIcon(getActivity(), resId);
                            } else {
                                new IconPackFragment().setName(name)
                                        .setResId(resId)
                                        .show(getFragmentManager());
                            }
                        } catch (Throwable t) {
                            Log.e("LINES_25a7fd0a", t.getMessage(), t);
                            // Any failure while handling the click shows a long snackbar on the
                            // activity's content view instead of crashing.
                            Snackbar.make(IconsGrid.this.getActivity().getWindow().getDecorView()
                                    .findViewById(android.R.id.content)
                                    .findViewById(android.R.id.content),
                                    R.string.icon_dialog_not_found, Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }

    }

}
