/*
 * Checks TradingHudLayout at a height of 240 with every character 6 px wide, so a caption's pixel
 * width is six times its length; it covers where captions are cut and which end loses text, how
 * rows stack from the chosen corner, and the seven-row cap.
 */
package com.renrerel.better_client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renrerel.better_client.config.option.TradingHudPos;
import com.renrerel.better_client.service.TradingHudLayout.Frame;
import com.renrerel.better_client.service.TradingHudLayout.PlacedCaption;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class TradingHudLayoutTest {
    private static Frame layout(TradingHudPos position, int width, List<String> captions) {
        return TradingHudLayout.layout(new TradingHudLayout.Request(width, 240, position, 30, 40, true, captions,
                text -> text.length() * 6));
    }

    /**
     * Arrays.asList lets a null caption through where List.of would throw; the null comes out as
     * empty text.
     */
    private static String caption(TradingHudPos position, int width, String text) {
        return layout(position, width, Arrays.asList(text)).captions().get(0).text();
    }

    @Test
    void aRightSideCaptionTooLongIsCutAndRightAlignedBesideTheCosts() {
        // The 44-character name is cut to 36 characters, 216 px, with the ellipsis in front so the
        // end of the name stays.
        Frame frame = layout(TradingHudPos.TOP_RIGHT, 320, List.of("Enchanted Book of Mending and Unbreaking III"));

        assertEquals(new Frame(230, 265, 285, 298, 7,
                List.of(new PlacedCaption(8, 10, "...ook of Mending and Unbreaking III"))), frame);
    }

    @Test
    void captionsFitAsTheyAreOrWithTheEllipsisOnTheFarSide() {
        assertEquals("Diamond Sword", caption(TradingHudPos.TOP_LEFT, 320, "Diamond Sword"));
        // Left-side captions start at 5 + 53 + 15 + 16 + 6 = 95, leaving 320 - 5 - 95 = 220 px.
        assertEquals("A".repeat(33) + "...", caption(TradingHudPos.BOTTOM_LEFT, 320, "A".repeat(40)));
        assertEquals("", caption(TradingHudPos.TOP_RIGHT, 320, null));
    }

    @Test
    void narrowSpaceShowsTheEllipsisAloneOrNothing() {
        // 95 + 5 + 18 = 118 leaves room for the ellipsis only; 117 for nothing; 99 is negative.
        assertEquals("...", caption(TradingHudPos.TOP_LEFT, 118, "Emerald"));
        assertEquals("", caption(TradingHudPos.TOP_LEFT, 117, "Emerald"));
        assertEquals("", caption(TradingHudPos.TOP_LEFT, 99, "Emerald"));
    }

    @Test
    void rowsStackFromTheAnchorAndStopAtSeven() {
        List<String> captions = Collections.nCopies(9, "x");

        Frame bottom = layout(TradingHudPos.BOTTOM_RIGHT, 320, captions);
        assertEquals(7, bottom.captions().size());
        // From the bottom: 240 - 7 × 20 - 5 + 2 = 97 for the row top, and the seventh caption sits
        // 3 + 6 × 20 below it.
        assertEquals(240 - 7 * 20 - 5 + 2, bottom.rowY());
        assertEquals(bottom.rowY() + 3 + 6 * 20, bottom.captions().get(6).y());

        Frame custom = layout(TradingHudPos.CUSTOM, 320, Arrays.asList("x"));
        assertEquals(40, custom.costX());
        assertEquals(5 + 40 + 2, custom.rowY());
    }
}
