/*
 * Gives the bundle-up handler a look at every key press made while a screen is open, before the
 * game routes the key anywhere else.
 */
package com.renrerel.better_client.mixin;

import com.renrerel.better_client.client.events.BundleUpEvent;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Hands each key press in a screen to Bundle Up before the screen handles it.
@Mixin(KeyboardHandler.class)
public class BundleUpKeyboardMixin {
    @Shadow
    @Final
    private Minecraft minecraft;

    @Inject(method = "keyPress", at = @At("HEAD"))
    private void better_client$bundleUp(KeyEvent event, CallbackInfo callback) {
        Screen screen = minecraft.gui.screen();
        // With no screen open nothing happens. The callback is never cancelled, so the key still
        // reaches the screen whatever BundleUpEvent does with it.
        if (screen != null) {
            BundleUpEvent.bundleUp(minecraft, screen, event);
        }
    }
}
