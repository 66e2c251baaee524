/*
 * Hooks the client's disconnect and world join so ChatHistoryManager can save the chat on the way
 * out and restore it on the next join.
 */
package com.renrerel.better_client.mixin;

import com.renrerel.better_client.service.ChatHistoryManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Keeps the chat when the player leaves, and puts it back when the player next joins.
@Mixin(Minecraft.class)
public class ChatHistoryMinecraftMixin {
    @Shadow
    @Final
    public Gui gui;

    /**
     * At HEAD, while the chat still holds the messages to save.
     */
    @Inject(method = "disconnect", at = @At("HEAD"))
    private void better_client$leave(CallbackInfo callback) {
        ChatHistoryManager.onLeave(gui.getChat());
    }

    /**
     * At TAIL, after joining is done, so restored messages go into the chat the new session uses.
     */
    @Inject(method = "joinWorld", at = @At("TAIL"))
    private void better_client$join(CallbackInfo callback) {
        ChatHistoryManager.onJoin(gui.getChat());
    }
}
