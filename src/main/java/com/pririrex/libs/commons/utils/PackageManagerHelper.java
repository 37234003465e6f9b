package com.pririrex.libs.commons.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Package manager helpers.
 */
public final class PackageManagerHelper {

    private PackageManagerHelper() {
    }

    /** The activities that match {@code intent}, in a list that the caller may change. */
    public static List<ResolveInfo> queryIntentActivities(Context context, Intent intent, int flags) {
        // Copied into a new list, so the caller can sort or remove items without touching the
        // package manager's list.
        return new ArrayList<>(context.getPackageManager().queryIntentActivities(intent, flags));
    }
}
