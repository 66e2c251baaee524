/*
 * Adds the history separator to chat drawing in three steps per render call. At the start, a
 * layout is computed from the chat's messages, scroll position and size. Each time a line's row is
 * assigned, it is moved by the shift that layout gives. At the end, the banner is drawn from the
 * same layout. The layout is held in a field so all three steps of one frame use one result, and
 * it is rebuilt at the start of every render.
 */
package com.renrerel.better_client.mixin;

import com.renrerel.better_client.service.HistoryBoundaryRenderer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Each frame, lines from the newest restored message up move up to leave room for the separator
// banner, which is drawn beneath that message.
@Mixin(ChatComponent.class)
public abstract class HistoryBoundaryChatMixin {
    @Shadow
    @Final
    private Minecraft minecraft;
    @Shadow
    @Final
    private List<GuiMessage> allMessages;
    @Shadow
    @Final
    private List<GuiMessage.Line> trimmedMessages;
    @Shadow
    private int chatScrollbarPos;
    /**
     * Starts as NONE so nothing shifts before the first render computes a layout.
     */
    @Unique
    private HistoryBoundaryRenderer.Layout better_client$layout = HistoryBoundaryRenderer.NONE;

    @Shadow
    public abstract int getLinesPerPage();

    @Shadow
    public abstract int getWidth();

    @Shadow
    public abstract double getScale();

    @Shadow
    public abstract int getLineHeight();

    @Inject(method = "render", at = @At("HEAD"))
    private void better_client$layout(ChatComponent.ChatGraphicsAccess graphics, int screenHeight, int ticks,
                                      ChatComponent.DisplayMode displayMode, CallbackInfo callback) {
        better_client$layout = HistoryBoundaryRenderer.layout(minecraft, allMessages, trimmedMessages,
                chatScrollbarPos, getLinesPerPage(), getWidth(), getScale());
    }

    /**
     * Runs on every store to the local named row, adding HistoryBoundaryRenderer's shift for that
     * row and the current scroll position.
     */
    @ModifyVariable(method = "render", at = @At("STORE"), name = "row")
    private int better_client$shift(int row) {
        return row + HistoryBoundaryRenderer.shiftFor(row, chatScrollbarPos, better_client$layout);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void better_client$banner(ChatComponent.ChatGraphicsAccess graphics, int screenHeight, int ticks,
                                      ChatComponent.DisplayMode displayMode, CallbackInfo callback) {
        // Drawn at TAIL so the banner lands over the lines just drawn, using the same scroll
        // position, page size and scale that built the layout at HEAD.
        HistoryBoundaryRenderer.draw(graphics, displayMode, screenHeight, ticks, 0, getLineHeight(), getScale(),
                getWidth(), chatScrollbarPos, getLinesPerPage(), better_client$layout);
    }
}
