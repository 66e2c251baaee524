/*
 * Routes a Screen's input to the bundle panel that BundlePanelEvent holds for it, before the
 * screen sees it. Each mouse, key and character hook runs at HEAD. When the panel reports that it
 * used the event, the hook sets the return value to true, which ends the screen's own handler
 * there. The screen's tick drives the panel afterwards, and removing the screen closes its panel
 * through BundlePanelEvent. Every screen extends Screen, so each hook first looks the panel up and
 * does nothing when there is none.
 */
package com.renrerel.better_client.mixin;

import com.renrerel.better_client.client.events.BundlePanelEvent;
import com.renrerel.better_client.screen.BundlePanelScreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Input reaches the inventory screen's bundle panel first and stops there when the panel takes
// it; the screen's tick and leaving the screen reach the panel too.
@Mixin(Screen.class)
public class BundlePanelScreenMixin {
    /**
     * One lookup shared by every hook; a null result means this screen has no panel.
     */
    @Unique
    private BundlePanelScreen better_client$panel() {
        return BundlePanelEvent.panel((Screen) (Object) this);
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void better_client$mouseClicked(MouseButtonEvent event, boolean doubleClick,
                                            CallbackInfoReturnable<Boolean> callback) {
        BundlePanelScreen panel = better_client$panel();
        if (panel != null && panel.mouseClicked(event, doubleClick)) {
            // Setting a return value on a cancellable callback cancels the rest of mouseClicked,
            // so the screen never handles a click the panel took.
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "mouseReleased", at = @At("HEAD"), cancellable = true)
    private void better_client$mouseReleased(MouseButtonEvent event, CallbackInfoReturnable<Boolean> callback) {
        BundlePanelScreen panel = better_client$panel();
        if (panel != null && panel.mouseReleased(event)) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
    private void better_client$mouseDragged(MouseButtonEvent event, double dragX, double dragY,
                                            CallbackInfoReturnable<Boolean> callback) {
        BundlePanelScreen panel = better_client$panel();
        if (panel != null && panel.mouseDragged(event)) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void better_client$mouseScrolled(double x, double y, double horizontal, double vertical,
                                             CallbackInfoReturnable<Boolean> callback) {
        BundlePanelScreen panel = better_client$panel();
        // Only the vertical wheel distance reaches the panel; horizontal scrolling is not passed
        // on.
        if (panel != null && panel.mouseScrolled(x, y, vertical)) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void better_client$keyPressed(KeyEvent event, CallbackInfoReturnable<Boolean> callback) {
        BundlePanelScreen panel = better_client$panel();
        if (panel != null && panel.keyPressed(event)) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "charTyped", at = @At("HEAD"), cancellable = true)
    private void better_client$charTyped(CharacterEvent event, CallbackInfoReturnable<Boolean> callback) {
        BundlePanelScreen panel = better_client$panel();
        if (panel != null && panel.charTyped(event)) {
            callback.setReturnValue(true);
        }
    }

    @Inject(method = "isInputCaptured", at = @At("RETURN"), cancellable = true)
    private void better_client$isInputCaptured(CallbackInfoReturnable<Boolean> callback) {
        BundlePanelScreen panel = better_client$panel();
        // Works on the screen's own answer at RETURN and only turns false into true, so input the
        // screen already captures stays captured.
        if (!callback.getReturnValue() && panel != null && panel.capturesInput()) {
            callback.setReturnValue(true);
        }
    }

    /**
     * At TAIL, so the panel's tick comes after the screen's own.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void better_client$tick(CallbackInfo callback) {
        BundlePanelScreen panel = better_client$panel();
        if (panel != null) {
            panel.tick();
        }
    }

    @Inject(method = "removed", at = @At("HEAD"))
    private void better_client$removed(CallbackInfo callback) {
        // At HEAD, so BundlePanelEvent.close runs before the screen's own removal steps.
        BundlePanelEvent.close((Screen) (Object) this);
    }
}
