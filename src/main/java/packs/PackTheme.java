package packs;

/** One clock theme of the icon pack, as read from resources by {@link PackThemes}. */
public final class PackTheme {
    public final Style style;
    /**
     * An ARGB colour. PackThemes uses 0x99000000 when the entry has none.
     */
    public final int backgroundColor;
    public final Font[] fonts;
    /** Background artwork drawables and the string resources that label them. */
    public final int[] backgrounds, backgroundLabels;

    /**
     * The arrays are stored as passed and not copied.
     */
    public PackTheme(Style style, int backgroundColor, Font[] fonts, int[] backgrounds, int[] backgroundLabels) {
        this.style = style;
        this.backgroundColor = backgroundColor;
        this.fonts = fonts;
        this.backgrounds = backgrounds;
        this.backgroundLabels = backgroundLabels;
    }

    public static final class Style {
        public final int textColor;

        public Style(int textColor) {
            this.textColor = textColor;
        }
    }

    public static final class Font {
        public final String displayName;

        public Font(String displayName) {
            this.displayName = displayName;
        }
    }
}
