/*
 * Configuration screen for one clock widget instance with a live preview. It loads the instance's
 * JSON settings from the same preferences file the provider reads, overlays any draft saved across
 * recreation, and builds its whole view tree in code. Each control is bound to a listener object
 * from the settings package that receives this activity. schedulePreviewUpdate coalesces preview
 * renders, which go through the same WidgetRenderer the widget uses. The activity starts with a
 * canceled result and finishes at once unless the intent names a widget of VeltaZoProvider.
 */
package com.pririrex.libs.app_widgets.digital_clock.live;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import app.veltazo.settings.ActionClickListener;
import app.veltazo.settings.ClockFonts;
import app.veltazo.settings.ClockSettings;
import app.veltazo.settings.ColorPickerOpenListener;
import app.veltazo.settings.IntValueListener;
import app.veltazo.settings.SeekBarLabelListener;
import app.veltazo.settings.SettingIntSetter;
import app.veltazo.settings.SettingToggleListener;
import app.veltazo.settings.SpinnerSelectionListener;

import packs.PackTheme;

import rendering.WidgetRenderer;

import app.R;

import java.util.Arrays;
import java.util.Locale;

/** Configuration activity with a live preview. */
public final class VeltaZoSettingsActivity extends Activity {
	/**
	 * Same value as Activity.RESULT_CANCELED.
	 */
	public static final int RESULT_CANCELED_CODE = 0;
	/**
	 * Main-looper handler that owns the debounced preview Runnable, so removeCallbacks can cancel
	 * a pending render.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Renders at the container's width converted from pixels to dp, with a fixed height of 145 dp
	 * to match the container. For example, 1080 px at density 2.625 gives 411 dp. The result
	 * replaces any earlier preview.
	 */
	public final Runnable previewUpdater = () -> {
		View preview = WidgetRenderer.render(this, this.widgetId, this.settings,
			Math.round(this.previewContainer.getWidth() / getResources().getDisplayMetrics().density), 145).apply(this, this.previewContainer);
		// The preview is built like the real widget, so its click handlers are stripped to keep
		// taps inside the preview.
		disableClicks(preview);
		this.previewContainer.removeAllViews();
		this.previewContainer.addView(preview);
	};
	public LinearLayout settingsContainer;
	public FrameLayout previewContainer;
	public ClockSettings settings;
	public int widgetId;
	/**
	 * True while buildLayout runs; schedulePreviewUpdate ignores requests during that time.
	 */
	public boolean building;

	/**
	 * Recurses through every descendant, because the clickable views can sit anywhere in the
	 * inflated widget tree.
	 */
	public static void disableClicks(View view) {
		view.setOnClickListener(null);
		view.setClickable(false);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				disableClicks(((ViewGroup)view).getChildAt(i));
			}
		}
	}

	@Override public final void onCreate(Bundle state) {
		super.onCreate(state);
		// A canceled result is set first, so finishing early or backing out reports the
		// configuration as not completed.
		setResult(RESULT_CANCELED);
		widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		AppWidgetProviderInfo info = widgetId == AppWidgetManager.INVALID_APPWIDGET_ID
			? null : AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
		// Refuses to run unless the ID belongs to a widget of VeltaZoProvider.
		if (info == null || new ComponentName(this, VeltaZoProvider.class).equals(info.provider) == false) {
			finish();
			return;
		}
		String json = getSharedPreferences("nw_live_clock_v2", MODE_PRIVATE).getString("widget_" + widgetId, null);
		ClockSettings loaded = ClockFonts.createSettings(this, 0);
		ClockSettings.load(json, loaded);
		settings = loaded;
		// A draft saved in onSaveInstanceState is applied over the stored settings, so unsaved
		// edits survive recreation.
		if (state != null) {
			ClockSettings.load(state.getString("draft"), settings);
		}
		buildLayout();
	}

	@Override public final void onSaveInstanceState(Bundle state) {
		// Stores the in-memory settings as JSON under "draft"; onCreate reads this back. The null
		// check covers an activity that finished before settings were loaded.
		if (settings != null) state.putString("draft", settings.toJson());
		super.onSaveInstanceState(state);
	}

	@Override public final void onDestroy() {
		// Stops any pending preview render from running after the activity is destroyed.
		handler.removeCallbacks(previewUpdater);
		super.onDestroy();
	}

	/**
	 * Every control is seeded from the current settings. Rebuilding therefore reflects settings,
	 * but it replaces the content view and all controls.
	 */
	public final void buildLayout() {
		building = true;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFF171C24);
		root.setPadding(WidgetRenderer.dp(this, 16), WidgetRenderer.dp(this, 12), WidgetRenderer.dp(this, 16), WidgetRenderer.dp(this, 12));
		FrameLayout window = new FrameLayout(this);
		window.setFitsSystemWindows(true);
		window.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(window);

		root.addView(createText(24, getString(R.string.nw_clock2_name)));
		TextView hint = createText(13, "Live preview • changes apply only when saved");
		hint.setTextColor(0xFFB9C6D8);
		root.addView(hint);

		previewContainer = new FrameLayout(this);
		previewContainer.setBackgroundColor(0xFF607080);
		LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, WidgetRenderer.dp(this, 145));
		previewParams.setMargins(0, WidgetRenderer.dp(this, 12), 0, WidgetRenderer.dp(this, 8));
		root.addView(previewContainer, previewParams);

		ScrollView scroller = new ScrollView(this);
		root.addView(scroller, new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		settingsContainer = new LinearLayout(this);
		settingsContainer.setOrientation(LinearLayout.VERTICAL);
		scroller.addView(settingsContainer);

		addSectionHeader("Pack style");
		PackTheme[] themes = ClockFonts.loadPackThemes(this);
		// The theme picker appears only when the pack offers more than one theme. Its labels are
		// numbered from 1, while the stored index starts at 0.
		if (themes.length > 1) {
			String[] labels = new String[themes.length];
			for (int i = 0; i < labels.length; i++) labels[i] = "Pack style " + (i + 1);
			addSpinner("Theme preset (resets colors and fonts)", labels, settings.theme,
				new SettingIntSetter(this, 7));
		}
		Button reset = createButton("Reset to pack defaults");
		settingsContainer.addView(reset);
		reset.setOnClickListener(new ActionClickListener(this, 0));

		addSectionHeader("Time");
		addSpinner("Time format", new String[]{"Follow device", "12-hour", "24-hour"},
			settings.format, new SettingIntSetter(this, 3));
		addSwitch("Show seconds", settings.seconds, new SettingIntSetter(this, 4));
		settingsContainer.addView(createText(12, "Seconds tick while the widget is visible and may use more launcher battery."));
		addSwitch("Show AM / PM in 12-hour mode", settings.showAmPm, new SettingIntSetter(this, 5));
		// Only the first 15 font names are offered, and the stored index is clamped to 0–14 so the
		// selection stays in range.
		addSpinner("Time font", Arrays.copyOf(ClockFonts.fontNames, 15),
			ClockSettings.clamp(settings.timeFont, 0, 14),
			new SettingIntSetter(this, 6));
		addSeekBar("Time size (automatically reduced to fit)", settings.timeSize, 20, 150,
			new SettingIntSetter(this, 8));
		addColorPicker("Time color", settings.timeColor, 1,
			new SettingIntSetter(this, 9));

		addSectionHeader("Date");
		addSwitch("Show date", settings.showDate, new SettingIntSetter(this, 10));
		addSpinner("Date format (localized)", new String[]{"Short weekday + month + day",
			"Full weekday + month + day", "Month + day + year", "Numeric date", "Weekday only"},
			settings.dateFormat, new SettingIntSetter(this, 11));
		addSpinner("Date font", Arrays.copyOf(ClockFonts.fontNames, 15),
			ClockSettings.clamp(settings.dateFont, 0, 14),
			new SettingIntSetter(this, 12));
		addSeekBar("Date size", settings.dateSize, 10, 150,
			new SettingIntSetter(this, 13));
		addColorPicker("Date color", settings.dateColor, 2,
			new SettingIntSetter(this, 14));

		addSectionHeader("Background and layout");
		addSpinner("Background", new String[]{"Pack background", "Custom color", "Transparent"},
			settings.background, new SettingIntSetter(this, 15));
		PackTheme currentTheme = ClockFonts.findPackTheme(this, settings.theme);
		// The artwork picker appears only when the current theme has more than one background. If
		// a label is missing, the name is generated: with 3 backgrounds and 2 labels, the third is
		// shown as "Background 3".
		if (currentTheme != null && currentTheme.backgrounds != null && currentTheme.backgrounds.length > 1) {
			String[] labels = new String[currentTheme.backgrounds.length];
			for (int i = 0; i < labels.length; i++) {
				labels[i] = currentTheme.backgroundLabels != null && i < currentTheme.backgroundLabels.length
					? getString(currentTheme.backgroundLabels[i]) : "Background " + (i + 1);
			}
			addSpinner("Pack artwork", labels, settings.packBackground,
				new SettingIntSetter(this, 16));
		}
		addColorPicker("Custom background color", settings.backgroundColor, 4,
			new SettingIntSetter(this, 17));
		addSeekBar("Corner radius (color backgrounds)", settings.radius, 0, 40,
			new SettingIntSetter(this, 18));
		addSeekBar("Inner padding", settings.padding, 0, 32,
			new SettingIntSetter(this, 19));
		addSpinner("Alignment", new String[]{"Start", "Center", "End"}, settings.alignment,
			new SettingIntSetter(this, 0));

		addSectionHeader("Tap actions");
		addSpinner("Tap clock to open", new String[]{"This widget's settings",
			"Device alarms (settings if unavailable)"}, settings.tapAction,
			new SettingIntSetter(this, 1));
		addSwitch("Show settings gear", settings.settingsButton,
			new SettingIntSetter(this, 2));
		settingsContainer.addView(createText(13, "You can also reconfigure from your launcher's widget menu. No battery exception or clock-update notification is needed for 2.0."));

		LinearLayout actions = new LinearLayout(this);
		Button cancel = createButton("Cancel");
		Button save = createButton("Save widget");
		actions.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		actions.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(actions);
		cancel.setOnClickListener(new ActionClickListener(this, 1));
		save.setOnClickListener(new ActionClickListener(this, 2));
		// The flag is cleared only after every control is attached. Posting through the container
		// defers the first render until the container can report the width that previewUpdater
		// reads.
		building = false;
		previewContainer.post(previewUpdater);
	}

	public final Button createButton(String text) {
		Button button = new Button(this);
		button.setText(text);
		button.setAllCaps(false);
		return button;
	}

	// Debounces preview rendering; skipped while the layout is being built.
	public final void schedulePreviewUpdate() {
		// Removing the pending Runnable before posting restarts the 100 ms window, so a burst of
		// changes yields one render 100 ms after the last change.
		if (building) return;
		handler.removeCallbacks(previewUpdater);
		handler.postDelayed(previewUpdater, 100);
	}

	public final void addSpinner(String label, String[] values, int selection, IntValueListener listener) {
		settingsContainer.addView(createText(14, label));
		Spinner spinner = new Spinner(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
			android.R.layout.simple_spinner_item, values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// A stored index outside the list is clamped: index 5 with three values selects index 2,
		// and a negative index selects 0.
		spinner.setSelection(ClockSettings.clamp(selection, 0, values.length - 1));
		settingsContainer.addView(spinner);
		spinner.setMinimumHeight(WidgetRenderer.dp(this, 48));
		spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, spinner, listener));
	}

	public final void addColorPicker(String label, int initial, int colorSlot, IntValueListener listener) {
		// This one-element array is a mutable holder for the current color, shared with the picker
		// listener along with the button it relabels.
		final int[] value = {initial};
		// The label shows the color as eight uppercase hex digits, ARGB: 0xFF80CBC4 appears as
		// "#FF80CBC4". Locale.ROOT keeps the digits ASCII.
		Button button = createButton(label + "  " + String.format(Locale.ROOT, "#%08X", initial));
		settingsContainer.addView(button);
		button.setOnClickListener(new ColorPickerOpenListener(colorSlot, button, this, listener, label, value));
	}

	public final TextView createText(int size, String value) {
		TextView text = new TextView(this);
		text.setText(value);
		// The size is in sp, so it scales with the user's font setting.
		text.setTextSize(size);
		text.setTextColor(0xFFE8EDF5);
		text.setPadding(0, WidgetRenderer.dp(this, 5), 0, WidgetRenderer.dp(this, 5));
		return text;
	}

	public final void addSectionHeader(String value) {
		TextView text = createText(23, value);
		text.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		text.setTextColor(0xFF80CBC4);
		text.setPadding(0, WidgetRenderer.dp(this, 36), 0, WidgetRenderer.dp(this, 14));
		settingsContainer.addView(text);
	}

	/**
	 * Unlike the other builders, this one takes a SettingIntSetter, which SettingToggleListener
	 * wraps.
	 */
	public final void addSwitch(String label, boolean checked, SettingIntSetter listener) {
		Switch control = new Switch(this);
		control.setText(label);
		control.setChecked(checked);
		control.setMinHeight(WidgetRenderer.dp(this, 48));
		settingsContainer.addView(control);
		control.setOnCheckedChangeListener(new SettingToggleListener(this, listener));
	}

	public final void addSeekBar(String label, int value, int min, int max, IntValueListener listener) {
		TextView text = createText(14, label + ": " + value);
		settingsContainer.addView(text);
		SeekBar bar = new SeekBar(this);
		// SeekBar progress starts at 0, so the range is shifted by min. Time size 60 with 20–150
		// gives max 130 and progress 40. The listener receives min to shift back.
		bar.setMax(max - min);
		bar.setProgress(value - min);
		settingsContainer.addView(bar);
		bar.setContentDescription(label);
		bar.setOnSeekBarChangeListener(new SeekBarLabelListener(this, text, label, min, listener));
	}
}
