/*
 * Holds one permission name as a string constant, nested in a class named permission.
 */
package com.pririrex.dashboard;

public final class Manifest {
    public static final class permission {
        /**
         * As a compile-time constant, its value is copied into any class that references it.
         */
        public static final String GI3_E97F0800__FE8AC018_D1FA_4683_98C9_02D777CD118B__INTERNAL_BROADCAST="com.example.lines.GI3_E97F0800__FE8AC018_D1FA_4683_98C9_02D777CD118B__INTERNAL_BROADCAST";
    }
}
