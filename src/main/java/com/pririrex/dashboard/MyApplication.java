/*
 * Application entry point: after the base class's own setup it initialises the theme helper with
 * this context, then registers one activity lifecycle callback object.
 */
package com.pririrex.dashboard;

import dev.jahir.frames.ui.FramesApplication;

import app.favorites.ActivityCallbacks;
import com.pririrex.piptec.ThemeApp;

public final class MyApplication extends FramesApplication {
	public MyApplication() {
		super("");
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		ThemeApp.init(this);
		registerActivityLifecycleCallbacks(new ActivityCallbacks());
	}
}
