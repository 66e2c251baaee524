/*
 * Computes pixel positions for a trading HUD: the x of two cost slots, an arrow and a result slot,
 * the top y of the rows, and one caption per row placed beside the slots and trimmed to the space
 * left. layout anchors the slots through costX and rowOrigin according to the requested position.
 * It then fits each caption with fit, using the caller's textWidth measure, and returns a Frame
 * with an unmodifiable caption list. No state is kept between calls.
 */
package com.renrerel.better_client.service;

import com.renrerel.better_client.config.option.TradingHudPos;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

public final class TradingHudLayout {
    public static final int ROW_STRIDE = 20;

    private static final int SCREEN_MARGIN = 5;
    private static final int CAPTION_GAP = 6;
    private static final int DISCOUNT_SPACE = 15;
    private static final int COUNT_RIGHT = 17;
    private static final int RESULT_WIDTH = 16;
    private static final int SECOND_COST_DX = 20;
    private static final int ARROW_DX = 40;
    private static final int RESULT_DX = 53;
    private static final int ITEM_Y = 2;
    private static final int CAPTION_DY = 3;
    private static final int MAX_ROWS = 7;
    private static final int CUSTOM_COST_DX = 10;
    private static final String ELLIPSIS = "...";

    private TradingHudLayout() {}

    /**
     * Every x after costX moves right by discountSpace, so turning that space on adds 15 pixels
     * before the second cost, the arrow and the result.
     */
    public static Frame layout(Request request) {
        int rows = Math.min(request.captions().size(), MAX_ROWS);
        int discountSpace = request.showDiscountSpace() ? DISCOUNT_SPACE : 0;
        int costX = costX(request, discountSpace);
        int resultX = costX + RESULT_DX + discountSpace;
        int rowY = rowOrigin(request, rows) + ITEM_Y;

        // Right-anchored HUDs put captions left of the first cost, right-aligned at leftLimit and
        // trimmed from the front; the others start them after the result slot.
        boolean leftCaptions = request.position() == TradingHudPos.TOP_RIGHT
                || request.position() == TradingHudPos.BOTTOM_RIGHT;
        int leftLimit = costX - CAPTION_GAP;
        int rightStart = resultX + RESULT_WIDTH + CAPTION_GAP;
        List<PlacedCaption> captions = new ArrayList<>(rows);

        for (int row = 0; row < rows; row++) {
            String original = request.captions().get(row);
            if (original == null) {
                original = "";
            }
            // Near a screen edge this width can be negative, which fit turns into an empty
            // caption.
            int width = leftCaptions
                    ? leftLimit - SCREEN_MARGIN
                    : request.screenWidth() - SCREEN_MARGIN - rightStart;
            String text = fit(original, width, request.textWidth(), leftCaptions);
            int x = leftCaptions
                    ? leftLimit - request.textWidth().applyAsInt(text)
                    : rightStart;
            captions.add(new PlacedCaption(x, rowY + CAPTION_DY + row * ROW_STRIDE, text));
        }

        return new Frame(costX, costX + SECOND_COST_DX + discountSpace,
                costX + ARROW_DX + discountSpace, resultX, rowY, List.copyOf(captions));
    }

    private static int costX(Request request, int discountSpace) {
        return switch (request.position()) {
            case TOP_LEFT, BOTTOM_LEFT -> SCREEN_MARGIN;
            // Right anchors pin the result slot: with width 400, resultX is 400-5-17=378 whether
            // discountSpace is 0 or 15, because costX absorbs it.
            case TOP_RIGHT, BOTTOM_RIGHT -> request.screenWidth() - SCREEN_MARGIN - COUNT_RIGHT - RESULT_DX - discountSpace;
            case CUSTOM -> request.xOffset() + CUSTOM_COST_DX;
        };
    }

    private static int rowOrigin(Request request, int rows) {
        return switch (request.position()) {
            case TOP_LEFT, TOP_RIGHT -> SCREEN_MARGIN;
            // Bottom anchors stack rows upward; height 240 with 3 rows gives 240-60-5=175.
            case BOTTOM_LEFT, BOTTOM_RIGHT -> request.screenHeight() - rows * ROW_STRIDE - SCREEN_MARGIN;
            case CUSTOM -> SCREEN_MARGIN + request.yOffset();
        };
    }

    private static String fit(String text, int maxWidth, ToIntFunction<String> textWidth, boolean ellipsisOnTheLeft) {
        if (text.isEmpty() || maxWidth < 0) return "";
        if (textWidth.applyAsInt(text) <= maxWidth) return text;
        if (textWidth.applyAsInt(ELLIPSIS) > maxWidth) return "";
        int characters = 0;
        // This grows the kept part, the end after a left ellipsis and the start otherwise, until
        // the first candidate overflows, and stops there without trying longer ones.
        for (int count = 1; count <= text.length(); count++) {
            String candidate = ellipsisOnTheLeft
                    ? ELLIPSIS + text.substring(text.length() - count)
                    : text.substring(0, count) + ELLIPSIS;
            if (textWidth.applyAsInt(candidate) > maxWidth) break;
            characters = count;
        }
        // Zero means the ellipsis alone fits but no character plus it does, so only the ellipsis
        // is shown.
        if (characters == 0) return ELLIPSIS;
        String kept = ellipsisOnTheLeft ? text.substring(text.length() - characters) : text.substring(0, characters);
        return ellipsisOnTheLeft ? ELLIPSIS + kept : kept + ELLIPSIS;
    }

    /**
     * Null caption entries are drawn as empty; textWidth gives the rendered pixel width used both
     * for fitting and for right-aligning.
     */
    public record Request(int screenWidth, int screenHeight, TradingHudPos position, int xOffset, int yOffset,
                          boolean showDiscountSpace, List<String> captions, ToIntFunction<String> textWidth) {}

    public record Frame(int costX, int secondCostX, int arrowX, int resultX, int rowY, List<PlacedCaption> captions) {}

    public record PlacedCaption(int x, int y, String text) {}
}
