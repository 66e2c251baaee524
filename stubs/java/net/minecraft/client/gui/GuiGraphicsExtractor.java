// Stand-in for the game's GUI renderer: it draws nothing and keeps a readable list of what was
// drawn, each line with its kind and position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    public final List<String> drawn = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    private void add(String kind, String what, int x, int y) {
        Vector2f at = pose.transformPosition(new Vector2f(x, y));
        drawn.add(kind + " " + what + " @" + Math.round(at.x) + "," + Math.round(at.y));
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void nextStratum() {
        drawn.add("stratum");
    }

    /**
     * Colour and shadow are ignored; only the text and its transformed position are recorded.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        add("text", "\"" + text + "\"", x, y);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.plain(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        add("fill", (x2 - x1) + "x" + (y2 - y1) + " #" + Integer.toHexString(color), x1, y1);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        add("blit", texture + " " + width + "x" + height, x, y);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        add("blit", texture + " " + width + "x" + height, x, y);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        add("sprite", sprite + " " + width + "x" + height, x, y);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            add("item", stack.toString(), x, y);
        }
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        itemDecorations(font, stack, x, y, null);
    }

    // A null count text draws the stack's count when it is not 1; an empty one draws none.
    public void itemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
        // Only the count is recorded, where the game also draws the stack's durability bar and
        // cooldown overlay here.
        String count = countText == null && stack.getCount() != 1 ? Integer.toString(stack.getCount()) : countText;
        if (!stack.isEmpty() && count != null && !count.isEmpty()) {
            text(font, count, x + 17 - font.width(count), y + 9, -1, true);
        }
    }

    public void setTooltipForNextFrame(Component text, int x, int y) {
        // Recorded at once on every call, where the game keeps a single tooltip per frame and
        // draws it after everything else.
        add("tooltip", "\"" + text.getString() + "\"", x, y);
    }

    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<?> image, int x, int y,
                                       Identifier style, boolean focused) {
        add("tooltip", lines.stream().map(line -> "\"" + line.getString() + "\"").toList().toString(), x, y);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        add("scissor", (x2 - x1) + "x" + (y2 - y1), x1, y1);
    }

    public void disableScissor() {
        drawn.add("scissor off");
    }
}
