// Stand-in for the game's mouse input: position, buttons (SDL numbers) with SDL's modifier state,
// drags and the wheel, handed to the screen.
package net.minecraft.client;

import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.sdl.SDLKeyboard;

public class MouseHandler {
    private final Minecraft minecraft;
    public double x;
    public double y;
    private int held;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private MouseButtonEvent event(int button) {
        // Positions pass through unchanged, where the game first converts window pixels to GUI
        // units by the GUI scale.
        return new MouseButtonEvent(x, y, button, SDLKeyboard.SDL_GetModState());
    }

    public void move(double toX, double toY) {
        double dragX = toX - x;
        double dragY = toY - y;
        x = toX;
        y = toY;
        if (held != 0 && minecraft.screen != null) {
            minecraft.screen.mouseDragged(event(held), dragX, dragY);
        }
    }

    public void press(int button) {
        held = button;
        if (minecraft.screen != null) {
            minecraft.screen.mouseClicked(event(button), false);
        }
    }

    public void release(int button) {
        held = 0;
        if (minecraft.screen != null) {
            minecraft.screen.mouseReleased(event(button));
        }
    }

    public void scroll(double amount) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(x, y, 0.0, amount);
        }
    }
}
