// Stand-in for bratania's fad7 library (not served by any registry): who receives a Fad7 dialog's results.
package bratania.android.fad7;

import android.os.Messenger;

/** Hands a dialog the messenger its button results go to. */
public interface MessengerProvider<T> {
    Messenger getMessenger(T dialog);
}
