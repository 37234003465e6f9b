// Stand-in for Google Play's licensing library (LVL, not served by Maven Central): the server-managed policy.
package com.google.android.vending.licensing;

import android.content.Context;

/** The policy that keeps the server's responses, obfuscated. */
public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
