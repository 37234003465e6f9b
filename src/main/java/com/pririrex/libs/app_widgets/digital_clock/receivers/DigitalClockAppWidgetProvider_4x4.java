package com.pririrex.libs.app_widgets.digital_clock.receivers;

/** The digital clock widget, 4x4 size; draws with the themes. */
public class DigitalClockAppWidgetProvider_4x4 extends BaseDigitalClockAppWidgetProvider {
}
