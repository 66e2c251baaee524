/*
 * Keeps at most one BundlePanelScreen alive, tied to the inventory screen that created it through
 * two static fields shared by panel and close. panel reuses the panel while the same inventory
 * screen is passed. It replaces the panel when a different inventory appears. It closes the panel
 * when its owner comes back as a non-inventory or with the feature disabled.
 */
package com.renrerel.better_client.client.events;

import com.renrerel.better_client.BetterClient;
import com.renrerel.better_client.screen.BundlePanelScreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

public final class BundlePanelEvent {
    private static InventoryScreen owner;
    private static BundlePanelScreen panel;

    private BundlePanelEvent() {}

    public static BundlePanelScreen panel(Screen screen) {
        if (!(screen instanceof InventoryScreen inventory) || !BetterClient.config.enableBundlePanel) {
            // Only the owning screen triggers teardown here, for example when the config toggle is
            // switched off while that inventory is still open.
            if (screen == owner && panel != null) {
                close(screen);
            }
            return null;
        }

        // A new inventory screen means the old panel belongs to a stale screen, so it is closed
        // before being replaced.
        if (owner != inventory) {
            if (panel != null) {
                panel.close();
            }
            owner = inventory;
            panel = new BundlePanelScreen(inventory);
        }
        return panel;
    }

    public static void close(Screen screen) {
        if (screen != owner) {
            return;
        }
        panel.close();
        panel = null;
        owner = null;
    }
}
