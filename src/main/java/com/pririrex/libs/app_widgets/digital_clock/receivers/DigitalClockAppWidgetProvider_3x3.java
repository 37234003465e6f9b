package com.pririrex.libs.app_widgets.digital_clock.receivers;

/** The digital clock widget, 3x3 size; draws with the themes. */
public class DigitalClockAppWidgetProvider_3x3 extends BaseDigitalClockAppWidgetProvider {
}
