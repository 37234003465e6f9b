package com.pririrex.libs.commons.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import bratania.android.res.Font;

/** Helpers for bitmaps. */
public final class Bitmaps {

    private Bitmaps() {
    }

    /**
     * Draws one line of text with the paint's size, colour and typeface into a bitmap just large enough
     * for it: the text's advance and the font's line height, plus the font's paddings on each side. The
     * font's offsets move the text inside the bitmap.
     */
    public static Bitmap drawText(String text, Font font, Paint paint) {
        final float textSize = paint.getTextSize();
        final Paint.FontMetrics metrics = paint.getFontMetrics();
        // Paddings and offsets are fractions of the text size: paddingX 0.1 at size 40 gives 4 px
        // on each side.
        final float paddingX = font.paddingX * textSize, paddingY = font.paddingY * textSize;
        final int width = (int) Math.ceil(paint.measureText(text) + paddingX * 2f);
        // Ascent is negative, so descent less ascent is the glyph height; ascent -37, descent 10
        // and padding 4 give 55.
        final int height = (int) Math.ceil(metrics.descent - metrics.ascent + paddingY * 2f);
        // At least 1 by 1, since empty text with no padding measures 0 and createBitmap rejects a
        // zero size.
        final Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        final Paint.Align align = paint.getTextAlign();
        // LEFT makes x the text's left edge; the caller's alignment is restored afterwards.
        paint.setTextAlign(Paint.Align.LEFT);
        new Canvas(result).drawText(text, paddingX + font.offsetX * textSize,
                paddingY - metrics.ascent + font.offsetY * textSize, paint);
        paint.setTextAlign(align);
        return result;
    }
}
