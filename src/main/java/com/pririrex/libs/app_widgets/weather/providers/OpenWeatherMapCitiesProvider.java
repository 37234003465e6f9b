/*
 * Serves a city and time-zone database that ships as a raw resource and finds the city nearest to
 * a point. onPrepareDatabase copies the resource to the database path unless a file of about the
 * same size is already there. findNearestCity queries the cities table through the content
 * resolver twice, once on each side of the point's integer geohash. It turns each row into a City
 * with cursorToCity and returns whichever candidate Location.distanceBetween puts closer.
 */
package com.pririrex.libs.app_widgets.weather.providers;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.pririrex.libs.app_widgets.weather.R;

import bratania.android.geohash12.Geohash12;
import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.annotation.Column;
import bratania.android.simpleprovider.annotation.Table;
import bratania.android.simpleprovider.database.BaseTable;
import bratania.android.simpleprovider.utils.Strings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OpenWeatherMapCitiesProvider extends SimpleProvider {
    /**
     * The provider opens the file under this name, so a different name gives a path with no file
     * yet, and onPrepareDatabase copies the resource there again.
     */
    private static final String DB_FILE_NAME = "weather-app-widget.open-weather-map-cities" + "." + "3de48709-aa4a-4b07-8f7f-f3a76b854a66";

    @Table("cities")
    public interface Cities extends BaseTable {
        @Column(type = Column.Type.TEXT)
        String COLUMN_NAME = "name";
        @Column(type = Column.Type.TEXT)
        String COLUMN_COUNTRY = "country";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_INT_GEOHASH = "int_geohash";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_TZID = "tzid";
    }

    @Table("time_zones")
    public interface TimeZones extends BaseTable {
        @Column(type = Column.Type.TEXT)
        String COLUMN_ID = "id";
        @Column(type = Column.Type.INTEGER)
        String COLUMN_UTC_RAW_OFFSET = "utc_raw_offset";
    }

    public static class City implements Parcelable {
        public final long id;

        public final String name;
        public final String country;

        public final double latitude;
        public final double longitude;

        public final long tzid;

        public City(final long id, final String name, final String country, final double latitude, final double longitude, final long tzid) {
            this.id = id;
            this.name = name;
            this.country = country;
            this.latitude = latitude;
            this.longitude = longitude;
            this.tzid = tzid;
        }

        /**
         * The fields must be read in the order writeToParcel writes them: long, two strings, two
         * doubles, long.
         */
        private City(final Parcel parcel) {
            this(parcel.readLong(), parcel.readString(), parcel.readString(), parcel.readDouble(), parcel.readDouble(), parcel
                    .readLong());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeLong(id);
            dest.writeString(name);
            dest.writeString(country);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeLong(tzid);
        }

        public static final Creator<City> CREATOR = new Creator<City>() {
            @Override
            public City createFromParcel(Parcel parcel) {
                return new City(parcel);
            }

            @Override
            public City[] newArray(int size) {
                return new City[size];
            }
        };
    }

    public static City findNearestCity(final Context context, final Location location) {
        return findNearestCity(context, location.getLatitude(), location.getLongitude());
    }

    public static City findNearestCity(final Context context, final double latitude, final double longitude) {
        final long geohash12 = Geohash12.encodeInt(latitude, longitude);

        // The first query takes the largest geohash at or below the point (DESC), and the second
        // takes the smallest above it; LIMIT 1 is carried in the sort order, so each query gives
        // at most one row.
        final String[] selection = new String[]{Strings.join(Cities.COLUMN_INT_GEOHASH, "<=", geohash12), Strings.join(Cities.COLUMN_INT_GEOHASH, ">",
                geohash12)};
        final String[] sortOrder = new String[]{Strings.join(Cities.COLUMN_INT_GEOHASH, "DESC", "LIMIT", 1), Strings.join(Cities.COLUMN_INT_GEOHASH,
                "LIMIT", 1)};

        final Uri tableUri = SimpleContract.getContentUri(context, OpenWeatherMapCitiesProvider.class, Cities.class);

        final City[] result = new City[2];
        // Location.distanceBetween writes the distance in metres into element 0 of the array it is
        // given, so each candidate needs its own one-element array.
        final float[][] distance = new float[][] { {0}, {0} };

        for (int i = 0; i < 2; ++i) {
            final Cursor cursor = context.getContentResolver().query(tableUri, null, selection[i], null, sortOrder[i]);
            // A null or empty cursor leaves result[i] null, and a non-null cursor is closed on
            // both branches.
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    result[i] = cursorToCity(cursor);
                    Location.distanceBetween(result[i].latitude, result[i].longitude, latitude, longitude, distance[i]);
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) cursor.close();
        }

        // If only one side found a city, that city is returned without comparing distances.
        if (result[0] == null && result[1] == null) {
            return null;

        } else if (result[0] == null) {
            return result[1];

        } else if (result[1] == null) {
            return result[0];
        }

        // Ties go to the city at or below the point. For example, 1200 m against 800 m returns
        // result[1].
        return distance[0][0] <= distance[1][0] ? result[0] : result[1];
    }

    public static City cursorToCity(final Cursor cursor) {
        // The query had a null projection, so every column exists; decode puts latitude in [0] and
        // longitude in [1].
        final double[] latLong = Geohash12.decode(cursor.getLong(cursor.getColumnIndex(Cities.COLUMN_INT_GEOHASH)));
        return new City(cursor.getLong(cursor.getColumnIndex(Cities._ID)), cursor.getString(cursor.getColumnIndex(Cities
                .COLUMN_NAME)), cursor.getString(cursor.getColumnIndex(Cities.COLUMN_COUNTRY)), latLong[0], latLong[1], cursor.getLong
                (cursor.getColumnIndex(Cities.COLUMN_TZID)));
    }

    @Override
    protected String getDatabaseFileName() {
        return DB_FILE_NAME;
    }

    @Override
    protected void onPrepareDatabase() {
        final File dbFile = getContext().getDatabasePath(DB_FILE_NAME);
        final InputStream inputStream = new BufferedInputStream(getContext().getResources().openRawResource(R.raw
                .nw__weather_app_widget__open_weather_map_cities ));
        try {

            // available() stands in for the resource's size. For example, with a 500000-byte
            // resource, a 500512-byte file is kept and a 400000-byte file is replaced; a size of 0
            // always forces a copy.
            if (dbFile.isFile()) {
                final int size = inputStream.available();
                if (size > 0 && Math.abs(dbFile.length() - size) <= 1024) return;
            }

            // The old file is removed before writing, and missing parent directories are created
            // so the FileOutputStream can open the path.
            if (dbFile.exists()) dbFile.delete();
            if (!dbFile.getParentFile().isDirectory()) dbFile.getParentFile().mkdirs();

            try {
                final OutputStream out = new BufferedOutputStream(new FileOutputStream(dbFile));
                try {
                    // The resource is copied in 8 KB chunks until read returns -1.
                    final byte[] buff = new byte[8192];
                    int size;
                    while ((size = inputStream.read(buff)) >= 0) {
                        out.write(buff, 0, size);
                    }
                } finally {
                    out.close();
                }

            } catch (final IOException e) {
                // The partly written file is deleted so that the next preparation copies the
                // resource again.
                e.printStackTrace();
                dbFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                // The resource stream is closed on every path, including when the size check
                // returns early.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
