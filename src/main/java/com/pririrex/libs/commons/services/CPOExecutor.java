package com.pririrex.libs.commons.services;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Applies batches of content provider operations off the main thread, one batch after another. */
public final class CPOExecutor {

    private static final String LOG_TAG = "CPOExecutor";
    /**
     * One thread, so batches are applied in the order schedule was called, each after the previous
     * one ends.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private CPOExecutor() {
    }

    /** Collects one batch for one authority; {@link #schedule()} hands it to the executor. */
    public static class Builder {

        private final Context mContext;
        private final ArrayList<ContentProviderOperation> mOperations = new ArrayList<>();
        private String mAuthority;

        public Builder(Context context) {
            // The application context, because a queued batch may run after the caller is gone.
            mContext = context.getApplicationContext();
        }

        public Builder authority(String authority) {
            mAuthority = authority;
            return this;
        }

        public Builder addOperations(Collection<ContentProviderOperation> operations) {
            mOperations.addAll(operations);
            return this;
        }

        /** Applies the batch in the background; a failed batch is logged. */
        public void schedule() {
            // Snapshots the authority and operations, so later changes to the builder do not alter
            // a batch already queued.
            final String authority = mAuthority;
            final ArrayList<ContentProviderOperation> operations = new ArrayList<>(mOperations);
            EXECUTOR.execute(() -> {
                try {
                    mContext.getContentResolver().applyBatch(authority, operations);
                } catch (RemoteException | OperationApplicationException | RuntimeException e) {
                    Log.e(LOG_TAG, "Batch on " + authority + " failed", e);
                }
            });
        }
    }
}
