// Stand-in for the game's options that the chat reads, at their defaults, and the key mappings
// that the controls list.
package net.minecraft.client;

public class Options {
    /**
     * Empty here, where the game's options hold every key mapping.
     */
    public KeyMapping[] keyMappings = new KeyMapping[0];
    private final OptionInstance<Double> chatOpacity = new OptionInstance<>(1.0);
    private final OptionInstance<Double> textBackgroundOpacity = new OptionInstance<>(0.5);
    private final OptionInstance<Double> chatLineSpacing = new OptionInstance<>(0.0);

    public OptionInstance<Double> chatOpacity() {
        return chatOpacity;
    }

    public OptionInstance<Double> textBackgroundOpacity() {
        return textBackgroundOpacity;
    }

    public OptionInstance<Double> chatLineSpacing() {
        return chatLineSpacing;
    }
}
