// Stand-in for the game's player: inventory, open menu, effects, and the sounds it makes.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;

public class Player {
    private final Inventory inventory = new Inventory();
    private final ClientLevel level;
    private final List<MobEffectInstance> effects = new ArrayList<>();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;

    public Player(ClientLevel level) {
        this.level = level;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects;
    }

    public void addEffect(MobEffectInstance effect) {
        // The effect is appended even when the same effect is already active, whereas the game's
        // entity merges or replaces it.
        effects.add(effect);
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(this, Holder.direct(sound), volume, pitch);
    }
}
