// Stand-in for the game's container menu: its slots, the cursor stack and what a click does.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected void addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    // Button 0 picks up, places, merges or swaps; button 1 takes half or places one.
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // Only indexes in the slot list work; the game's menu also takes -999 for a click outside
        // the window, which throws here.
        Slot slot = getSlot(slotId);
        ItemStack inSlot = slot.getItem();
        if (!carried.isEmpty() && carried.getItem().overrideStackedOnOther(carried, slot, button, player)
                || !inSlot.isEmpty() && inSlot.getItem().overrideOtherStackedOnMe(inSlot, carried, slot, button, player, this)) {
            setCarried(carried);
            return;
        }
        if (carried.isEmpty()) {
            int taken = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
            setCarried(inSlot.split(taken));
            if (inSlot.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            }
        } else if (inSlot.isEmpty() || ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int placed = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - inSlot.getCount());
            if (placed > 0) {
                ItemStack part = carried.split(placed);
                if (inSlot.isEmpty()) {
                    slot.set(part);
                } else {
                    inSlot.grow(placed);
                }
            }
            setCarried(carried);
        } else {
            // Swaps whatever the slot's stack limit, while the game's menu swaps only when the
            // carried stack fits.
            slot.set(carried);
            setCarried(inSlot);
        }
    }
}
