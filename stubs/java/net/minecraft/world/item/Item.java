// Stand-in for the game's item: an id, a stack size, tags and default components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public class Item {
    private final Identifier id;
    private final int maxStackSize;
    private final Set<TagKey<Item>> tags;
    protected final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public Item(String path, int maxStackSize, Set<TagKey<Item>> tags) {
        this.id = Identifier.withDefaultNamespace(path);
        this.maxStackSize = maxStackSize;
        this.tags = tags;
    }

    public Identifier id() {
        return id;
    }

    public int maxStackSize() {
        return maxStackSize;
    }

    public boolean is(TagKey<Item> tag) {
        return tags.contains(tag);
    }

    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    // The English name, made from the id: ender_pearl gives "Ender Pearl".
    public Component getName() {
        // The game's item takes its name from the language's item key instead.
        StringBuilder name = new StringBuilder();
        for (String word : id.path().split("_")) {
            name.append(name.isEmpty() ? "" : " ").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    // A click with this item carried onto a slot; true when the item handled it.
    public boolean overrideStackedOnOther(ItemStack carried, Slot slot, int button, Player player) {
        return false;
    }

    // A click onto this item's slot with another stack carried; true when the item handled it.
    public boolean overrideOtherStackedOnMe(ItemStack self, ItemStack carried, Slot slot, int button, Player player,
                                            AbstractContainerMenu menu) {
        return false;
    }
}
