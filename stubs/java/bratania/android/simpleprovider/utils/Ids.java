// Stand-in for bratania's simpleprovider library (not served by any registry): unique id helper.
package bratania.android.simpleprovider.utils;

import java.util.concurrent.atomic.AtomicInteger;

/** Id helpers. */
public final class Ids {

    private static final AtomicInteger NEXT_UID = new AtomicInteger(1);

    private Ids() {
    }

    /** Returns a positive id not returned before in this process. */
    public static int newUid() {
        return NEXT_UID.getAndIncrement();
    }
}
