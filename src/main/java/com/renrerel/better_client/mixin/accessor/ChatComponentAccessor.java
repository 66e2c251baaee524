/*
 * Lets ChatHistoryManager read the chat's message list and deletion queue, and call the two
 * private methods that add a message.
 */
package com.renrerel.better_client.mixin.accessor;

import java.util.List;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

// Exposes the chat's messages and pending deletions, so that history can be kept and put back.
@Mixin(ChatComponent.class)
public interface ChatComponentAccessor {
    @Accessor("allMessages")
    List<GuiMessage> better_client$allMessages();

    /**
     * The returned list is the chat's own field, so adding to it queues a deletion in the chat
     * itself, as ChatHistoryManager does on join.
     */
    @Accessor("messageDeletionQueue")
    List<ChatComponent.DelayedMessageDeletion> better_client$messageDeletionQueue();

    @Invoker("addMessageToQueue")
    void better_client$addMessageToQueue(GuiMessage message);

    @Invoker("addMessageToDisplayQueue")
    void better_client$addMessageToDisplayQueue(GuiMessage message);
}
