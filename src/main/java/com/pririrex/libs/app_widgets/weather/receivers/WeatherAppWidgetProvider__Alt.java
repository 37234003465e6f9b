package com.pririrex.libs.app_widgets.weather.receivers;

/** The weather widget with the alternate themes. */
public class WeatherAppWidgetProvider__Alt extends BaseWeatherAppWidgetProvider {
}
