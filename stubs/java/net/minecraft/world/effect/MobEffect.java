// Stand-in for the game's status effect: only its name.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public record MobEffect(Component getDisplayName) {}
