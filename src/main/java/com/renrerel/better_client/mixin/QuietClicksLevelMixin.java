/*
 * Puts QuietClicks in front of every sound the client level plays, so a sound it flags is dropped
 * before it is played.
 */
package com.renrerel.better_client.mixin;

import com.renrerel.better_client.service.QuietClicks;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Drops the sounds of the mod's own clicks.
@Mixin(ClientLevel.class)
public class QuietClicksLevelMixin {
    @Inject(method = "playSound", at = @At("HEAD"), cancellable = true)
    private void better_client$quiet(Player source, Holder<SoundEvent> sound, float volume, float pitch,
                                     CallbackInfo callback) {
        // QuietClicks decides from the sound alone; the player, volume and pitch play no part in
        // it.
        if (QuietClicks.suppress(sound)) {
            callback.cancel();
        }
    }
}
