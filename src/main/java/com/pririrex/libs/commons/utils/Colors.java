package com.pririrex.libs.commons.utils;

import android.graphics.Color;

/** Helpers for colours. */
public final class Colors {

    private Colors() {
    }

    /** The colour with its alpha replaced by {@code alpha} (0-255). */
    public static int newColorWithAlpha(int color, int alpha) {
        // RGB is kept: alpha 128 on opaque red 0xFFFF0000 gives 0x80FF0000.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
