// Stand-in for the game's styled character sequence, as laid out for drawing.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    boolean accept(FormattedCharSink sink);

    // The characters alone, so that a run can read what was drawn.
    default String plain() {
        StringBuilder builder = new StringBuilder();
        accept((index, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        return builder.toString();
    }
}
