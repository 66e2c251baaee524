// Stand-in for a mouse button event: position, SDL button (1 left, 2 middle, 3 right), modifiers.
package net.minecraft.client.input;

import org.lwjgl.sdl.SDLKeycode;

public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public boolean hasShiftDown() {
        return (modifiers & SDLKeycode.SDL_KMOD_SHIFT) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & SDLKeycode.SDL_KMOD_CTRL) != 0;
    }
}
