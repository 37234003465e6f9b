// Stand-in for Google Play's licensing library (LVL, not served by Maven Central): licence responses.
package com.google.android.vending.licensing;

/** Decides access from the licence server's responses. */
public interface Policy {
    /** The server says the user holds no licence. */
    int NOT_LICENSED = 0x0231;
}
