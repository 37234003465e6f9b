/*
 * Callback that receives one int value from a settings control.
 */
package app.veltazo.settings;

public interface IntValueListener {
    void accept(int value);
}
