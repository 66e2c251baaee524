// Stand-in for the game's chat: messages newest first, wrapped into rows, scrolling, deletions
// that wait until their tick, and drawing through a ChatGraphicsAccess.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.util.ARGB;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public class ChatComponent {
    // A message may be deleted only this many ticks after it arrived; until then the deletion waits.
    private static final int DELETION_DELAY = 60;
    private final Minecraft minecraft;
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private final List<DelayedMessageDeletion> messageDeletionQueue = new ArrayList<>();
    private int chatScrollbarPos;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addMessage(Component content, MessageSignature signature) {
        GuiMessage message = new GuiMessage(minecraft.gui.getGuiTicks(), content, signature);
        addMessageToQueue(message);
        addMessageToDisplayQueue(message);
    }

    private void addMessageToQueue(GuiMessage message) {
        // The list grows without limit, where the game keeps at most 100 messages and 100 rows and
        // drops the oldest.
        allMessages.add(0, message);
    }

    private void addMessageToDisplayQueue(GuiMessage message) {
        List<FormattedCharSequence> rows = ComponentRenderUtils.wrapComponents(message.content(),
                Mth.floor(getWidth() / getScale()), minecraft.font);
        for (int row = 0; row < rows.size(); row++) {
            trimmedMessages.add(0, new GuiMessage.Line(message, rows.get(row), row == rows.size() - 1));
        }
    }

    public void deleteMessage(MessageSignature signature) {
        for (GuiMessage message : allMessages) {
            if (signature.equals(message.signature())) {
                messageDeletionQueue.add(new DelayedMessageDeletion(signature, message.addedTime() + DELETION_DELAY));
                tick();
                return;
            }
        }
    }

    public void tick() {
        int now = minecraft.gui.getGuiTicks();
        messageDeletionQueue.removeIf(deletion -> {
            if (now < deletion.deletableAfter()) {
                return false;
            }
            // The message and its rows are removed outright, where the game replaces the message
            // with a marker saying it was deleted.
            allMessages.removeIf(message -> deletion.signature().equals(message.signature()));
            trimmedMessages.removeIf(line -> deletion.signature().equals(line.parent().signature()));
            return true;
        });
    }

    public void scrollChat(int rows) {
        chatScrollbarPos = Math.clamp(chatScrollbarPos + rows, 0, Math.max(0, trimmedMessages.size() - getLinesPerPage()));
    }

    public void clearMessages(boolean clearSentHistory) {
        // clearSentHistory is ignored, where the game also clears the history of sent messages
        // when it is true.
        allMessages.clear();
        trimmedMessages.clear();
        messageDeletionQueue.clear();
        chatScrollbarPos = 0;
    }

    public int getWidth() {
        return 320;
    }

    public double getScale() {
        return 1.0;
    }

    public int getLineHeight() {
        return (int) (9.0 * (minecraft.options.chatLineSpacing().get() + 1.0));
    }

    public int getLinesPerPage() {
        // Always 180 pixels of rows, where the game uses the focused chat height only while the
        // chat is open and a smaller unfocused height otherwise.
        return 180 / getLineHeight();
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int ticks, boolean focused) {
        render(new DrawingGraphicsAccess(graphics), minecraft.guiHeight, ticks,
                focused ? DisplayMode.FOREGROUND : DisplayMode.BACKGROUND);
    }

    // Rows go upward from the chat's bottom, newest lowest; in the background they fade out.
    public void render(ChatGraphicsAccess graphics, int screenHeight, int ticks, DisplayMode displayMode) {
        int linesPerPage = getLinesPerPage();
        int lineHeight = getLineHeight();
        double scale = getScale();
        int chatBottom = Mth.floor((screenHeight - 40) / scale);
        int backgroundWidth = Mth.ceil(getWidth() / scale);
        float textOpacity = minecraft.options.chatOpacity().get().floatValue() * 0.9F + 0.1F;
        float backgroundOpacity = minecraft.options.textBackgroundOpacity().get().floatValue();
        double spacing = minecraft.options.chatLineSpacing().get();
        int entryBottomToMessageY = (int) Math.round(8.0 * (spacing + 1.0) - 4.0 * spacing);
        int shown = Math.min(trimmedMessages.size() - chatScrollbarPos, linesPerPage);
        for (int lineIndex = 0; lineIndex < shown; lineIndex++) {
            GuiMessage.Line line = trimmedMessages.get(lineIndex + chatScrollbarPos);
            int row = lineIndex;
            double fade = Mth.clamp((1.0 - (ticks - line.addedTime()) / 200.0) * 10.0, 0.0, 1.0);
            float alpha = displayMode.foreground ? 1.0F : (float) (fade * fade);
            if (row >= linesPerPage || alpha <= 0.00001F) {
                continue;
            }
            int entryBottom = chatBottom - row * lineHeight;
            graphics.fill(-4, entryBottom - lineHeight, backgroundWidth + 8, entryBottom, ARGB.black(alpha * backgroundOpacity));
            graphics.handleMessage(entryBottom - entryBottomToMessageY, alpha * textOpacity, line.content());
        }
    }

    public enum DisplayMode {
        BACKGROUND(false),
        FOREGROUND(true);

        public final boolean foreground;

        DisplayMode(boolean foreground) {
            this.foreground = foreground;
        }
    }

    public interface ChatGraphicsAccess {
        void fill(int x1, int y1, int x2, int y2, int color);

        void handleMessage(int y, float opacity, FormattedCharSequence message);
    }

    private final class DrawingGraphicsAccess implements ChatGraphicsAccess {
        private final GuiGraphicsExtractor graphics;

        private DrawingGraphicsAccess(GuiGraphicsExtractor graphics) {
            this.graphics = graphics;
        }

        @Override
        public void fill(int x1, int y1, int x2, int y2, int color) {
            graphics.fill(x1, y1, x2, y2, color);
        }

        @Override
        public void handleMessage(int y, float opacity, FormattedCharSequence message) {
            graphics.text(minecraft.font, message, 0, y, ARGB.white(opacity), false);
        }
    }

    public record DelayedMessageDeletion(MessageSignature signature, int deletableAfter) {}
}
