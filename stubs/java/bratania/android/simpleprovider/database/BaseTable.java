// Stand-in for bratania's simpleprovider library (not served by any registry): base of the table interfaces.
package bratania.android.simpleprovider.database;

import android.provider.BaseColumns;

/** Every table has the integer primary key {@code _id}. */
public interface BaseTable extends BaseColumns {
}
