package com.pririrex.piptec.fragment;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A recycler adapter over the rows of a cursor, which it closes when a new one replaces it.
 */
public abstract class BaseCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final Context mContext;
    private Cursor mCursor;

    public BaseCursorAdapter(Context context) {
        mContext = context;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /** Shows the rows of {@code cursor} (none for {@code null}) and closes the previous cursor. */
    public synchronized void changeCursor(Cursor cursor) {
        final Cursor old = mCursor;
        mCursor = cursor;
        // The old cursor is closed only after the new one is in place; passing the same cursor
        // again does not close it.
        notifyDataSetChanged();
        if (old != null && old != cursor) old.close();
    }

    @Override
    public int getItemCount() {
        // No cursor means no items.
        return mCursor == null ? 0 : mCursor.getCount();
    }
}
