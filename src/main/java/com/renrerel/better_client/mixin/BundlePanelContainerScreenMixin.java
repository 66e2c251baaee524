/*
 * Ties every container screen's drawing to the bundle panel that BundlePanelEvent keeps for it.
 * The panel is drawn after the screen's own frame, and the contents pass is skipped when the panel
 * stands in the inventory's place. Screens without a panel run unchanged.
 */
package com.renrerel.better_client.mixin;

import com.renrerel.better_client.client.events.BundlePanelEvent;
import com.renrerel.better_client.screen.BundlePanelScreen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Draws the bundle panel after the screen; while the panel takes the inventory's place, the
// inventory's own contents are neither drawn nor hovered.
@Mixin(AbstractContainerScreen.class)
public class BundlePanelContainerScreenMixin {
    @Shadow
    public Slot hoveredSlot;

    /**
     * At TAIL, so the panel lands on top of everything the screen drew this frame.
     */
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void better_client$render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta,
                                      CallbackInfo callback) {
        BundlePanelScreen panel = BundlePanelEvent.panel((Screen) (Object) this);
        if (panel != null) {
            panel.render(graphics, mouseX, mouseY, delta);
        }
    }

    @Inject(method = "extractContents", at = @At("HEAD"), cancellable = true)
    private void better_client$hideContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                            CallbackInfo callback) {
        BundlePanelScreen panel = BundlePanelEvent.panel((Screen) (Object) this);
        if (panel != null && panel.replacesInventory()) {
            // Cleared here because the skipped pass draws nothing, so no slot behind the panel
            // keeps counting as hovered.
            hoveredSlot = null;
            callback.cancel();
        }
    }
}
