/*
 * Starts the mod on the client: settings are read into the shared static config, written straight
 * back, and the bundle-up key is registered with the game.
 */
package com.renrerel.better_client;

import com.renrerel.better_client.config.Config;
import com.renrerel.better_client.keymapping.BCKeyMappings;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

public class BetterClient implements ClientModInitializer {
    /**
     * The rest of the mod reads and changes this one instance in place, and Config.save always
     * writes it.
     */
    public static Config config;

    @Override
    public void onInitializeClient() {
        config = Config.load();
        // Writes the file at once, so that it holds every setting and any migrated value.
        Config.save();
        KeyBindingHelper.registerKeyBinding(BCKeyMappings.bundleUp());
    }
}
