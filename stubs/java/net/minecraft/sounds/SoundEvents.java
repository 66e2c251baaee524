// Stand-in for the game's sound events: the bundle's sounds.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent BUNDLE_INSERT = of("item.bundle.insert");
    public static final SoundEvent BUNDLE_INSERT_FAIL = of("item.bundle.insert_fail");
    public static final SoundEvent BUNDLE_REMOVE_ONE = of("item.bundle.remove_one");

    private SoundEvents() {}

    private static SoundEvent of(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }
}
