// Stand-in for the game's font: every character 6 pixels wide, lines 9 high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.plain());
    }

    public String plainSubstrByWidth(String text, int width) {
        return text.substring(0, text.offsetByCodePoints(0, Math.min(text.codePointCount(0, text.length()), width / ADVANCE)));
    }

    public FormattedText substrByWidth(FormattedText text, int width) {
        return Component.literal(plainSubstrByWidth(text.getString(), width));
    }

    // Wraps the styled characters into rows no wider than width.
    public List<FormattedCharSequence> split(FormattedText text, int width) {
        List<Style> styles = new ArrayList<>();
        List<Integer> codePoints = new ArrayList<>();
        text.visualOrder().accept((index, style, codePoint) -> {
            styles.add(style);
            codePoints.add(codePoint);
            return true;
        });
        List<FormattedCharSequence> rows = new ArrayList<>();
        int perRow = Math.max(1, width / ADVANCE);
        // Rows break every perRow characters, even inside a word, where the game's font measures
        // each glyph and breaks lines at spaces where it can.
        for (int start = 0; start < codePoints.size() || start == 0; start += perRow) {
            int from = start;
            int to = Math.min(codePoints.size(), start + perRow);
            rows.add(sink -> {
                for (int index = from; index < to; index++) {
                    if (!sink.accept(index - from, styles.get(index), codePoints.get(index))) {
                        return false;
                    }
                }
                return true;
            });
        }
        return rows;
    }
}
