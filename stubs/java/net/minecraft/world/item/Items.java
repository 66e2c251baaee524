// Stand-in for the game's items: the few that the mod's jobs and their checks use.
package net.minecraft.world.item;

import java.util.Set;

public final class Items {
    public static final Item DIRT = new Item("dirt", 64, Set.of());
    public static final Item STONE = new Item("stone", 64, Set.of());
    public static final Item ENDER_PEARL = new Item("ender_pearl", 16, Set.of());
    public static final Item DIAMOND_SWORD = new Item("diamond_sword", 1, Set.of());
    public static final Item BUNDLE = new BundleItem("bundle");

    private Items() {}
}
