package com.pririrex.piptec;

/**
 * Build constants.
 */
public final class BuildConfig {

    /** The application id: the package that the manifest declares. */
    public static final String APPLICATION_ID = "com.pririrex.dashboard";

    private BuildConfig() {
    }
}
