/*
 * Helpers the client tests share: one builds a game in a given directory and joins a world, and
 * the other points the mouse at a container slot.
 */
package com.renrerel.better_client;

import com.renrerel.better_client.mixin.accessor.BundlePanelContainerScreenAccessor;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

// Starts the stand-in game as a player does: the mod loads with it, then a world is joined.
public final class GameTestSupport {
    private GameTestSupport() {}

    public static Minecraft join(Path gameDirectory) {
        // Building the game runs the mod's start-up, so its config file is written into this
        // directory.
        Minecraft minecraft = new Minecraft(gameDirectory.toFile());
        minecraft.joinWorld();
        return minecraft;
    }

    // Moves the mouse over the slot and draws a frame, which makes it the hovered slot.
    public static void hover(Minecraft minecraft, AbstractContainerScreen<?> screen, Slot slot) {
        BundlePanelContainerScreenAccessor geometry = (BundlePanelContainerScreenAccessor) screen;
        // Slot positions are relative to the screen's left and top edges, so adding them gives a
        // point on screen inside the slot.
        minecraft.mouseHandler.move(geometry.better_client$leftPos() + slot.x + 8, geometry.better_client$topPos() + slot.y + 8);
        minecraft.render();
    }
}
