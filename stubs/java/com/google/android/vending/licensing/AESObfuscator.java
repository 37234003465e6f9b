// Stand-in for Google Play's licensing library (LVL, not served by Maven Central): obfuscates stored responses.
package com.google.android.vending.licensing;

/** Obfuscates the stored licence responses with a key from the salt, package and device. */
public class AESObfuscator {

    /**
     * The arguments are unused, while LVL derives an AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
