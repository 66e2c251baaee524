/*
 * Holds a snapshot of the chat, taken by onLeave, in static fields until onJoin writes it back.
 * onJoin then clears the snapshot, so each leave is restored at most once. The chat is reached
 * through ChatComponentAccessor, and pending deletions are carried over as plain
 * signature-and-time pairs. HistoryBoundary records which messages were restored and when the
 * player left.
 */
package com.renrerel.better_client.service;

import com.renrerel.better_client.mixin.accessor.ChatComponentAccessor;
import com.renrerel.better_client.mixin.accessor.DelayedMessageDeletionAccessor;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.MessageSignature;

/**
 * Keeps the chat across leaving a world or server and joining the next one, in the same run of
 * the game, and the boundary between the restored messages and the new ones.
 */
public final class ChatHistoryManager {
    /**
     * Only the two values needed to rebuild a queued deletion through
     * DelayedMessageDeletionAccessor on join.
     */
    private record PendingDeletion(MessageSignature signature, int deletableAfter) {}

    private static List<GuiMessage> savedNewestFirst = List.of();
    private static List<PendingDeletion> savedDeletions = List.of();
    /**
     * Null means there is nothing to restore; onLeave sets it and onJoin clears it.
     */
    private static Instant leftAt;
    private static HistoryBoundary<GuiMessage> boundary = HistoryBoundary.none();

    private ChatHistoryManager() {}

    // Before the game clears the chat on leaving.
    public static void onLeave(ChatComponent chat) {
        ChatComponentAccessor access = (ChatComponentAccessor) chat;
        // A copy, because the chat's own list is about to be emptied; its newest-first order is
        // kept.
        savedNewestFirst = List.copyOf(access.better_client$allMessages());
        List<PendingDeletion> deletions = new ArrayList<>();
        for (ChatComponent.DelayedMessageDeletion deletion : access.better_client$messageDeletionQueue()) {
            DelayedMessageDeletionAccessor fields = (DelayedMessageDeletionAccessor) (Object) deletion;
            deletions.add(new PendingDeletion(fields.better_client$getSignature(), fields.better_client$getDeletableAfter()));
        }
        savedDeletions = deletions;
        leftAt = Instant.now();
    }

    // Puts the kept messages back, oldest first so that the newest ends on top.
    public static void onJoin(ChatComponent chat) {
        // A join with no leave before it in this run, or a second join after a restore, leaves the
        // chat as it is.
        if (leftAt == null) {
            return;
        }
        ChatComponentAccessor access = (ChatComponentAccessor) chat;
        List<GuiMessage> restored = HistoryBoundary.omitLegacyLines(savedNewestFirst,
                message -> message.content().getString());
        // Walking from the end adds the oldest first: a saved list [C, B, A] with C newest is
        // added as A, B, C, which leaves C newest again.
        for (int index = restored.size() - 1; index >= 0; index--) {
            access.better_client$addMessageToQueue(restored.get(index));
            access.better_client$addMessageToDisplayQueue(restored.get(index));
        }
        for (PendingDeletion deletion : savedDeletions) {
            access.better_client$messageDeletionQueue().add(
                    DelayedMessageDeletionAccessor.better_client$create(deletion.signature(), deletion.deletableAfter()));
        }
        // The boundary covers only the messages actually put back, after the legacy filter.
        boundary = HistoryBoundary.restore(restored, leftAt);
        savedNewestFirst = List.of();
        savedDeletions = List.of();
        leftAt = null;
    }

    /**
     * Narrows the boundary to messages still in the given list and stores the result, so later
     * calls start from the narrowed boundary.
     */
    public static HistoryBoundary<GuiMessage> syncHistoryBoundary(List<GuiMessage> allMessages) {
        boundary = boundary.retainPresent(allMessages);
        return boundary;
    }
}
