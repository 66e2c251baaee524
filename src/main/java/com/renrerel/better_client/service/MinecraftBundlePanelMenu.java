/*
 * Connects `BundlePanelSession` to a live inventory screen. `read` snapshots every menu slot into
 * a region, its stack, its bundle entries and the selected bundle index, and marks the snapshot
 * invalid once the screen, menu or connection no longer match. `select` and `click` act on real
 * slots. `capacity` reports how many items of a full stack `tryInsert` would take. Items are keyed
 * by `StackKey`, so the session can match stacks by item and components whatever their counts.
 */
package com.renrerel.better_client.service;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ServerboundSelectBundleItemPacket;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;

public final class MinecraftBundlePanelMenu implements BundlePanelSession.MenuAdapter {
    private final Minecraft minecraft = Minecraft.getInstance();
    private final InventoryScreen screen;

    public MinecraftBundlePanelMenu(InventoryScreen screen) {
        this.screen = screen;
    }

    @Override
    public BundlePanelSession.Snapshot read() {
        // All four conditions must hold. `click` refuses to act on an invalid snapshot.
        boolean valid = minecraft.player != null
                && minecraft.gui.screen() == screen
                && minecraft.player.containerMenu == screen.getMenu()
                && minecraft.getConnection() != null;
        List<BundlePanelSession.Slot> slots = new ArrayList<>();
        for (Slot slot : screen.getMenu().slots) {
            int position = slot.getContainerSlot();
            BundlePanelSession.Region region = BundlePanelSession.Region.OTHER;
            if (minecraft.player != null && slot.container == minecraft.player.getInventory()) {
                // Positions are player-inventory indices: 9-35 is main, 0-8 is the hotbar and 40
                // is the offhand. Any other position, and any slot from another container, stays
                // `OTHER`.
                if (position >= 9 && position <= 35) region = BundlePanelSession.Region.MAIN;
                else if (position >= 0 && position <= 8) region = BundlePanelSession.Region.HOTBAR;
                else if (position == 40) region = BundlePanelSession.Region.OFFHAND;
            }
            ItemStack item = slot.getItem();
            BundleContents contents = item.get(DataComponents.BUNDLE_CONTENTS);
            List<BundlePanelSession.Stack> entries = contents == null ? List.of()
                    : contents.itemCopies().map(MinecraftBundlePanelMenu::describe).toList();
            slots.add(new BundlePanelSession.Slot(slot.index, region, position, describe(item), entries,
                    slot.getMaxStackSize(), contents == null ? -1 : contents.getSelectedItemIndex()));
        }
        return new BundlePanelSession.Snapshot(screen.getMenu().containerId, 0L, valid,
                describe(screen.getMenu().getCarried()), slots);
    }

    @Override
    public void select(int id, int index) {
        ItemStack bag = screen.getMenu().getSlot(id).getItem();
        BundleContents contents = bag.get(DataComponents.BUNDLE_CONTENTS);
        // Requires an index within the bundle's current contents and a live connection. Otherwise
        // nothing is sent.
        if (contents == null || index < 0 || index >= contents.size() || minecraft.getConnection() == null) return;
        // Clear the selection first so that every selection is sent as a real change.
        BundleItem.toggleSelectedItem(bag, -1);
        minecraft.getConnection().send(new ServerboundSelectBundleItemPacket(id, -1));
        BundleItem.toggleSelectedItem(bag, index);
        minecraft.getConnection().send(new ServerboundSelectBundleItemPacket(id, index));
    }

    @Override
    public void click(int id, int button) {
        if (!read().valid()) return;
        Slot slot = screen.getMenu().getSlot(id);
        // Suppress the bundle sounds caused by this click.
        QuietClicks.run(() -> screen.slotClicked(slot, id, button, ContainerInput.PICKUP));
    }

    @Override
    public int capacity(int id, BundlePanelSession.Item item) {
        BundleContents contents = screen.getMenu().getSlot(id).getItem()
                .get(DataComponents.BUNDLE_CONTENTS);
        if (contents == null || contents.weight().isError()) return 0;
        // The candidate is a full max stack, so the result is how many of one stack fit. A weight
        // error in the contents yields 0.
        ItemStack candidate = sample(item).copyWithCount(item.maxStack());
        return contents.asMutable().tryInsert(candidate);
    }

    public static ItemStack sample(BundlePanelSession.Item item) {
        // The stored sample is copied, so callers can change the returned stack without altering
        // the key.
        return ((StackKey) item.key()).sample().copy();
    }

    private static BundlePanelSession.Stack describe(ItemStack item) {
        if (item.isEmpty()) return BundlePanelSession.Stack.EMPTY;
        boolean bundle = item.is(ItemTags.BUNDLES) && item.has(DataComponents.BUNDLE_CONTENTS);
        // The sample is kept at count 1, so keys compare by item and components only, and the
        // count travels separately in `Stack`.
        return new BundlePanelSession.Stack(new BundlePanelSession.Item(
                new StackKey(item.copyWithCount(1)), item.getHoverName().getString(),
                item.getMaxStackSize(), item.isStackable(), bundle), item.getCount());
    }

    private record StackKey(ItemStack sample) {
        @Override public boolean equals(Object other) {
            return other instanceof StackKey key && ItemStack.isSameItemSameComponents(sample, key.sample);
        }
        /**
         * Hashing by item alone stays consistent with `equals`, because matching keys always share
         * an item.
         */
        @Override public int hashCode() { return sample.getItem().hashCode(); }
        @Override public String toString() {
            return BuiltInRegistries.ITEM.getKey(sample.getItem()) + ":" + sample.getComponents();
        }
    }
}
