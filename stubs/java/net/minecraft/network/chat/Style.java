// Stand-in for the game's text style: a colour and the legacy formats.
package net.minecraft.network.chat;

public record Style(Integer color, boolean bold, boolean italic, boolean underlined, boolean strikethrough,
                    boolean obfuscated) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false);
}
