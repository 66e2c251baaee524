// Stand-in for the game's item stack components that the mod reads.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.Bees;
import net.minecraft.world.item.component.BundleContents;

public final class DataComponents {
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = new DataComponentType<>("bundle_contents");
    public static final DataComponentType<Bees> BEES = new DataComponentType<>("bees");
    public static final DataComponentType<Identifier> TOOLTIP_STYLE = new DataComponentType<>("tooltip_style");

    private DataComponents() {}
}
