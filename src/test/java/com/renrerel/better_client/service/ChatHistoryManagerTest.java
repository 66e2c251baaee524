/*
 * Checks that chat survives leaving and rejoining a world: the test game's disconnect clears the
 * chat, yet after joining again the earlier lines return above a banner naming when the player
 * left, with new chat below it. Each test starts from three lines, the third signed, and reads
 * what the chat actually draws.
 */
package com.renrerel.better_client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrerel.better_client.BetterClient;
import com.renrerel.better_client.GameTestSupport;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.util.FormattedCharSequence;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatHistoryManagerTest {
    @TempDir
    Path gameDirectory;
    private Minecraft minecraft;
    private ChatComponent chat;

    @BeforeEach
    void chatBeforeLeaving() {
        minecraft = GameTestSupport.join(gameDirectory);
        chat = minecraft.gui.getChat();
        chat.addMessage(Component.literal("one"), null);
        chat.addMessage(Component.literal("two"), null);
        chat.addMessage(Component.literal("three"), new MessageSignature(3));
    }

    private void leaveAndJoin() {
        // "new" is the first line of the rejoined session, so every line above it was restored.
        minecraft.disconnect();
        minecraft.joinWorld();
        chat.addMessage(Component.literal("new"), null);
    }

    // The chat's rows from the top of the screen down.
    private List<String> shownRows() {
        // Rows are keyed by their y, so the TreeMap lists them top down; fill does nothing since
        // only text is compared.
        Map<Integer, String> rows = new TreeMap<>();
        chat.render(new ChatComponent.ChatGraphicsAccess() {
            @Override
            public void fill(int x1, int y1, int x2, int y2, int color) {
            }

            @Override
            public void handleMessage(int y, float opacity, FormattedCharSequence message) {
                rows.put(y, message.plain());
            }
        }, minecraft.guiHeight, minecraft.gui.getGuiTicks(), ChatComponent.DisplayMode.FOREGROUND);
        return List.copyOf(rows.values());
    }

    @Test
    void restoredMessagesComeBackWithTheBannerUnderTheNewest() {
        leaveAndJoin();

        List<String> rows = shownRows();
        assertEquals(5, rows.size());
        assertEquals(List.of("one", "two", "three"), rows.subList(0, 3));
        // The banner sits between the newest restored line and "new", and its time runs to whole
        // seconds.
        assertTrue(rows.get(3).matches("\\[Restored \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d]"), rows.get(3));
        assertEquals("new", rows.get(4));
    }

    @Test
    void aTwoLineTemplateGivesTwoBannerRows() {
        // This Java literal holds a backslash and an n, not a newline, and the banner splits on
        // that escape.
        BetterClient.config.chatHistorySeparatorTemplate = "first\\nsecond";
        leaveAndJoin();

        assertEquals(List.of("one", "two", "three", "first", "second", "new"), shownRows());
    }

    @Test
    void theBannerGoesWhenTheNewestRestoredMessageScrollsOff() {
        leaveAndJoin();
        // A page of later lines scrolls every restored line off, and the banner leaves with them.
        for (int index = 0; index < chat.getLinesPerPage(); index++) {
            chat.addMessage(Component.literal("later " + index), null);
        }

        assertTrue(shownRows().stream().noneMatch(row -> row.startsWith("[Restored")));
    }

    @Test
    void aDeletionPendingWhenLeavingHappensAfterJoining() {
        // Deleted before leaving, "three" comes back at first and goes only once the new session
        // ticks, leaving one, two, the banner and new.
        chat.deleteMessage(new MessageSignature(3));
        leaveAndJoin();
        assertEquals("three", shownRows().get(2));

        for (int tick = 0; tick < 60; tick++) {
            minecraft.tick();
        }

        List<String> rows = shownRows();
        assertEquals(List.of("one", "two"), rows.subList(0, 2));
        assertTrue(rows.get(2).startsWith("[Restored"));
        assertEquals(4, rows.size());
    }
}
