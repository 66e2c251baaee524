package com.renrerel.better_client.service;

import com.renrerel.better_client.utils.FormatUtils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The separation between messages restored from earlier sessions and messages
 * received afterwards.
 *
 * The stored edge is the restored span, newest-first. The anchor is the newest
 * restored message.
 */
public final class HistoryBoundary<T> {
    public static final char LEGACY_LINE_PREFIX = '\uE000';
    public static final String DEFAULT_TEMPLATE = "&8[&7Restored &f{disconnect_datetime}&8]";
    public static final String PREVIOUS_DEFAULT_TEMPLATE = "&8" + "\u0026m" + "-".repeat(50) + "\n"
            + " &6[&eRestored Chat History&6]\n"
            + " &7Session: &f{session_name} &8| &7Disconnected: &f{disconnect_time}\n"
            + "&8" + "\u0026m" + "-".repeat(50);
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ROOT);
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.ROOT);
    private static final DateTimeFormatter DATE_TIME_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss", Locale.ROOT);
    /**
     * One shared empty instance. none() casts it to any T because it holds no elements.
     */
    private static final HistoryBoundary<?> EMPTY = new HistoryBoundary<>(List.of(), null);

    private final List<T> spanNewestFirst;
    private final Instant disconnectTime;

    /**
     * Private: every instance comes from restore() or none(), so the span is never null and holds
     * no null entries.
     */
    private HistoryBoundary(List<T> spanNewestFirst, Instant disconnectTime) {
        this.spanNewestFirst = spanNewestFirst;
        this.disconnectTime = disconnectTime;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> HistoryBoundary<T> none() {
        return (HistoryBoundary<T>) EMPTY;
    }

    // Preserves the given order while removing null entries.
    public static <T> HistoryBoundary<T> restore(List<T> realMessagesNewestFirst, Instant disconnectTime) {
        // Null input, empty input and input made only of nulls all give the shared empty boundary.
        if (realMessagesNewestFirst == null || realMessagesNewestFirst.isEmpty()) {
            return none();
        }
        List<T> span = new ArrayList<>();
        for (T message : realMessagesNewestFirst) {
            if (message != null) {
                span.add(message);
            }
        }
        // disconnectTime may be null here. bannerLines() then returns no lines.
        return span.isEmpty() ? none() : new HistoryBoundary<>(List.copyOf(span), disconnectTime);
    }

    public List<T> span() {
        return spanNewestFirst;
    }

    public T anchor() {
        // Index 0 is the newest restored message.
        return spanNewestFirst.isEmpty() ? null : spanNewestFirst.get(0);
    }

    /**
     * Compares by reference (==), not equals().
     */
    public boolean contains(T message) {
        return containsReference(spanNewestFirst, message);
    }

    /**
     * Keeps only the span messages that are still present, compared by
     * identity; messages outside the span are ignored.
     */
    public HistoryBoundary<T> retainPresent(Iterable<T> present) {
        if (spanNewestFirst.isEmpty()) {
            return this;
        }
        Set<T> presentMessages = Collections.newSetFromMap(new IdentityHashMap<>());
        if (present != null) {
            for (T message : present) {
                if (message != null) {
                    presentMessages.add(message);
                }
            }
        }
        List<T> kept = new ArrayList<>();
        for (T message : spanNewestFirst) {
            // Identity, not equals(): equal-looking messages stay distinct.
            if (presentMessages.contains(message)) {
                kept.add(message);
            }
        }
        // Returns this unchanged when every span message is still present. A null 'present'
        // removes the whole span and yields none().
        if (kept.size() == spanNewestFirst.size()) {
            return this;
        }
        return kept.isEmpty() ? none() : new HistoryBoundary<>(List.copyOf(kept), disconnectTime);
    }

    /** Lines of the separator banner rendered below the anchor, in display order. */
    public List<String> bannerLines(String template, ZoneId zone) {
        // No banner without a span or without a disconnect time.
        return spanNewestFirst.isEmpty() || disconnectTime == null
                ? List.of()
                : formatBanner(template, disconnectTime, zone);
    }

    /**
     * Renders the banner template. '&' codes become section-sign formatting
     * codes; '{disconnect_time}' is local HH:mm:ss.
     */
    public static List<String> formatBanner(String template, Instant disconnectTime, ZoneId zone) {
        if (template == null || disconnectTime == null || zone == null) {
            return List.of();
        }
        // A literal '\n' in the template marks a line break.
        String normalized = template.replace("\\n", "\n").replace('&', '§');
        ZonedDateTime zoned = disconnectTime.atZone(zone);
        // The plain and "last_" placeholder names map to the same values, so templates using
        // either form render alike.
        String formatted = FormatUtils.format(normalized, Map.of(
                "disconnect_time", TIME_FORMATTER.format(zoned),
                "disconnect_date", DATE_FORMATTER.format(zoned),
                "disconnect_datetime", DATE_TIME_FORMATTER.format(zoned),
                "last_disconnect_time", TIME_FORMATTER.format(zoned),
                "last_disconnect_date", DATE_FORMATTER.format(zoned),
                "last_disconnect_datetime", DATE_TIME_FORMATTER.format(zoned)
        ));
        // Output that is empty or only whitespace produces no banner lines.
        if (formatted.isBlank()) {
            return List.of();
        }
        // split keeps intentionally blank rows.
        return List.copyOf(Arrays.asList(formatted.split("\n", -1)));
    }

    /** Replaces only the exact previous default; custom text is kept. */
    public static String migrateTemplate(String stored) {
        // Only an exact match is replaced. Any edited text, and null, is returned as stored.
        return PREVIOUS_DEFAULT_TEMPLATE.equals(stored) ? DEFAULT_TEMPLATE : stored;
    }

    /** A legacy line starts with the private-use sentinel. */
    public static boolean isLegacyLine(String plainText) {
        // Null or empty text is never a legacy line.
        return plainText != null && !plainText.isEmpty()
                && plainText.charAt(0) == LEGACY_LINE_PREFIX;
    }

    // Drops messages whose plain text starts with the legacy sentinel.
    public static <T> List<T> omitLegacyLines(List<T> messages,
                                              Function<T, String> plainText) {
        if (messages == null || messages.isEmpty()) {
            return List.of();
        }
        List<T> kept = new ArrayList<>();
        for (T message : messages) {
            // A null message or a null plainText function counts as non-legacy, so such entries
            // are kept, nulls included.
            String text = message == null || plainText == null ? null : plainText.apply(message);
            if (!isLegacyLine(text)) {
                kept.add(message);
            }
        }
        // An unmodifiable view over a freshly built list.
        return Collections.unmodifiableList(kept);
    }

    private static <T> boolean containsReference(List<T> messages, T target) {
        for (T message : messages) {
            if (message == target) {
                return true;
            }
        }
        return false;
    }
}
