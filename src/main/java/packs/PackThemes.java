package packs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

import app.R;

/**
 * The pack's clock themes from resources: R.array.nw_clock2_pack_themes (or its alternate set) lists
 * theme arrays of text colour, background colour, font names, background artwork and artwork labels.
 */
public final class PackThemes {
    private PackThemes() {
    }

    public static PackTheme[] load(Context context, boolean alternate) {
        Resources res = context.getResources();
        // Each item of this list is itself an array resource that holds one theme's fields.
        TypedArray list = res.obtainTypedArray(alternate ? R.array.nw_clock2_pack_themes_alternate : R.array.nw_clock2_pack_themes);
        PackTheme[] themes = new PackTheme[list.length()];
        for (int i = 0; i < themes.length; i++) {
            // An unresolved item gives 0, and obtainTypedArray(0) throws, so every item must name
            // an array.
            TypedArray entry = res.obtainTypedArray(list.getResourceId(i, 0));
            // Entry indexes: 0 text colour, 1 background colour, 2 font names, 3 artwork
            // drawables, 4 artwork labels.
            String[] names = res.getStringArray(entry.getResourceId(2, 0));
            PackTheme.Font[] fonts = new PackTheme.Font[names.length];
            for (int f = 0; f < names.length; f++) fonts[f] = new PackTheme.Font(names[f]);
            // When an index has no colour, the text is white and the background is 0x99000000.
            themes[i] = new PackTheme(new PackTheme.Style(entry.getColor(0, Color.WHITE)), entry.getColor(1, 0x99000000),
                    fonts, resourceIds(res, entry.getResourceId(3, 0)), resourceIds(res, entry.getResourceId(4, 0)));
            // Values are copied out before recycle(), which makes the TypedArray unusable.
            entry.recycle();
        }
        list.recycle();
        return themes;
    }

    /**
     * An item that is not a resource becomes 0 in the result.
     */
    private static int[] resourceIds(Resources res, int arrayId) {
        TypedArray array = res.obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) ids[i] = array.getResourceId(i, 0);
        array.recycle();
        return ids;
    }
}
