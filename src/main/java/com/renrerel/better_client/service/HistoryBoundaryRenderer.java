/*
 * Lays out and draws the restored-history banner inside the chat. `layout` syncs the boundary,
 * finds the anchor message's lowest trimmed line and checks that it is on the current page, then
 * wraps the banner text into rows. `shiftFor` then pushes the anchor and every older line up by
 * that row count, which opens a gap that `draw` fills with the banner just below the anchor. Each
 * frame has to build a `Layout` first and pass the same one to `shiftFor` and `draw`.
 */
package com.renrerel.better_client.service;

import com.renrerel.better_client.BetterClient;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.ComponentRenderUtils;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.StringDecomposer;

public final class HistoryBoundaryRenderer {
    /**
     * Shift 0 and index -1 make `shiftFor` return 0 and `draw` return early, so chat renders as if
     * there were no banner.
     */
    public static final Layout NONE = new Layout(0, -1, List.of(), null);

    private HistoryBoundaryRenderer() {
    }

    public static Layout layout(Minecraft minecraft, List<GuiMessage> allMessages,
                                List<GuiMessage.Line> trimmedMessages, int chatScrollbarPos,
                                int linesPerPage, int chatWidth, double chatScale) {
        HistoryBoundary<GuiMessage> boundary = ChatHistoryManager.syncHistoryBoundary(allMessages);
        GuiMessage anchor = boundary.anchor();
        if (anchor == null || trimmedMessages == null || trimmedMessages.isEmpty() || linesPerPage <= 0) {
            return NONE;
        }

        // Trimmed lines are newest-first, so the first match is the anchor's bottom wrapped line,
        // and all of its lines sit at that index or higher.
        int anchorTrimmedIndex = -1;
        for (int i = 0; i < trimmedMessages.size(); i++) {
            GuiMessage.Line line = trimmedMessages.get(i);
            if (line != null && line.parent() == anchor) {
                anchorTrimmedIndex = i;
                break;
            }
        }
        if (anchorTrimmedIndex < 0) {
            return NONE;
        }
        // Only a banner whose anchor is on screen is laid out. For example, with 30 lines, scroll
        // 25 and 10 lines per page, `visible` is 5, so the anchor index must fall in 25..29.
        int visible = Math.min(trimmedMessages.size() - chatScrollbarPos, linesPerPage);
        if (visible <= 0 || anchorTrimmedIndex < chatScrollbarPos || anchorTrimmedIndex >= chatScrollbarPos + visible) {
            return NONE;
        }

        List<String> bannerLines = boundary.bannerLines(BetterClient.config.chatHistorySeparatorTemplate,
                ZoneId.systemDefault());
        if (bannerLines.isEmpty()) {
            return NONE;
        }

        // Rows are drawn in scaled space, so the wrap width is the chat width divided by the
        // scale. A scale of zero or less falls back to the raw width.
        int wrapWidth = chatScale > 0.0 ? Mth.floor(chatWidth / chatScale) : Math.max(1, chatWidth);
        List<FormattedCharSequence> rows = new ArrayList<>();
        for (String bannerLine : bannerLines) {
            Component component = legacyLine(bannerLine);
            rows.addAll(ComponentRenderUtils.wrapComponents(component, Math.max(1, wrapWidth), minecraft.font));
        }
        if (rows.isEmpty()) {
            return NONE;
        }
        // Shift equals the number of wrapped rows, so each banner row takes one chat line.
        return new Layout(rows.size(), anchorTrimmedIndex, List.copyOf(rows), anchor);
    }

    public static int shiftFor(int lineIndex, int chatScrollbarPos, Layout layout) {
        if (layout.shift() <= 0 || layout.anchorTrimmedIndex() < 0) {
            return 0;
        }
        int messageIndex = lineIndex + chatScrollbarPos;
        return messageIndex >= layout.anchorTrimmedIndex() ? layout.shift() : 0;
    }

    // Works in the chat's already-scaled y coordinate space.
    public static void draw(ChatComponent.ChatGraphicsAccess graphics, ChatComponent.DisplayMode displayMode,
                            int screenHeight, int ticks, int bottomOffset, int lineHeight, double chatScale,
                            int chatWidth, int chatScrollbarPos, int linesPerPage, Layout layout) {
        // Graphics access of the clickable-text-only kind gets no banner drawing.
        if (graphics.getClass().getName().endsWith("ClickableTextOnlyGraphicsAccess")
                || layout.shift() <= 0 || layout.anchor() == null) {
            return;
        }
        float alpha = anchorAlpha(displayMode.foreground, ticks, layout.anchor().addedTime());
        if (alpha <= 0.00001f) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        float scale = (float) chatScale;
        if (scale == 0.0f) {
            return;
        }
        int chatBottom = Mth.floor((screenHeight - 40 - bottomOffset) / scale);
        int backgroundWidth = Mth.ceil(chatWidth / scale);
        float textOpacity = minecraft.options.chatOpacity().get().floatValue() * 0.9F + 0.1F;
        float backgroundOpacity = minecraft.options.textBackgroundOpacity().get().floatValue();
        double chatLineSpacing = minecraft.options.chatLineSpacing().get();
        // Spacing 0 gives 8 and spacing 1 gives 16 - 4 = 12, measured from the entry bottom up to
        // the text baseline.
        int entryBottomToMessageY = (int) Math.round(8.0 * (chatLineSpacing + 1.0) - 4.0 * chatLineSpacing);

        int anchorVisual = layout.anchorTrimmedIndex() - chatScrollbarPos;
        List<FormattedCharSequence> rows = layout.rows();
        for (int row = 0; row < rows.size(); row++) {
            // Row 0 gets the highest visual index, so the banner reads top-down. The last row
            // lands at the anchor's original slot, just under the shifted anchor. Rows off the
            // page are skipped.
            int visualIndex = anchorVisual + layout.shift() - 1 - row;
            if (visualIndex < 0 || visualIndex >= linesPerPage) {
                continue;
            }
            int entryBottom = chatBottom - visualIndex * lineHeight;
            int entryTop = entryBottom - lineHeight;
            graphics.fill(-4, entryTop, backgroundWidth + 4 + 4, entryBottom,
                    ARGB.black(alpha * backgroundOpacity));
            graphics.handleMessage(entryBottom - entryBottomToMessageY, alpha * textOpacity, rows.get(row));
        }
    }

    private static float anchorAlpha(boolean foreground, int ticks, int addedTime) {
        if (foreground) {
            return 1.0f;
        }
        // Ticks since the anchor arrived, over 200. At 190 ticks fade is 0.05, times 10 gives 0.5,
        // squared gives 0.25. At 180 ticks or fewer it is fully opaque, and at 200 or more it is
        // invisible.
        double fade = 1.0 - (ticks - addedTime) / 200.0;
        // Timed fade: scale by 10, clamp, then square.
        fade *= 10.0;
        fade = Mth.clamp(fade, 0.0, 1.0);
        fade *= fade;
        return (float) fade;
    }

    private static Component legacyLine(String line) {
        if (line == null || line.isEmpty()) {
            return Component.empty();
        }
        MutableComponent component = Component.empty();
        // Section-sign codes turn into styles here, and each code point is appended as a literal
        // with the style active at that point.
        StringDecomposer.iterateFormatted(line, Style.EMPTY, (index, style, codePoint) -> {
            component.append(Component.literal(Character.toString(codePoint)).setStyle(style));
            return true;
        });
        return component;
    }

    public record Layout(int shift, int anchorTrimmedIndex, List<FormattedCharSequence> rows, GuiMessage anchor) {
    }
}
