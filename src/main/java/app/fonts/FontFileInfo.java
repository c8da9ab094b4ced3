package app.fonts;

import java.util.Set;

/**
 * Names read from a font file's name table: the full font name and the PostScript names (such as
 * "Roboto-Bold"), in the order the file lists them.
 */
public class FontFileInfo {
    private final String fontName;
    private final Set<String> names;

    public FontFileInfo(String fontName, Set<String> names) {
        this.fontName = fontName;
        this.names = names;
    }

    public String getFontName() {
        return fontName;
    }

    public Set<String> getNames() {
        return names;
    }
}
