// Stand-in for the game's container screen: the menu's slots drawn at leftPos/topPos, the slot
// under the mouse, and slot clicks.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private static final Identifier BACKGROUND = Identifier.withDefaultNamespace("textures/gui/container/inventory.png");
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    public Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        extractContents(graphics, mouseX, mouseY);
    }

    // The inventory's own contents; the slot under the mouse becomes the hovered slot.
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Always the player inventory texture, where in the game each container screen draws its
        // own background.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
        graphics.text(minecraft.font, title, leftPos + 8, topPos + 6, 0xFF404040, false);
        hoveredSlot = findSlot(mouseX, mouseY);
        for (Slot slot : menu.slots) {
            graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
            graphics.itemDecorations(minecraft.font, slot.getItem(), leftPos + slot.x, topPos + slot.y);
        }
        if (hoveredSlot != null && hoveredSlot.hasItem() && menu.getCarried().isEmpty()) {
            // Only the name is shown, where the game's tooltip lists every line of the item's
            // tooltip.
            graphics.setTooltipForNextFrame(hoveredSlot.getItem().getHoverName(), mouseX, mouseY);
        }
        if (!menu.getCarried().isEmpty()) {
            graphics.item(menu.getCarried(), mouseX - 8, mouseY - 8);
        }
    }

    private Slot findSlot(double x, double y) {
        for (Slot slot : menu.slots) {
            double dx = x - leftPos - slot.x;
            double dy = y - topPos - slot.y;
            if (dx >= -1 && dy >= -1 && dx < 17 && dy < 17) {
                return slot;
            }
        }
        return null;
    }

    public void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        menu.clicked(slotId, button, input, minecraft.player);
    }

    // The left button (SDL 1) clicks a slot with button 0, the right (SDL 3) with button 1.
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        Slot slot = findSlot(event.x(), event.y());
        // Only a plain pickup on a slot is sent, where the game's screen also turns shift-clicks
        // into quick moves, middle clicks into clones, double clicks into collecting and clicks
        // outside the window into drops.
        if (slot == null || event.button() != 1 && event.button() != 3) {
            return false;
        }
        slotClicked(slot, slot.index, event.button() == 1 ? 0 : 1, ContainerInput.PICKUP);
        return true;
    }
}
