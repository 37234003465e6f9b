package com.pririrex.libs.commons.utils;

/** The measures of one line of text in pixels. */
public class TextSize {

    /** The advance of the text. */
    public final float width;
    /** The glyph box: descent less ascent. */
    public final float height;
    /** The whole line: bottom less top plus leading. */
    public final float lineHeight;

    /**
     * The three measures are set once and never change.
     */
    public TextSize(float width, float height, float lineHeight) {
        this.width = width;
        this.height = height;
        this.lineHeight = lineHeight;
    }
}
