/*
 * Exercises HistoryBoundary, which tracks the restored messages that sit above the banner and when
 * the player left: restore builds it from messages newest first, retainPresent narrows it as
 * messages vanish, and bannerLines and formatBanner turn a template into rows.
 */
package com.renrerel.better_client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class HistoryBoundaryTest {
    private static final Instant LEFT = Instant.parse("2026-03-04T05:06:07Z");

    @Test
    void restoreDropsNullsAndGivesNoneForNothing() {
        // The first message left after dropping nulls, the newest, is the anchor; nothing left, or
        // a null list, gives the shared none().
        HistoryBoundary<String> boundary = HistoryBoundary.restore(Arrays.asList("new", null, "old"), LEFT);

        assertEquals(List.of("new", "old"), boundary.span());
        assertEquals("new", boundary.anchor());
        assertSame(HistoryBoundary.none(), HistoryBoundary.restore(Arrays.asList(null, null), LEFT));
        assertSame(HistoryBoundary.none(), HistoryBoundary.restore(null, LEFT));
        assertNull(HistoryBoundary.<String>none().anchor());
    }

    @Test
    void retainPresentKeepsTheSpanMessagesStillThereByIdentity() {
        // Equal but distinct strings show presence is by identity: both objects present returns
        // the same boundary, and an equal new string does not keep the newest, so older becomes
        // the anchor.
        String newest = new String("same");
        String older = new String("same");
        HistoryBoundary<String> boundary = HistoryBoundary.restore(List.of(newest, older), LEFT);

        assertSame(boundary, boundary.retainPresent(List.of(older, newest, "other")));
        HistoryBoundary<String> kept = boundary.retainPresent(List.of(new String("same"), older));
        assertSame(older, kept.anchor());
        assertTrue(kept.contains(older));
        assertEquals(List.of("§8[§7Restored §f2026/03/04 05:06:07§8]"),
                kept.bannerLines(HistoryBoundary.DEFAULT_TEMPLATE, ZoneOffset.UTC));
        assertSame(HistoryBoundary.none(), boundary.retainPresent(null));
    }

    @Test
    void bannerFillsEveryPlaceholderAndKeepsBlankRows() {
        // The +2 offset turns 05:06:07Z into 07:06:07, each \n escape starts a row, the empty
        // middle row stays, &a becomes a § code and {unknown} is kept.
        List<String> lines = HistoryBoundary.formatBanner(
                "{disconnect_time}|{last_disconnect_date}\\n\\n&a{disconnect_datetime} {unknown}", LEFT, ZoneOffset.ofHours(2));

        assertEquals(List.of("07:06:07|2026/03/04", "", "§a2026/03/04 07:06:07 {unknown}"), lines);
        // A blank template, or a boundary restored with no time, yields no rows.
        assertEquals(List.of(), HistoryBoundary.formatBanner("  ", LEFT, ZoneOffset.UTC));
        assertEquals(List.of(), HistoryBoundary.restore(List.of("m"), null).bannerLines("x", ZoneOffset.UTC));
    }

    @Test
    void legacyLinesAreLeftOutOfTheRestoredMessages() {
        // Only the prefixed line is left out; blank and null messages stay.
        List<String> messages = new ArrayList<>(Arrays.asList("kept", HistoryBoundary.LEGACY_LINE_PREFIX + "old banner", "", null));

        assertEquals(Arrays.asList("kept", "", null), HistoryBoundary.omitLegacyLines(messages, message -> message));
    }

    @Test
    void onlyTheExactPreviousDefaultTemplateIsMigrated() {
        assertEquals(HistoryBoundary.DEFAULT_TEMPLATE, HistoryBoundary.migrateTemplate(HistoryBoundary.PREVIOUS_DEFAULT_TEMPLATE));
        assertEquals("custom {disconnect_time}", HistoryBoundary.migrateTemplate("custom {disconnect_time}"));
        assertNull(HistoryBoundary.migrateTemplate(null));
    }
}
