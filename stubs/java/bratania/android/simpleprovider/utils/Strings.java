// Stand-in for bratania's simpleprovider library (not served by any registry): SQL text helper.
package bratania.android.simpleprovider.utils;

/** String helpers. */
public final class Strings {

    private Strings() {
    }

    /** Joins the parts' string values with single spaces, e.g. {@code join("a", '<', 5)} is {@code "a < 5"}. */
    public static String join(Object... parts) {
        final StringBuilder result = new StringBuilder();
        for (Object part : parts) {
            if (result.length() > 0) result.append(' ');
            result.append(part);
        }
        return result.toString();
    }
}
