package com.pririrex.libs.app_widgets.digital_clock.receivers;

/** The digital clock widget, default size; draws with the themes. */
public class DigitalClockAppWidgetProvider extends BaseDigitalClockAppWidgetProvider {
}
