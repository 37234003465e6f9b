// Stand-in for the outside bratania "underdogs" annotation library (not served by any registry).
package bratania.android.underdogs;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Documents the lowest Android API level a class is meant for. */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Api {
    int level();
}
