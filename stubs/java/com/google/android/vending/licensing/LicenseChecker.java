// Stand-in for Google Play's licensing library (LVL, not served by Maven Central): no licence server here, so it always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

/** Checks the app's licence; with no licence server to ask, every check is refused as not licensed. */
public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        // Always refuses, where LVL asks Google Play's licensing service.
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
