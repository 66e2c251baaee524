// Stand-in for the game's reader of section-sign codes: colours 0-f, formats k-o, reset r.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public final class StringDecomposer {
    private static final String COLOR_CODES = "0123456789abcdef";
    private static final int[] COLORS = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    private StringDecomposer() {}

    public static boolean iterateFormatted(String text, Style base, FormattedCharSink sink) {
        Style style = base;
        for (int index = 0; index < text.length(); index++) {
            char current = text.charAt(index);
            // A lone section sign at the end is passed on as a character here, whereas the game
            // stops the walk there.
            if (current == '\u00a7' && index + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++index));
                int color = COLOR_CODES.indexOf(code);
                Style s = style;
                // A colour resets the formats; r goes back to the base style.
                style = color >= 0 ? new Style(COLORS[color], false, false, false, false, false)
                        : switch (code) {
                            case 'k' -> new Style(s.color(), s.bold(), s.italic(), s.underlined(), s.strikethrough(), true);
                            case 'l' -> new Style(s.color(), true, s.italic(), s.underlined(), s.strikethrough(), s.obfuscated());
                            case 'm' -> new Style(s.color(), s.bold(), s.italic(), s.underlined(), true, s.obfuscated());
                            case 'n' -> new Style(s.color(), s.bold(), s.italic(), true, s.strikethrough(), s.obfuscated());
                            case 'o' -> new Style(s.color(), s.bold(), true, s.underlined(), s.strikethrough(), s.obfuscated());
                            case 'r' -> base;
                            default -> s;
                        };
                continue;
            }
            int codePoint = text.codePointAt(index);
            if (!sink.accept(index, style, codePoint)) {
                return false;
            }
            index += Character.charCount(codePoint) - 1;
        }
        return true;
    }
}
