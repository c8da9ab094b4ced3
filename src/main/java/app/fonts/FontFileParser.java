/*
 * Opens a font file, finds the 'name' table through the table directory, and collects the first
 * full font name and every PostScript name into a FontFileInfo. It seeks to fixed offsets of the
 * sfnt layout. It throws IOException when the table, or either kind of name, is absent.
 */
package app.fonts;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads the 'name' table of a TrueType/OpenType file: name id 4 is the full font name, name id 6
 * the PostScript name. Windows records are UTF-16BE, Macintosh records single-byte.
 */
public class FontFileParser {
    private static final int FULL_NAME = 4;
    private static final int POSTSCRIPT_NAME = 6;

    public static FontFileInfo parse(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // numTables follows the 4-byte version. Table records start at byte 12 and take 16
            // bytes each (tag, checksum, offset, length), so record 3 starts at byte 60.
            file.seek(4);
            int numTables = file.readUnsignedShort();
            long nameOffset = -1;
            for (int i = 0; i < numTables; i++) {
                file.seek(12 + i * 16L);
                byte[] tag = new byte[4];
                file.readFully(tag);
                file.readInt(); // checksum
                // The mask keeps the 32-bit offset unsigned inside a long.
                long offset = file.readInt() & 0xFFFFFFFFL;
                if ("name".equals(new String(tag, Charset.forName("US-ASCII")))) {
                    nameOffset = offset;
                    break;
                }
            }
            if (nameOffset < 0) {
                throw new IOException("No name table in " + path);
            }
            // Skips the 2-byte format field. Name records start at +6 and take 12 bytes each, so
            // record 2 sits at nameOffset+30; its string lives at nameOffset + stringOffset + its
            // own offset.
            file.seek(nameOffset + 2);
            int count = file.readUnsignedShort();
            int stringOffset = file.readUnsignedShort();
            String fontName = null;
            Set<String> names = new LinkedHashSet<>();
            for (int i = 0; i < count; i++) {
                file.seek(nameOffset + 6 + i * 12L);
                int platformId = file.readUnsignedShort();
                file.readUnsignedShort(); // encoding id
                file.readUnsignedShort(); // language id
                int nameId = file.readUnsignedShort();
                int length = file.readUnsignedShort();
                int offset = file.readUnsignedShort();
                if (nameId != FULL_NAME && nameId != POSTSCRIPT_NAME) {
                    continue;
                }
                byte[] bytes = new byte[length];
                file.seek(nameOffset + stringOffset + offset);
                file.readFully(bytes);
                // Platform 1 is decoded as ISO-8859-1, and every other platform as UTF-16BE.
                String value = new String(bytes, Charset.forName(platformId == 1 ? "ISO-8859-1" : "UTF-16BE"));
                if (nameId == FULL_NAME) {
                    if (fontName == null) {
                        fontName = value;
                    }
                } else {
                    // The LinkedHashSet drops repeats, such as one PostScript name listed under
                    // two platforms, and keeps first-seen order. For the full name, only the first
                    // record counts.
                    names.add(value);
                }
            }
            if (fontName == null || names.isEmpty()) {
                throw new IOException("No font names in " + path);
            }
            return new FontFileInfo(fontName, names);
        }
    }
}
