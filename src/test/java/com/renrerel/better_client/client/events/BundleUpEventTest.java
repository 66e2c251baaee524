/*
 * Checks the bundle-up key in the inventory screen. Pressed over an empty bundle, it fills the
 * bundle from the inventory; it does nothing unless every condition holds; and the clicks it makes
 * stay silent. Each test joins a fresh world and opens an inventory with a bundle at position 0,
 * 32 dirt at 9 and 16 ender pearls at 10.
 */
package com.renrerel.better_client.client.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrerel.better_client.BetterClient;
import com.renrerel.better_client.GameTestSupport;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.sdl.SDLKeycode;

class BundleUpEventTest {
    /**
     * B with no modifiers, the key the mapping binds by default.
     */
    private static final KeyEvent BUNDLE_UP_KEY = new KeyEvent(SDLKeycode.SDLK_B, 0, 0);

    @TempDir
    Path gameDirectory;
    private Minecraft minecraft;
    private Inventory inventory;
    private InventoryScreen screen;

    @BeforeEach
    void openInventory() {
        minecraft = GameTestSupport.join(gameDirectory);
        inventory = minecraft.player.getInventory();
        inventory.setItem(0, new ItemStack(Items.BUNDLE));
        inventory.setItem(9, new ItemStack(Items.DIRT, 32));
        inventory.setItem(10, new ItemStack(Items.ENDER_PEARL, 16));
        screen = new InventoryScreen(minecraft.player);
        minecraft.setScreen(screen);
    }

    /**
     * Finds the menu slot that shows that inventory position, since menu slot indices differ from
     * inventory positions.
     */
    private void hover(int position) {
        GameTestSupport.hover(minecraft, screen, screen.getMenu().slots.stream()
                .filter(slot -> slot.container == inventory && slot.getContainerSlot() == position).findFirst().orElseThrow());
    }

    private void pressOverBundle() {
        hover(0);
        minecraft.keyboardHandler.keyPress(BUNDLE_UP_KEY);
    }

    private List<ItemStack> bundleContents() {
        return inventory.getItem(0).get(DataComponents.BUNDLE_CONTENTS).itemCopies().toList();
    }

    @Test
    void theKeyOverABundleFillsItLightestFirst() {
        pressOverBundle();

        // Dirt goes in first and fills half the bundle, which leaves room for only 8 of the 16
        // pearls; the newest insert is listed first, so the pearls lead.
        assertEquals("[8 ender_pearl, 32 dirt]", bundleContents().toString());
        assertTrue(inventory.getItem(9).isEmpty());
        assertEquals(8, inventory.getItem(10).getCount());
        assertTrue(screen.getMenu().getCarried().isEmpty());
        assertEquals(1, minecraft.getSoundManager().played.stream()
                .filter(sound -> sound.sound() == SoundEvents.BUNDLE_INSERT_FAIL).count());
    }

    @Test
    void nothingMovesUnlessEveryConditionHolds() {
        // Each blocked case is undone right after its press: first a carried stack, then the
        // setting turned off, then a focused text box, and last a hovered slot that is not a
        // bundle.
        screen.getMenu().setCarried(new ItemStack(Items.STONE));
        pressOverBundle();
        screen.getMenu().setCarried(ItemStack.EMPTY);

        BetterClient.config.enableBundleUp = false;
        pressOverBundle();
        BetterClient.config.enableBundleUp = true;

        EditBox box = new EditBox(minecraft.font, 0, 0, 10, 10, Component.empty());
        screen.setFocused(box);
        pressOverBundle();
        screen.setFocused(null);

        hover(9);
        minecraft.keyboardHandler.keyPress(BUNDLE_UP_KEY);

        assertTrue(bundleContents().isEmpty());
        assertEquals(32, inventory.getItem(9).getCount());
        assertEquals(16, inventory.getItem(10).getCount());
        assertTrue(minecraft.getSoundManager().played.isEmpty());
    }

    // Quiet clicks: the mod's own clicks make no bundle sound, the player's own are heard again
    // once the quiet window after them has passed.
    @Test
    void theModsClicksAreQuietAndThePlayersAreHeardAfterwards() throws InterruptedException {
        pressOverBundle();
        // A press of button 3 over the bundle and a press of button 1 over empty position 11
        // follow at once, inside the quiet window, and add no sound.
        minecraft.mouseHandler.press(3);
        hover(11);
        minecraft.mouseHandler.press(1);
        assertEquals(List.of(SoundEvents.BUNDLE_INSERT_FAIL), playedSounds());

        // The 2.1-second wait has to outlast the quiet window; after it, the same press over the
        // bundle is heard as a remove-one sound.
        Thread.sleep(2_100);
        hover(0);
        minecraft.mouseHandler.press(3);

        assertEquals(List.of(SoundEvents.BUNDLE_INSERT_FAIL, SoundEvents.BUNDLE_REMOVE_ONE), playedSounds());
    }

    private List<SoundEvent> playedSounds() {
        return minecraft.getSoundManager().played.stream().map(SimpleSoundInstance::sound).toList();
    }
}
