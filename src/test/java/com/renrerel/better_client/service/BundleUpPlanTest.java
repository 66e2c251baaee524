/*
 * Checks BundleUpPlan, which decides how many items of each inventory stack go into a bundle with
 * a given amount of room left, and the exact fractions it weighs them with. Stacks go lightest
 * first, each whole while it fits; the first that does not fit goes in as far as it can and ends
 * the plan, and a plan that leaves anything behind asks for the failure sound.
 */
package com.renrerel.better_client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrerel.better_client.service.BundleUpPlan.BundleUpInsertion;
import com.renrerel.better_client.service.BundleUpPlan.BundleUpRequest;
import com.renrerel.better_client.service.BundleUpPlan.BundleUpResult;
import com.renrerel.better_client.service.BundleUpPlan.BundleUpSlot;
import com.renrerel.better_client.service.BundleUpPlan.BundleUpSlotContents;
import com.renrerel.better_client.service.BundleUpPlan.BundleUpWeight;

import java.util.List;

import org.junit.jupiter.api.Test;

class BundleUpPlanTest {
    // A main-inventory stack of count items, each weighing 1/maxStack.
    private static BundleUpSlot<String> stack(String name, int count, int maxStack) {
        return new BundleUpSlot<>(name, true, false, new BundleUpSlotContents.Admitted(
                BundleUpWeight.of(count, maxStack), BundleUpWeight.of(1, maxStack), count));
    }

    /**
     * The first flag on and the second off is the pair that lets planning run, as
     * aCarriedItemOrATextFieldStopsThePlan shows.
     */
    private static BundleUpResult<String> plan(BundleUpWeight room, List<BundleUpSlot<String>> slots) {
        return BundleUpPlan.plan(new BundleUpRequest<>(true, false, room, slots));
    }

    @Test
    void lightestStacksGoFirstAndTiesKeepInventoryOrder() {
        // Weights are a 16/64 = 1/4, b 4/16 = 1/4, c 8/64 = 1/8, so c goes first and the tied a
        // and b keep list order; the total of 5/8 fits in 1.
        BundleUpResult<String> result = plan(BundleUpWeight.of(1, 1),
                List.of(stack("a", 16, 64), stack("b", 4, 16), stack("c", 8, 64)));

        assertEquals(List.of("c", "a", "b"), result.insertions().stream().map(BundleUpInsertion::identity).toList());
        assertFalse(result.playFailureSound());
    }

    @Test
    void anExactFitLeavesNothingAndIsNoFailure() {
        // The true marks a whole stack; the part inserted below has false.
        BundleUpResult<String> result = plan(BundleUpWeight.of(1, 2), List.of(stack("a", 32, 64)));

        assertEquals(List.of(new BundleUpInsertion<>("a", 32, true)), result.insertions());
        assertFalse(result.playFailureSound());
    }

    @Test
    void theFirstStackThatDoesNotFitGoesInPartlyAndEndsThePlan() {
        // Dirt at 1/2 sorts before sand at 15/16 and pearls at 1 and fills the room exactly; sand
        // then fits no item and is not listed with 0.
        BundleUpResult<String> result = plan(BundleUpWeight.of(1, 2),
                List.of(stack("pearls", 16, 16), stack("dirt", 32, 64), stack("sand", 60, 64)));

        assertEquals(List.of(new BundleUpInsertion<>("dirt", 32, true)), result.insertions());
        assertTrue(result.playFailureSound());

        // Room 1/4 over 1/64 per item lets 16 of the 60 sand in.
        result = plan(BundleUpWeight.of(1, 4), List.of(stack("pearls", 16, 16), stack("sand", 60, 64)));
        assertEquals(List.of(new BundleUpInsertion<>("sand", 16, false)), result.insertions());
        assertTrue(result.playFailureSound());
    }

    @Test
    void whenNothingFitsOnlyTheFailureSoundPlays() {
        BundleUpResult<String> result = plan(BundleUpWeight.of(0, 1), List.of(stack("dirt", 1, 64)));

        assertTrue(result.insertions().isEmpty());
        assertTrue(result.playFailureSound());
    }

    @Test
    void onlyAdmittedMainInventoryStacksOtherThanTheBundleAreSources() {
        // Every slot has the same one-dirt contents, so only the flags and the contents kind
        // decide what is skipped.
        BundleUpSlotContents dirt = stack("x", 1, 64).contents();
        BundleUpResult<String> result = plan(BundleUpWeight.of(1, 1), List.of(
                new BundleUpSlot<>("hotbar", false, false, dirt),
                new BundleUpSlot<>("bundle", true, true, dirt),
                new BundleUpSlot<>("rejected", true, false, new BundleUpSlotContents.Rejected()),
                new BundleUpSlot<>("empty", true, false, new BundleUpSlotContents.Empty()),
                new BundleUpSlot<>("none", true, false, new BundleUpSlotContents.Admitted(
                        BundleUpWeight.of(0, 1), BundleUpWeight.of(1, 64), 0)),
                new BundleUpSlot<>("main", true, false, dirt)));

        assertEquals(List.of("main"), result.insertions().stream().map(BundleUpInsertion::identity).toList());
    }

    @Test
    void aCarriedItemOrATextFieldStopsThePlan() {
        List<BundleUpSlot<String>> slots = List.of(stack("dirt", 1, 64));

        assertEquals(new BundleUpResult<>(List.of(), false),
                BundleUpPlan.plan(new BundleUpRequest<>(false, false, BundleUpWeight.of(1, 1), slots)));
        assertEquals(new BundleUpResult<>(List.of(), false),
                BundleUpPlan.plan(new BundleUpRequest<>(true, true, BundleUpWeight.of(1, 1), slots)));
    }

    @Test
    void weightsAreExactFractions() {
        // Signs move to the numerator and zero becomes 0/1, so equal values compare equal whatever
        // their written form.
        assertEquals(BundleUpWeight.of(-1, 2), BundleUpWeight.of(2, -4));
        assertEquals(BundleUpWeight.of(0, 1), BundleUpWeight.of(0, 4));
        assertEquals(BundleUpWeight.of(1, 6), BundleUpWeight.of(1, 2).subtract(BundleUpWeight.of(1, 3)));
        // itemsThatFit divides room by per-item weight, 1/2 ÷ 1/16 = 8, and gives 0 for a zero
        // weight or negative room instead of dividing by zero or going negative.
        assertEquals(8, BundleUpWeight.of(1, 2).itemsThatFit(BundleUpWeight.of(1, 16)));
        assertEquals(0, BundleUpWeight.of(1, 2).itemsThatFit(BundleUpWeight.of(0, 1)));
        assertEquals(0, BundleUpWeight.of(-1, 2).itemsThatFit(BundleUpWeight.of(1, 64)));
        assertTrue(BundleUpWeight.of(1, 3).compareTo(BundleUpWeight.of(2, 5)) < 0);
        assertThrows(ArithmeticException.class, () -> BundleUpWeight.of(1, 0));
    }

    @Test
    void weightArithmeticPastIntRangeFails() {
        // 65537 and 65539 are odd and differ by 2, so they share no factor, and their common
        // denominator 4,295,229,443 is past Integer.MAX_VALUE; subtract throws instead of
        // wrapping.
        BundleUpWeight tiny = BundleUpWeight.of(1, 65_537);

        assertThrows(ArithmeticException.class, () -> tiny.subtract(BundleUpWeight.of(1, 65_539)));
    }
}
