/*
 * Widget settings screen for the digital clock: before the base class creates the activity, it
 * gives the base intent builder a settings fragment whose arguments carry this activity's widget
 * ID. The base activity then does the rest of the setup.
 */
package com.pririrex.libs.app_widgets.digital_clock;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import activities.AppWidgetSettingsBase;

import fragments.WidgetSettingsFragment;

public class ActivityAppWidgetSettings extends AppWidgetSettingsBase
{
	public static final int DEFAULT_WIDGET_ID = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Create the fragment with the widget-ID as arguments:
		Bundle args = new Bundle();
		args.putInt(WidgetSettingsFragment.ARG_APP_WIDGET_ID, getAppWidgetId());

		assignIntentBuilder().setFragment(WidgetSettingsFragment.class, args);

		super.onCreate(savedInstanceState);
	}
}
