// Stand-in for the game's colour helpers.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    public static int black(float alpha) {
        return Math.round(alpha * 255.0F) << 24;
    }

    public static int white(float alpha) {
        return black(alpha) | 0xFFFFFF;
    }
}
