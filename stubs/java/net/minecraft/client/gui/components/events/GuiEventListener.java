// Stand-in for the game's GUI element that takes input and focus.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
    void setFocused(boolean focused);

    boolean isFocused();

    /**
     * Abstract here, where the game's interface gives isMouseOver a default that returns false.
     */
    boolean isMouseOver(double x, double y);

    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    default boolean keyPressed(KeyEvent event) {
        return false;
    }

    default boolean charTyped(CharacterEvent event) {
        return false;
    }
}
