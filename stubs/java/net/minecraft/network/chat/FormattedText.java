// Stand-in for the game's formatted text: plain text, and its characters with their styles.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface FormattedText {
    String getString();

    FormattedCharSequence visualOrder();
}
