package com.pririrex.piptec.core.icon;

/**
 * Whether the next tap on an icon returns it to the app that asked for one.
 */
public final class ClickBoolean {

    /**
     * volatile, so a value set on one thread is seen by reads on other threads.
     */
    private static volatile boolean sValue;

    private ClickBoolean() {
    }

    public static boolean getValue() {
        return sValue;
    }

    public static void setValue(boolean value) {
        sValue = value;
    }
}
