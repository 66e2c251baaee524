/*
 * Holds the single bundle-up key mapping, created once, with the B key as its default and the
 * mod's own key category.
 */
package com.renrerel.better_client.keymapping;

import net.minecraft.client.KeyMapping;

import org.lwjgl.sdl.SDLKeycode;

public final class BCKeyMappings {
    private static final KeyMapping BUNDLE_UP = new KeyMapping(
            "key.better_client.bundle_up", SDLKeycode.SDLK_B, "key.categories.better_client");

    private BCKeyMappings() {}

    public static KeyMapping bundleUp() {
        return BUNDLE_UP;
    }
}
