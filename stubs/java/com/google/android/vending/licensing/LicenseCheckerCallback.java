// Stand-in for Google Play's licensing library (LVL, not served by Maven Central): the result of a licence check.
package com.google.android.vending.licensing;

/** Told the result of a licence check. */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
