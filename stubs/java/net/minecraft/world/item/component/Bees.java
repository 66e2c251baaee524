// Stand-in for the game's bees component: the bees an item carries.
package net.minecraft.world.item.component;

import java.util.List;

public record Bees(List<String> bees) {
    public static final Bees EMPTY = new Bees(List.of());
}
