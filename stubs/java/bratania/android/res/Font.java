// Stand-in for bratania's res library (not served by any registry): a font that the app ships in its assets.
package bratania.android.res;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A font file in the app's assets with its display name, style, drawing offsets and paddings. Offsets and
 * paddings are fractions of the text size, so they scale with it.
 */
public class Font {

    public final String assetPath;
    public final String displayName;
    /** One of the {@link Typeface} styles. */
    public final int style;
    public final float offsetX, offsetY;
    public final float paddingX, paddingY;

    public Font(String assetPath, String displayName, int style, float offsetX, float offsetY, float paddingX, float paddingY) {
        this.assetPath = assetPath;
        this.displayName = displayName;
        this.style = style;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.paddingX = paddingX;
        this.paddingY = paddingY;
    }

    public Typeface getTypeface(Context context) {
        return Typeface.create(Typeface.createFromAsset(context.getAssets(), assetPath), style);
    }

    public int toTypefaceStyle() {
        return style;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Font)) return false;
        final Font font = (Font) o;
        return assetPath.equals(font.assetPath) && style == font.style;
    }

    @Override
    public int hashCode() {
        return assetPath.hashCode() * 31 + style;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
