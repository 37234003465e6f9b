package com.pririrex.libs.commons.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A fragment whose view is a recycler view laid out by {@link #newLayoutManager()}.
 */
public abstract class RecyclerFragment extends Fragment {

    private RecyclerView mRecyclerView;

    /** The layout manager of the recycler view. */
    protected abstract RecyclerView.LayoutManager newLayoutManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code, so there is no layout to inflate, and each view creation
        // makes a new recycler view.
        mRecyclerView = new RecyclerView(inflater.getContext());
        mRecyclerView.setLayoutManager(newLayoutManager());
        return mRecyclerView;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Call only once the view exists: mRecyclerView is null until onCreateView has run.
     */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        mRecyclerView.setAdapter(adapter);
    }
}
