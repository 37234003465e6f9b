// Stand-in for bratania's simpleprovider library (not served by any registry): marks a column constant.
package bratania.android.simpleprovider.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a String constant of a table interface as a column; the constant's value is the column's name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    Type type();

    /** SQLite column types. */
    enum Type { INTEGER, REAL, TEXT, BLOB }
}
