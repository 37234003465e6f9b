package com.pririrex.libs.app_widgets.digital_clock.receivers;

/** The digital clock widget, 2x2 size; draws with the alternate themes. */
public class DigitalClockAppWidgetProvider_2x2__Alt extends BaseDigitalClockAppWidgetProvider {
}
