// Stand-in for Fabric API's key mapping registry: it hands a mod's key mapping to the game's
// options, whose key mappings the game's controls list.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

import org.apache.commons.lang3.ArrayUtils;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static KeyMapping registerKeyBinding(KeyMapping keyMapping) {
        Options options = Minecraft.getInstance().options;
        // Duplicates are appended here; Fabric API throws when the same mapping or name is
        // registered twice.
        options.keyMappings = ArrayUtils.add(options.keyMappings, keyMapping);
        return keyMapping;
    }
}
