// Stand-in for the game's sprite button: a click on it runs its action.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class ImageButton extends AbstractWidget {
    private final Identifier sprite;
    private final Consumer<ImageButton> onPress;

    public ImageButton(int x, int y, int width, int height, Identifier sprite, Consumer<ImageButton> onPress) {
        super(x, y, width, height);
        this.sprite = sprite;
        this.onPress = onPress;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Runs for any mouse button at any position, where the game's button needs the left button
        // over it and plays a click sound.
        onPress.accept(this);
        return true;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, getX(), getY(), width, height);
    }
}
