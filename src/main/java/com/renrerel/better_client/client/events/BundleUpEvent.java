/*
 * Handles the bundle-up key on a container screen: when the hovered slot holds a bundle, it fills
 * that bundle from other slots through ordinary clicks. Each menu slot becomes a BundleUpSlot
 * whose contents carry exact fractional weights, and the bundle's free space is measured the same
 * way. BundleUpPlan then decides which slots to insert. Each chosen insertion is replayed as click
 * steps wrapped in QuietClicks, and a failure sound plays when the plan asks for one.
 */
package com.renrerel.better_client.client.events;

import com.renrerel.better_client.BetterClient;
import com.renrerel.better_client.keymapping.BCKeyMappings;
import com.renrerel.better_client.service.BundleUpPlan;
import com.renrerel.better_client.service.BundleUpPlan.BundleUpInsertion;
import com.renrerel.better_client.service.BundleUpPlan.BundleUpRequest;
import com.renrerel.better_client.service.BundleUpPlan.BundleUpResult;
import com.renrerel.better_client.service.BundleUpPlan.BundleUpSlot;
import com.renrerel.better_client.service.BundleUpPlan.BundleUpSlotContents;
import com.renrerel.better_client.service.BundleUpPlan.BundleUpWeight;
import com.renrerel.better_client.service.QuietClicks;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Bees;
import net.minecraft.world.item.component.BundleContents;

import org.apache.commons.lang3.math.Fraction;

public class BundleUpEvent {
    /**
     * Container slot indices 9 through 35 of the player Inventory, the rows above the hotbar.
     */
    private static final int MAIN_INVENTORY_FIRST = 9;
    private static final int MAIN_INVENTORY_LAST = 35;
    /**
     * Button 0 with PICKUP acts as a plain left click.
     */
    private static final int PRIMARY_BUTTON = 0;
    /**
     * Added on top of a nested bundle's own weight, so an empty bundle inside another counts as
     * 1/16.
     */
    private static final Fraction BUNDLE_IN_BUNDLE_WEIGHT = Fraction.getFraction(1, 16);

    public static void bundleUp(Minecraft minecraft, Screen screen, KeyEvent keyEvent) {
        if (!BCKeyMappings.bundleUp().matches(keyEvent) || !BetterClient.config.enableBundleUp) {
            return;
        }
        if (minecraft.player == null || !(screen instanceof AbstractContainerScreen<?> containerScreen)) {
            return;
        }
        Slot hoveredSlot = containerScreen.hoveredSlot;
        if (hoveredSlot == null) {
            return;
        }
        ItemStack bundle = hoveredSlot.getItem();
        // A bundle-tagged item without a contents component has no capacity to measure, so nothing
        // is planned.
        if (!bundle.is(ItemTags.BUNDLES) || bundle.get(DataComponents.BUNDLE_CONTENTS) == null) {
            return;
        }

        // Every slot is described, including the hovered bundle itself, which is flagged so the
        // planner can tell it apart.
        List<BundleUpSlot<Slot>> slots = new ArrayList<>();
        for (Slot slot : containerScreen.getMenu().slots) {
            slots.add(new BundleUpSlot<>(slot, isMainInventory(slot), slot == hoveredSlot, describe(slot.getItem())));
        }
        BundleUpResult<Slot> result = BundleUpPlan.plan(new BundleUpRequest<>(
                containerScreen.getMenu().getCarried().isEmpty(),
                screen.isInputCaptured(),
                remainingCapacity(bundle),
                slots));
        for (BundleUpInsertion<Slot> insertion : result.insertions()) {
            // Insertions run in plan order, and each one expects an empty cursor, which
            // insertIntoBundle restores after its clicks.
            QuietClicks.run(() -> insertIntoBundle(containerScreen, hoveredSlot, insertion.identity()));
        }
        if (result.playFailureSound()) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BUNDLE_INSERT_FAIL, 1.0F, 1.0F));
        }
    }

    private static boolean isMainInventory(Slot slot) {
        int containerSlot = slot.getContainerSlot();
        return slot.container instanceof Inventory
                && containerSlot >= MAIN_INVENTORY_FIRST
                && containerSlot <= MAIN_INVENTORY_LAST;
    }

    /**
     * Sorts a stack into empty, rejected or admitted. For 10 ender pearls with a max stack size of
     * 16, the per-item weight is 1/16, and the total 10/16 reduces to 5/8 with count 10.
     */
    private static BundleUpSlotContents describe(ItemStack stack) {
        if (stack.isEmpty()) {
            return new BundleUpSlotContents.Empty();
        }
        if (!BundleContents.canItemBeInBundle(stack)) {
            return new BundleUpSlotContents.Rejected();
        }
        Fraction perItem = perItemWeight(stack);
        if (perItem == null) {
            return new BundleUpSlotContents.Rejected();
        }
        try {
            Fraction total = perItem.multiplyBy(Fraction.getFraction(stack.getCount(), 1));
            return new BundleUpSlotContents.Admitted(
                    weightOf(total),
                    weightOf(perItem),
                    stack.getCount());
        } catch (ArithmeticException exception) {
            return new BundleUpSlotContents.Rejected();
        }
    }

    /**
     * Returns null for weights that cannot be computed. A nested bundle weighs its contents plus
     * 1/16. A stack holding bees weighs 1, a whole bundle. Anything else weighs 1/maxStackSize, so
     * 1/64 for a 64-stack.
     */
    private static Fraction perItemWeight(ItemStack stack) {
        BundleContents nested = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (nested != null) {
            DataResult<Fraction> nestedWeight = nested.weight();
            if (nestedWeight.isError()) {
                return null;
            }
            return nestedWeight.getOrThrow().add(BUNDLE_IN_BUNDLE_WEIGHT);
        }
        if (!stack.getOrDefault(DataComponents.BEES, Bees.EMPTY).bees().isEmpty()) {
            return Fraction.ONE;
        }
        int maxStackSize = stack.getMaxStackSize();
        if (maxStackSize <= 0) {
            return null;
        }
        return Fraction.getFraction(1, maxStackSize);
    }

    private static BundleUpWeight remainingCapacity(ItemStack bundle) {
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        if (contents == null) {
            return BundleUpWeight.of(0, 1);
        }
        DataResult<Fraction> weight = contents.weight();
        // Corrupt bundle data reports a full bundle so the planner admits nothing.
        if (weight.isError()) {
            return BundleUpWeight.of(0, 1);
        }
        // For contents weighing 3/4 this leaves 1/4. A full or overfull bundle falls to 0/1 below,
        // so no negative capacity reaches the planner.
        Fraction remaining = Fraction.ONE.subtract(weight.getOrThrow());
        if (remaining.compareTo(Fraction.ZERO) <= 0) {
            return BundleUpWeight.of(0, 1);
        }
        return weightOf(remaining);
    }

    private static BundleUpWeight weightOf(Fraction fraction) {
        // Passes numerator and denominator through unchanged, so a reduced Fraction stays reduced.
        return BundleUpWeight.of(fraction.getNumerator(), fraction.getDenominator());
    }

    // Picks up the bundle, clicks it onto the target slot, and puts it back if it is still carried.
    private static void insertIntoBundle(AbstractContainerScreen<?> screen, Slot bundleSlot, Slot targetSlot) {
        screen.slotClicked(bundleSlot, bundleSlot.index, PRIMARY_BUTTON, ContainerInput.PICKUP);
        screen.slotClicked(targetSlot, targetSlot.index, PRIMARY_BUTTON, ContainerInput.PICKUP);
        // The third click only happens while something is still held, returning it to the bundle
        // slot so the cursor is empty for the next insertion.
        if (!screen.getMenu().getCarried().isEmpty()) {
            screen.slotClicked(bundleSlot, bundleSlot.index, PRIMARY_BUTTON, ContainerInput.PICKUP);
        }
    }
}
