/*
 * Reads SDL's current modifier state to tell whether shift or control is held, with either side
 * counting.
 */
package com.renrerel.better_client.utils.mc;

import org.lwjgl.sdl.SDLKeyboard;
import org.lwjgl.sdl.SDLKeycode;

public final class KeyUtils {
    private KeyUtils() {}

    // Either shift key, as SDL's modifier state reports it.
    public static boolean hasShiftDown() {
        return (SDLKeyboard.SDL_GetModState() & SDLKeycode.SDL_KMOD_SHIFT) != 0;
    }

    /**
     * The same test, against the control bits.
     */
    public static boolean hasControlDown() {
        return (SDLKeyboard.SDL_GetModState() & SDLKeycode.SDL_KMOD_CTRL) != 0;
    }
}
