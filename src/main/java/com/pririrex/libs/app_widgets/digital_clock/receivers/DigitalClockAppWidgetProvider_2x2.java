package com.pririrex.libs.app_widgets.digital_clock.receivers;

/** The digital clock widget, 2x2 size; draws with the themes. */
public class DigitalClockAppWidgetProvider_2x2 extends BaseDigitalClockAppWidgetProvider {
}
