// Stand-in for the game's keyboard input: it hands key presses and typed characters to the screen.
package net.minecraft.client;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Every event goes to keyPressed here; the game also sends releases to keyReleased and handles
     * F3 debug keys.
     */
    public void keyPress(KeyEvent event) {
        if (minecraft.screen != null) {
            minecraft.screen.keyPressed(event);
        }
    }

    public void charTyped(CharacterEvent event) {
        if (minecraft.screen != null) {
            minecraft.screen.charTyped(event);
        }
    }
}
