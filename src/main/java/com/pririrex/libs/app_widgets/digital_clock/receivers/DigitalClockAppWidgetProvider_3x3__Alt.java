package com.pririrex.libs.app_widgets.digital_clock.receivers;

/** The digital clock widget, 3x3 size; draws with the alternate themes. */
public class DigitalClockAppWidgetProvider_3x3__Alt extends BaseDigitalClockAppWidgetProvider {
}
