// Stand-in for the game's kinds of menu click: the mod clicks with PICKUP.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP
}
