// Stand-in for bratania's res library (not served by any registry): theme attribute lookups.
package bratania.android.res;

import android.content.Context;
import android.content.res.TypedArray;

/** Resource helpers. */
public final class Ru {

    private Ru() {
    }

    /** The colour that the context's theme gives {@code attr}, or {@code defaultValue} if it gives none. */
    public static int getAttrColor(Context context, int attr, int defaultValue) {
        final TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defaultValue);
        } finally {
            a.recycle();
        }
    }
}
