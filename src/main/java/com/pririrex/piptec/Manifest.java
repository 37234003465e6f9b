/*
 * Holds permission name constants; the broadcast permission name is prefixed with the build's
 * application ID, so each edition gets its own permission string.
 */
package com.pririrex.piptec;

/**
 * Wrapper class for AndroidManifest.xml
 * <p>
 */
public final class Manifest {

    public static final class permission {

        public static final String
/*
         *
         * Declare the permissions.
         */
                GI3_E97F0800__FE8AC018_D1FA_4683_98C9_02D777CD118B__INTERNAL_BROADCAST = BuildConfig.APPLICATION_ID+".GI3_E97F0800__FE8AC018_D1FA_4683_98C9_02D777CD118B__INTERNAL_BROADCAST",

        f81c2f81_ff18_44b5_9335_d77c5207d098 = ""
                 ;
    }
}
