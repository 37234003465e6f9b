package com.pririrex.libs.app_widgets.weather.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.pririrex.libs.app_widgets.weather.providers.OpenWeatherMapCitiesProvider.Cities;

import bratania.android.geohash12.Geohash12;
import bratania.android.simpleprovider.SimpleContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenWeatherMapCitiesProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri table = SimpleContract.getContentUri(app, OpenWeatherMapCitiesProvider.class, Cities.class);

    /**
     * The position is stored as an integer geohash, the column the nearest-city search uses.
     */
    private void insert(long id, double latitude, double longitude) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put(Cities.COLUMN_NAME, "City " + id);
        values.put(Cities.COLUMN_COUNTRY, "XX");
        values.put(Cities.COLUMN_INT_GEOHASH, Geohash12.encodeInt(latitude, longitude));
        values.put(Cities.COLUMN_TZID, -1);
        app.getContentResolver().insert(table, values);
    }

    @Test
    public void theShippedDatabaseGivesTheNearestCity() {
        // Paris is the nearest city in the shipped database; its id matches PARIS in the widget
        // tests.
        OpenWeatherMapCitiesProvider.City city = OpenWeatherMapCitiesProvider.findNearestCity(app, 48.8, 2.4);
        assertEquals(2988507, city.id);
        assertEquals("Paris", city.name);
        assertEquals("FR", city.country);
        assertEquals(48.85341, city.latitude, 1e-5);
        assertEquals(2.3488, city.longitude, 1e-5);
        assertEquals(1850147, OpenWeatherMapCitiesProvider.findNearestCity(app, 35.0, 139.0).id);
    }

    @Test
    public void theNearerOfTheTwoSidesOfTheGeohashWinsTheLowerOnATie() {
        // Empties the table so that only the cities inserted here count. An empty table gives
        // null.
        app.getContentResolver().delete(table, null, null);
        assertNull(OpenWeatherMapCitiesProvider.findNearestCity(app, 0, 0));
        insert(1, 0, -1);
        // Only a city below, or only one above.
        assertEquals(1, OpenWeatherMapCitiesProvider.findNearestCity(app, 0, 0).id);
        // A single city is returned however far away it is.
        assertEquals(1, OpenWeatherMapCitiesProvider.findNearestCity(app, 0, -2).id);
        insert(2, 0, 1);
        assertEquals(1, OpenWeatherMapCitiesProvider.findNearestCity(app, 0, -0.5).id);
        assertEquals(2, OpenWeatherMapCitiesProvider.findNearestCity(app, 0, 0.5).id);
        // City 1 at longitude -1 and city 2 at longitude 1 are equally far from 0,0; the tie goes
        // to city 1.
        assertEquals(1, OpenWeatherMapCitiesProvider.findNearestCity(app, 0, 0).id);
    }
}
