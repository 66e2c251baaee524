// Stand-in for the game's tick rate: 20 ticks a second.
package net.minecraft.world;

public class TickRateManager {
    public float tickrate() {
        return 20.0F;
    }
}
