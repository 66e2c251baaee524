// Stand-in for the game's item tags that the mod reads.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> BUNDLES = new TagKey<>(Identifier.withDefaultNamespace("bundles"));

    private ItemTags() {}
}
