// Stand-in for the game's options that the chat reads, at their defaults.
package net.minecraft.client;

public class Options {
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
