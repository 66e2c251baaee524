// Stand-in for the player's inventory menu: a crafting result slot that belongs to no inventory,
// then the main inventory, the hotbar and the offhand, placed as the inventory screen shows them.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        addSlot(new Slot(new SimpleContainer(1), 0, 154, 28));
        // Main starts at menu index 1 here, but at 9 in the game, after the crafting and armour
        // slots.
        for (int position = 9; position < 36; position++) {
            addSlot(new Slot(inventory, position, 8 + position % 9 * 18, 84 + (position / 9 - 1) * 18));
        }
        for (int position = 0; position < 9; position++) {
            addSlot(new Slot(inventory, position, 8 + position * 18, 142));
        }
        addSlot(new Slot(inventory, 40, 77, 62));
    }
}
