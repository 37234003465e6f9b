// Stand-in for bratania's geohash12 library (not served by any registry): 12-character geohashes as integers.
package bratania.android.geohash12;

/**
 * A 12-character geohash held in the low 60 bits of a long: longitude and latitude bits interleaved,
 * longitude first, each bit halving the range left. Nearby points mostly have nearby integers.
 */
public final class Geohash12 {

    /** Bits of a 12-character geohash (5 bits a character). */
    private static final int BITS = 60;

    private Geohash12() {
    }

    public static long encodeInt(double latitude, double longitude) {
        final double[] lat = {-90, 90}, lon = {-180, 180};
        long hash = 0;
        for (int bit = 0; bit < BITS; bit++) {
            final double[] range = bit % 2 == 0 ? lon : lat;
            final double value = bit % 2 == 0 ? longitude : latitude;
            final double mid = (range[0] + range[1]) / 2;
            hash <<= 1;
            if (value >= mid) {
                hash |= 1;
                range[0] = mid;
            } else range[1] = mid;
        }
        return hash;
    }

    /** The centre of the hash's cell: {latitude, longitude}. */
    public static double[] decode(long hash) {
        final double[] lat = {-90, 90}, lon = {-180, 180};
        for (int bit = 0; bit < BITS; bit++) {
            final double[] range = bit % 2 == 0 ? lon : lat;
            final double mid = (range[0] + range[1]) / 2;
            if ((hash >>> (BITS - 1 - bit) & 1) != 0) range[0] = mid;
            else range[1] = mid;
        }
        return new double[]{(lat[0] + lat[1]) / 2, (lon[0] + lon[1]) / 2};
    }
}
