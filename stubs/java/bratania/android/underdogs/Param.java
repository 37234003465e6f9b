// Stand-in for the outside bratania "underdogs" annotation library (not served by any registry).
package bratania.android.underdogs;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Documents an intent extra or parameter: its direction, whether it is required and its types. */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Param {
    enum Type { INPUT, OUTPUT }

    Type type();

    boolean required() default false;

    Class<?>[] dataTypes() default {};
}
