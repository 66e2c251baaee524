package com.renrerel.better_client.service;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Silences sounds caused by container clicks this mod makes. All sounds are
 * suppressed while an action runs; bundle sounds stay suppressed for a short
 * time afterwards.
 */
public final class QuietClicks {
    /**
     * A depth counter lets calls nest: suppression of all sounds lasts until the outermost run()
     * returns.
     */
    private static int depth;
    private static long quietUntil;

    private QuietClicks() {
    }

    public static void run(Runnable action) {
        depth++;
        // The quiet window ends 2 seconds after the latest start. Math.max never shortens a later
        // deadline already set.
        quietUntil = Math.max(quietUntil, System.nanoTime() + 2_000_000_000L);
        try {
            action.run();
        } finally {
            depth--;
        }
    }

    public static boolean active() {
        return depth > 0;
    }

    /** Whether the given sound should be suppressed. */
    public static boolean suppress(Holder<SoundEvent> sound) {
        if (depth > 0) {
            return true;
        }
        // Outside an action, a null sound or an expired window suppresses nothing.
        if (sound == null || System.nanoTime() >= quietUntil) {
            return false;
        }
        // After the action only bundle sounds are suppressed.
        Identifier location = sound.value().location();
        return location.equals(SoundEvents.BUNDLE_INSERT.location())
                || location.equals(SoundEvents.BUNDLE_REMOVE_ONE.location())
                || location.equals(SoundEvents.BUNDLE_INSERT_FAIL.location());
    }
}
