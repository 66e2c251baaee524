package com.renrerel.better_client.service;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Decides which main-inventory stacks Bundle Up transfers into the carried
 * bundle, and in what order.
 *
 * Callers describe a snapshot, the plan returns the insertions; the caller
 * commits them.
 */
public final class BundleUpPlan {
    private BundleUpPlan() { }

    /**
     * One source slot. 'contents' distinguishes slots the plan must not touch
     * (rejected content) from empty slots and slots it can insert from, and
     * carries the stack's exact total/per-item weight.
     */
    public record BundleUpSlot<T>(T identity, boolean mainInventory, boolean hoveredBundle, BundleUpSlotContents contents) { }

    public sealed interface BundleUpSlotContents {
        record Admitted(BundleUpWeight totalWeight, BundleUpWeight perItemWeight, int count) implements BundleUpSlotContents { }
        record Rejected() implements BundleUpSlotContents { }
        record Empty() implements BundleUpSlotContents { }
    }

    public record BundleUpRequest<T>(boolean cursorEmpty, boolean textFieldAcceptingInput, BundleUpWeight remainingCapacity, List<BundleUpSlot<T>> slots) { }

    /**
     * One insertion. 'wholeStack' means the entire stack fits.
     */
    public record BundleUpInsertion<T>(T identity, int count, boolean wholeStack) { }

    public record BundleUpResult<T>(List<BundleUpInsertion<T>> insertions, boolean playFailureSound) {
        private static <T> BundleUpResult<T> none() {
            return new BundleUpResult<>(List.of(), false);
        }
    }

    /**
     * An exact weight as numerator/denominator, reduced to lowest terms. Two
     * weights that tie compare equal, so the stable sort below keeps their
     * inventory order.
     */
    public record BundleUpWeight(int numerator, int denominator) implements Comparable<BundleUpWeight> {
        /**
         * Normalises so the denominator is always positive and the fraction is in lowest terms.
         * For example, (2, -4) becomes (-1, 2), and (0, 4) becomes (0, 1) because gcd(0, 4) = 4.
         */
        public BundleUpWeight {
            if (denominator == 0) {
                throw new ArithmeticException("denominator is zero");
            }
            if (denominator < 0) {
                numerator = -numerator;
                denominator = -denominator;
            }
            int divisor = gcd(Math.abs(numerator), denominator);
            numerator /= divisor;
            denominator /= divisor;
        }

        public static BundleUpWeight of(int numerator, int denominator) {
            return new BundleUpWeight(numerator, denominator);
        }

        public BundleUpWeight subtract(BundleUpWeight other) {
            // Products are taken in long so they cannot overflow. toInt throws ArithmeticException
            // if either unreduced product is outside int range. For example, 1/2 - 1/3 = (3 - 2)/6
            // = 1/6.
            long nextNumerator = (long) this.numerator * other.denominator - (long) other.numerator * this.denominator;
            long nextDenominator = (long) this.denominator * other.denominator;
            return new BundleUpWeight(toInt(nextNumerator), toInt(nextDenominator));
        }

        /**
         * Whole items of the given per-item weight that fit, floored.
         */
        public int itemsThatFit(BundleUpWeight perItem) {
            // A non-positive capacity or per-item weight fits nothing. This also avoids dividing
            // by zero when the per-item numerator is 0.
            if (perItem.numerator <= 0 || this.numerator <= 0) {
                return 0;
            }
            long nextNumerator = (long) this.numerator * perItem.denominator;
            long nextDenominator = (long) this.denominator * perItem.numerator;
            // The long division floors. For example, remaining 1/2 with per-item 1/16 gives
            // (1*16)/(2*1) = 8 items.
            return (int) (nextNumerator / nextDenominator);
        }

        @Override
        public int compareTo(BundleUpWeight other) {
            // Cross-multiplying keeps the order correct only because the constructor makes every
            // denominator positive.
            long left = (long) this.numerator * other.denominator;
            long right = (long) other.numerator * this.denominator;
            return Long.compare(left, right);
        }

        private static int gcd(int left, int right) {
            while (right != 0) {
                int remainder = left % right;
                left = right;
                right = remainder;
            }
            return left;
        }

        private static int toInt(long value) {
            if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
                throw new ArithmeticException("weight exceeds int range");
            }
            return (int) value;
        }
    }

    private record Eligible<T>(T identity, BundleUpWeight totalWeight, BundleUpWeight perItemWeight, int count) { }

    /**
     * Returns no insertions and no sound while the cursor holds an item or a text field is taking
     * input.
     */
    public static <T> BundleUpResult<T> plan(BundleUpRequest<T> request) {
        if (!request.cursorEmpty() || request.textFieldAcceptingInput()) {
            return BundleUpResult.none();
        }

        List<Eligible<T>> eligible = new ArrayList<>();
        for (BundleUpSlot<T> slot : request.slots()) {
            // Only main-inventory slots are sources, and never the hovered bundle itself.
            if (!slot.mainInventory() || slot.hoveredBundle()) {
                continue;
            }
            // Rejected and Empty slots are skipped, as are Admitted slots whose count is zero or
            // negative.
            if (!(slot.contents() instanceof BundleUpSlotContents.Admitted admitted) || admitted.count() <= 0) {
                continue;
            }
            eligible.add(new Eligible<>(slot.identity(), admitted.totalWeight(), admitted.perItemWeight(), admitted.count()));
        }
        // Lightest whole stacks are tried first, so every stack after a non-fitting one weighs at
        // least as much.
        eligible.sort(Comparator.comparing(Eligible::totalWeight)); // stable

        BundleUpWeight remaining = request.remainingCapacity();
        List<BundleUpInsertion<T>> insertions = new ArrayList<>();
        boolean playFailureSound = false;

        for (Eligible<T> slot : eligible) {
            // A stack that exactly equals the remaining capacity fits and leaves zero.
            if (slot.totalWeight().compareTo(remaining) <= 0) {
                insertions.add(new BundleUpInsertion<>(slot.identity(), slot.count(), true));
                remaining = remaining.subtract(slot.totalWeight());
                continue;
            }

            // First stack that does not fit: take whatever part of it still fits.
            int partial = Math.min(slot.count(), remaining.itemsThatFit(slot.perItemWeight()));
            // When not even one item fits, nothing is added, but the failure sound still plays.
            // The loop stops at this stack either way.
            if (partial > 0) {
                insertions.add(new BundleUpInsertion<>(slot.identity(), partial, false));
            }
            playFailureSound = true;
            break;
        }

        // The result list is immutable.
        return new BundleUpResult<>(List.copyOf(insertions), playFailureSound);
    }
}
