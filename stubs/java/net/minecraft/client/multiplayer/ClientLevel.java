// Stand-in for the world the client has joined: its tick rate, and the sounds played in it.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.entity.player.Player;

public class ClientLevel {
    private final TickRateManager tickRateManager = new TickRateManager();

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    /**
     * The source and any position are ignored here, whereas the game's level plays sounds at a
     * place in the world.
     */
    public void playSound(Player source, Holder<SoundEvent> sound, float volume, float pitch) {
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound.value(), volume, pitch));
    }
}
