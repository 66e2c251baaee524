// Stand-in for the game's effect helpers: an effect's time left as m:ss.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public final class MobEffectUtil {
    private MobEffectUtil() {}

    public static Component formatDuration(MobEffectInstance effect, float multiplier, float tickrate) {
        // The game shows infinite effects as translated text, while here they give a number.
        int seconds = (int) (effect.getDuration() * multiplier / tickrate);
        return Component.literal(String.format("%d:%02d", seconds / 60, seconds % 60));
    }
}
