// Stand-in for a key press: SDL key code, scancode and modifiers.
package net.minecraft.client.input;

import org.lwjgl.sdl.SDLKeycode;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean isEscape() {
        return key == SDLKeycode.SDLK_ESCAPE;
    }

    // The key as the layout names it, which shortcuts are matched against.
    public int shortcutKey() {
        return key;
    }
}
