// Stand-in for the game's key mapping: a translated name, a key and a category.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;

public class KeyMapping {
    private final String name;
    private final String category;
    private final int key;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    public boolean matches(KeyEvent event) {
        // Key code only; the game also matches scan codes when the key code is unknown.
        return event.key() == key;
    }
}
