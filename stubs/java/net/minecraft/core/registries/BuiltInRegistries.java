// Stand-in for the game's built-in registries: the item registry names each item by its id.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();

    private BuiltInRegistries() {}

    public static final class ItemRegistry {
        public Identifier getKey(Item item) {
            return item.id();
        }
    }
}
