// Stand-in for a chat message as the chat keeps it, and its wrapped rows.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.util.FormattedCharSequence;

public record GuiMessage(int addedTime, Component content, MessageSignature signature) {
    public record Line(GuiMessage parent, FormattedCharSequence content, boolean endOfEntry) {
        public int addedTime() {
            return parent.addedTime();
        }
    }
}
