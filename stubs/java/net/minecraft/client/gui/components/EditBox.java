// Stand-in for the game's text box: focus, typed characters, Backspace, a responder, a hint.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.sdl.SDLKeycode;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private Component hint = Component.empty();
    private int maxLength = 32;
    private Consumer<String> responder = value -> { };

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
        this.font = font;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    private void setValue(String next) {
        // A value longer than the maximum length is refused whole, where the game's box cuts it
        // down to the maximum length.
        if (!next.equals(value) && next.length() <= maxLength) {
            value = next;
            responder.accept(value);
        }
    }

    // Text input methods of the platform are not used here.
    public void preeditUpdated(Object event) {
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return isMouseOver(event.x(), event.y());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace at the end of the text is handled, where the game's box edits at a cursor
        // and also handles arrows, Delete, selection and clipboard keys.
        if (!isFocused() || event.key() != SDLKeycode.SDLK_BACKSPACE || value.isEmpty()) {
            return false;
        }
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !visible) {
            return false;
        }
        setValue(value + Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (visible) {
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
            graphics.text(font, value.isEmpty() && !isFocused() ? hint.getString() : value, getX() + 4, getY() + 4, -1, true);
        }
    }
}
