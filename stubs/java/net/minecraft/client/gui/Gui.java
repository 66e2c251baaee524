// Stand-in for the game's in-game overlay: the chat, its tick count, and the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    private int tickCount;
    // Stands in for the chat screen being open, which draws the chat in the foreground.
    public boolean chatOpen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public Screen screen() {
        return minecraft.screen;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public int getGuiTicks() {
        return tickCount;
    }

    public void tick() {
        tickCount++;
        chat.tick();
    }

    public void render(GuiGraphicsExtractor graphics) {
        // Only the chat is drawn, where the game's overlay also draws the hotbar, crosshair and
        // other layers.
        chat.extractRenderState(graphics, tickCount, chatOpen);
    }
}
