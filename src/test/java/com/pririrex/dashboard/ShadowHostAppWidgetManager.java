package com.pririrex.dashboard;

import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Hands each widget update over as a parcel, as the system does, so the host keeps its own bitmaps; the host
 * applies it on its own main thread, whichever thread the app sent it from (robolectric.properties).
 */
@Implements(AppWidgetManager.class)
public class ShadowHostAppWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        // The parcel round trip gives the host its own bitmaps, as the system's binder copy would.
        Parcel parcel = Parcel.obtain();
        views.writeToParcel(parcel, 0);
        // Rewinds so that reading starts at the first byte written.
        parcel.setDataPosition(0);
        RemoteViews copy = RemoteViews.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // On the main thread the view is replaced at once; from any other thread it appears only
        // after the main looper is idled.
        if (Looper.myLooper() == Looper.getMainLooper()) super.updateAppWidget(appWidgetId, copy);
        else new Handler(Looper.getMainLooper()).post(() -> super.updateAppWidget(appWidgetId, copy));
    }
}
