/*
 * App widget provider for the live clock: it renders each widget instance from settings stored as
 * JSON under "widget_<id>" in the private "nw_live_clock_v2" preferences file. updateWidget is the
 * single render path, and it is used for periodic updates, size changes, package replacement and
 * restore. Deletion removes an instance's stored settings and cancels its pending update. Restore
 * moves stored settings from old IDs to new IDs before re-rendering. The settings activity reads
 * the same file and key format, so both must change together.
 */
package com.pririrex.libs.app_widgets.digital_clock.live;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.veltazo.settings.ClockFonts;
import app.veltazo.settings.ClockSettings;

import rendering.WidgetRenderer;

public final class VeltaZoProvider extends AppWidgetProvider {
	public static final int DEFAULT_WIDGET_ID = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Settings are built from the defaults returned by createSettings and then overlaid by the
	 * stored JSON, which is null when nothing has been saved for this ID.
	 */
	public static void updateWidget(Context context, int widgetId) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		Bundle options = manager.getAppWidgetOptions(widgetId);
		SharedPreferences preferences = context.getSharedPreferences("nw_live_clock_v2", Context.MODE_PRIVATE);
		String json = preferences.getString("widget_" + widgetId, null);

		ClockSettings settings = ClockFonts.createSettings(context, 0);
		ClockSettings.load(json, settings);

		// The host reports minimum sizes in dp. When the options lack them, a 280 x 110 dp default
		// is rendered instead.
		int width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 280);
		int height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
		manager.updateAppWidget(widgetId, WidgetRenderer.render(context, widgetId, settings, width, height));
	}

	@Override
	public final void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
		for (int id : ids) {
			updateWidget(context, id);
		}
	}

	@Override
	public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int id, Bundle options) {
		updateWidget(context, id);
	}

	@Override
	public final void onDeleted(Context context, int[] ids) {
		// Each deleted ID loses its stored settings and its pending update; apply() writes the
		// removals to disk asynchronously.
		SharedPreferences.Editor editor = context.getSharedPreferences("nw_live_clock_v2", Context.MODE_PRIVATE).edit();
		for (int id : ids) {
			editor.remove("widget_" + id);
			WidgetRenderer.pendingUpdate(context, id).cancel();
		}
		editor.apply();
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// After an app update, every placed instance of this provider is re-rendered from its
		// stored settings.
		if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, VeltaZoProvider.class));
			onUpdate(context, manager, ids);
		}
	}

	@Override
	public final void onRestored(Context context, int[] oldIds, int[] newIds) {
		SharedPreferences preferences = context.getSharedPreferences("nw_live_clock_v2", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// All old values are read before any removal, so an ID that appears in both arrays keeps
		// its value. Values move by index: with old {5, 6} and new {12, 13}, widget_5 becomes
		// widget_12 and widget_6 becomes widget_13.
		String[] restored = new String[oldIds.length];
		for (int i = 0; i < oldIds.length; i++) {
			restored[i] = preferences.getString("widget_" + oldIds[i], null);
		}
		for (int oldId : oldIds) {
			editor.remove("widget_" + oldId);
		}
		for (int i = 0; i < newIds.length; i++) {
			// An old ID with no saved settings creates no key, so that widget renders from
			// defaults.
			if (restored[i] != null) {
				editor.putString("widget_" + newIds[i], restored[i]);
			}
		}
		// commit() writes synchronously, so the moved settings are stored before the widgets are
		// re-rendered below.
		editor.commit();
		for (int newId : newIds) {
			Bundle options = new Bundle();
			// This option tells the host that restoration of the widget is complete.
			options.putBoolean(AppWidgetManager.OPTION_APPWIDGET_RESTORE_COMPLETED, true);
			AppWidgetManager.getInstance(context).updateAppWidgetOptions(newId, options);
		}
		onUpdate(context, AppWidgetManager.getInstance(context), newIds);
	}
}
