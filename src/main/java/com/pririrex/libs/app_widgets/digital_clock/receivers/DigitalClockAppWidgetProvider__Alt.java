package com.pririrex.libs.app_widgets.digital_clock.receivers;

/** The digital clock widget, default size; draws with the alternate themes. */
public class DigitalClockAppWidgetProvider__Alt extends BaseDigitalClockAppWidgetProvider {
}
