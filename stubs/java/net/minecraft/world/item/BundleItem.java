// Stand-in for the game's bundle: fullness, selection, and the clicks that fill and empty it.
package net.minecraft.world.item;

import com.mojang.serialization.DataResult;

import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.BundleContents;

import org.apache.commons.lang3.math.Fraction;

public class BundleItem extends Item {
    public BundleItem(String path) {
        super(path, 1, Set.of(ItemTags.BUNDLES));
        components.put(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY);
    }

    public static float getFullnessDisplay(ItemStack stack) {
        DataResult<Fraction> weight = stack.getOrDefault(DataComponents.BUNDLE_CONTENTS, BundleContents.EMPTY).weight();
        return weight.isError() ? 1.0F : weight.getOrThrow().floatValue();
    }

    public static void toggleSelectedItem(ItemStack bundle, int index) {
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        if (contents != null) {
            BundleContents.Mutable mutable = contents.asMutable();
            mutable.toggleSelectedItem(index);
            bundle.set(DataComponents.BUNDLE_CONTENTS, mutable.toImmutable());
        }
    }

    // The carried bundle, clicked with button 0 onto a slot holding items, takes in as many as fit.
    @Override
    public boolean overrideStackedOnOther(ItemStack bundle, Slot slot, int button, Player player) {
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        // Only button 0 is handled here, whereas the game's bundle also empties one stack into an
        // empty slot on button 1.
        if (contents == null || button != 0 || !slot.hasItem()) {
            return false;
        }
        BundleContents.Mutable mutable = contents.asMutable();
        ItemStack rest = slot.getItem().copy();
        if (insert(bundle, mutable, rest, player)) {
            slot.set(rest.isEmpty() ? ItemStack.EMPTY : rest);
        }
        return true;
    }

    // Button 0 puts the carried stack in; button 1 with an empty cursor takes the selected stack out.
    @Override
    public boolean overrideOtherStackedOnMe(ItemStack bundle, ItemStack carried, Slot slot, int button, Player player,
                                            AbstractContainerMenu menu) {
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        if (contents == null) {
            return false;
        }
        BundleContents.Mutable mutable = contents.asMutable();
        if (button == 0 && !carried.isEmpty()) {
            insert(bundle, mutable, carried, player);
            return true;
        }
        // With an empty bundle this returns false and the plain click runs, so the bundle itself
        // is picked up, whereas the game's bundle returns true and stays in place.
        if (button == 1 && carried.isEmpty() && !contents.isEmpty()) {
            menu.setCarried(mutable.removeOne());
            bundle.set(DataComponents.BUNDLE_CONTENTS, mutable.toImmutable());
            play(player, SoundEvents.BUNDLE_REMOVE_ONE);
            return true;
        }
        return false;
    }

    private static boolean insert(ItemStack bundle, BundleContents.Mutable mutable, ItemStack stack, Player player) {
        if (mutable.tryInsert(stack) == 0) {
            play(player, SoundEvents.BUNDLE_INSERT_FAIL);
            return false;
        }
        bundle.set(DataComponents.BUNDLE_CONTENTS, mutable.toImmutable());
        play(player, SoundEvents.BUNDLE_INSERT);
        return true;
    }

    private static void play(Player player, SoundEvent sound) {
        // The pitch is fixed here, while the game's bundle varies it at random.
        player.playSound(sound, 0.8F, 1.0F);
    }
}
