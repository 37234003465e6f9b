package com.pririrex.piptec.core.icon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

/**
 * Icon results.
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    /**
     * Returns the icon to the app that started the activity for one (its bitmap as {@code icon}, its
     * resource as {@link Intent#EXTRA_SHORTCUT_ICON_RESOURCE}) and finishes the activity.
     */
    public static void endWithIcon(Activity activity, int resId) {
        // Both forms are sent, so the asking app can take either the bitmap or the resource
        // reference.
        final Intent result = new Intent()
                .putExtra("icon", BitmapFactory.decodeResource(activity.getResources(), resId))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, resId));
        activity.setResult(Activity.RESULT_OK, result);
        // The result must be set before finish, which hands it back to the caller.
        activity.finish();
    }
}
