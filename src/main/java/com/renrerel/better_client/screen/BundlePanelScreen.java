/*
 * Draws and drives a bundle panel attached to an inventory screen. Expanded, it is a framed grid
 * of bundle contents with a title, search box, collapse button and status footer; collapsed, it is
 * a small toggle button on the inventory. The screen forwards ticks, rendering and input events
 * here. render, mouseClicked, mouseScrolled and replacesInventory each start with updateLayout,
 * which refreshes the session snapshot, shifts the inventory's left edge, recomputes the panel and
 * its column count, and drops cached cells when that count changes. Cells are refilled only during
 * render, so click and scroll hit-testing reads the last drawn frame. Input handlers return true
 * to consume an event and false to pass it on.
 */
package com.renrerel.better_client.screen;

import com.renrerel.better_client.BetterClient;
import com.renrerel.better_client.config.Config;
import com.renrerel.better_client.mixin.accessor.BundlePanelContainerScreenAccessor;
import com.renrerel.better_client.mixin.accessor.BundlePanelRecipeBookAccessor;
import com.renrerel.better_client.service.BundlePanelSession;
import com.renrerel.better_client.service.MinecraftBundlePanelMenu;
import com.renrerel.better_client.utils.mc.KeyUtils;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.component.DataComponents;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.sdl.SDLKeyboard;
import org.lwjgl.sdl.SDLKeycode;
import org.lwjgl.sdl.SDLMouse;

public final class BundlePanelScreen {
    /**
     * Side of one square grid cell in pixels; grid positions, row counts and hit-testing all
     * divide or multiply by it.
     */
    private static final int CELL_SIZE = 18;
    private static final int PADDING = 7;
    /**
     * Extra pixels allowed below the grid's scissor box. renderCount places a count's bottom at y
     * + 10 + lineHeight, which can pass the bottom of an 18-pixel cell in the last visible row.
     */
    private static final int COUNT_OVERHANG = 2;
    /**
     * Height kept free under the grid for the single footer line (working, failure, empty or
     * scroll status).
     */
    private static final int FOOTER_BAND = 14;
    private static final int TEXT_MARGIN = 2;
    private static final Identifier INVENTORY = Identifier.withDefaultNamespace(
        "textures/gui/container/inventory.png"
    );
    private static final Identifier BUTTON = Identifier.withDefaultNamespace("widget/button");
    private static final Identifier BUTTON_HOVER = Identifier.withDefaultNamespace(
        "widget/button_highlighted"
    );

    private final Minecraft minecraft = Minecraft.getInstance();
    private final InventoryScreen screen;
    private final BundlePanelSession session;
    private final EditBox search;
    /**
     * Cells from the most recent render, laid out row by row with `columns` per row. They are
     * cleared whenever the search text or column count changes and stay empty until the next
     * render calls session.cells.
     */
    private List<BundlePanelSession.Cell> cells = List.of();
    private BundlePanelSession.Layout layout;
    /**
     * True while the panel is shown in place of the inventory. It is set only when the toggle is
     * clicked in SWITCH placement. updateLayout clears it as soon as the placement is not SWITCH
     * or the recipe book is visible.
     */
    private boolean replacement;
    /**
     * Set when a press lands on the panel or toggle, so the matching release and any drag are
     * consumed too. mouseReleased clears it.
     */
    private boolean shieldRelease;
    /**
     * Index of the first visible row. It is only clamped during render, so scrolling may push it
     * out of range for a moment.
     */
    private int offset;
    private int columns;
    /**
     * Fractional wheel amount carried between shift-scroll events until it reaches a whole step.
     */
    private double wheel;
    /**
     * Session state snapshot, refreshed by updateLayout, that every drawing and input decision in
     * a frame reads.
     */
    private BundlePanelSession.State shown;
    private BundlePanelSession.Outcome lastOutcome;
    /**
     * System.nanoTime deadline until which the last failure is shown in the footer; 0 when the
     * last outcome was not a failure.
     */
    private long failureUntil;

    public BundlePanelScreen(InventoryScreen screen) {
        this.screen = screen;
        this.session = new BundlePanelSession(
            new MinecraftBundlePanelMenu(screen),
            BetterClient.config.bundlePanelView,
            BetterClient.config.bundlePanelExpanded
        );
        // The 136-pixel width is only a starting value; updateLayout resizes and moves the box
        // every frame.
        this.search = new EditBox(minecraft.font, 0, 0, 136, 16, text("search"));
        this.search.setHint(text("search"));
        this.search.setMaxLength(128);
        // Each edit re-runs the session search and drops the cached cells and scroll position,
        // because the filtered list can have a different length. The grid starts again at the top
        // on the next render.
        this.search.setResponder(value -> {
            session.search(value);
            cells = List.of();
            offset = 0;
        });
        // Takes an initial snapshot so available() and the input handlers have a state before the
        // first updateLayout.
        this.shown = session.state();
    }

    public EditBox searchField() {
        return search;
    }

    public void tick() {
        // The session learns whether anything is held before it advances, so its tick sees the
        // current input.
        session.inputHeld(anyInputHeld());
        session.tick();
    }

    public void close() {
        // Unfocuses the search first so the box does not keep the screen's focus or a pending
        // composition after the panel closes.
        focusSearch(false);
        session.cancel();
    }

    /**
     * Reports true when any mouse button bit is set in the SDL mouse state, or when any entry of
     * the SDL keyboard state array is non-zero. A null keyboard array counts as nothing held.
     */
    private boolean anyInputHeld() {
        if (SDLMouse.SDL_GetMouseState((FloatBuffer) null, (FloatBuffer) null) != 0) {
            return true;
        }
        ByteBuffer keys = SDLKeyboard.SDL_GetKeyboardState();
        if (keys != null) {
            for (int key = 0; key < keys.limit(); key++) {
                if (keys.get(key) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void focusSearch(boolean focused) {
        if (focused) {
            screen.setFocused(search);
        } else {
            if (screen.getFocused() == search) {
                screen.setFocused(null);
            } else if (search.isFocused()) {
                search.setFocused(false);
            }
            // Clears any in-progress input-method composition text on every unfocus path.
            search.preeditUpdated(null);
        }
    }

    private BundlePanelContainerScreenAccessor geometry() {
        return (BundlePanelContainerScreenAccessor) screen;
    }

    private RecipeBookComponent<?> book() {
        return ((BundlePanelRecipeBookAccessor) screen).better_client$recipeBook();
    }

    /**
     * The panel takes part in drawing and input only while the session is busy or the snapshot has
     * at least one bag.
     */
    private boolean available() {
        return session.busy() || !shown.bags().isEmpty();
    }

    /**
     * Estimates the horizontal room taken by status effect labels to the right of the inventory at
     * the given left edge. The result is 0 without a player or level, or when less than 32 pixels
     * remain. Each effect's width is 39 plus the wider of its name and duration text, capped at
     * maxWidth, plus PADDING; the largest wins. For example, with 200 pixels free maxWidth is 193,
     * and a 60-pixel name gives min(193, 99) + 7 = 106.
     */
    private int effectsWidth(int left) {
        if (minecraft.player == null || minecraft.level == null) {
            return 0;
        }
        int available = screen.width - left - geometry().better_client$imageWidth() - 2;
        if (available < 32) {
            return 0;
        }
        int maxWidth = available >= 120 ? available - PADDING : 32;
        int result = 0;
        for (MobEffectInstance effect : minecraft.player.getActiveEffects()) {
            Component name = effect.getEffect().value().getDisplayName();
            // Amplifiers 1 to 9 get a level suffix one higher, so amplifier 1 appends the
            // translation for level 2. Amplifier 0 and values above 9 show the bare name.
            if (effect.getAmplifier() >= 1 && effect.getAmplifier() <= 9) {
                name = name
                    .copy()
                    .append(" ")
                    .append(Component.translatable("enchantment.level." + (effect.getAmplifier() + 1)));
            }
            Component duration = MobEffectUtil.formatDuration(
                effect,
                1.0F,
                minecraft.level.tickRateManager().tickrate()
            );
            result = Math.max(
                result,
                Math.min(
                    maxWidth,
                    33 + 6 + Math.max(minecraft.font.width(name), minecraft.font.width(duration))
                ) + PADDING
            );
        }
        return result;
    }

    /**
     * Recomputes everything position-dependent before each frame or event. It refreshes the
     * snapshot, asks the session where the inventory should sit, then lays out the panel. The
     * panel layout uses that new left edge and the effect width measured from it.
     */
    private void updateLayout() {
        session.inputHeld(anyInputHeld());
        shown = session.state();
        // The recipe book's own positioning gives the base left edge used for the first layout
        // pass.
        int base = book()
            .updateScreenPosition(screen.width, geometry().better_client$imageWidth());
        int left = session.inventoryLeft(
            new BundlePanelSession.LayoutInput(
                screen.width,
                screen.height,
                base,
                geometry().better_client$topPos(),
                geometry().better_client$imageWidth(),
                book().isVisible(),
                effectsWidth(base)
            ),
            available() && shown.expanded()
        );
        int old = geometry().better_client$leftPos();
        // When the inventory moves, the recipe book button is found by its position relative to
        // the old left edge and moved by the same amount. Only an ImageButton at old + 104 and
        // height / 2 - 22 is matched.
        if (old != left) {
            geometry().better_client$leftPos(left);
            // Move the recipe book button along with the shifted inventory
            for (GuiEventListener child : screen.children()) {
                if (
                    child instanceof ImageButton button
                        && button.getX() == old + 104
                        && button.getY() == screen.height / 2 - 22
                ) {
                    button.setX(left + 104);
                }
            }
        }
        layout = session.layout(
            new BundlePanelSession.LayoutInput(
                screen.width,
                screen.height,
                left,
                geometry().better_client$topPos(),
                geometry().better_client$imageWidth(),
                book().isVisible(),
                effectsWidth(left)
            )
        );
        if (
            layout.placement() != BundlePanelSession.Placement.SWITCH || book().isVisible()
        ) {
            replacement = false;
        }
        // Columns are as many whole cells as fit in the content width, at least one. For example,
        // a 150-pixel layout leaves 136 pixels, giving 7 columns. A change invalidates the cell
        // cache, which was built for the old row length.
        int nextColumns = Math.max(1, contentWidth() / CELL_SIZE);
        if (columns != nextColumns) {
            columns = nextColumns;
            cells = List.of();
            offset = 0;
        }
        search.setX(layout.x() + PADDING);
        search.setY(layout.y() + 20);
        search.setWidth(contentWidth());
        // The search box shows only while the expanded panel is actually drawn: outside SWITCH
        // placement, or when replacing the inventory. Hiding it also drops its focus, so keys stop
        // going to an invisible box.
        search.visible =
            available()
            && shown.expanded()
            && (layout.placement() != BundlePanelSession.Placement.SWITCH || replacement);
        if (!search.visible) {
            focusSearch(false);
        }
    }

    public boolean replacesInventory() {
        updateLayout();
        return available() && shown.expanded() && replacement;
    }

    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        updateLayout();
        if (!available()) {
            return;
        }
        // Starts a new drawing layer so the panel and its tooltips are drawn above what the
        // inventory screen already drew.
        graphics.nextStratum();
        if (
            shown.expanded()
            && (layout.placement() != BundlePanelSession.Placement.SWITCH || replacement)
        ) {
            inventoryFrame(graphics);
            graphics.text(
                minecraft.font,
                text("title"),
                layout.x() + PADDING,
                layout.y() + 6,
                0xFF404040,
                false
            );
            button(
                graphics,
                collapseButton(),
                Component.literal("×"),
                mouseX,
                mouseY
            );
            if (collapseButton().contains(mouseX, mouseY)) {
                graphics.setTooltipForNextFrame(
                    text(replacement ? "back" : "collapse_hint"),
                    mouseX,
                    mouseY
                );
            }
            search.extractWidgetRenderState(graphics, mouseX, mouseY, delta);
            BundlePanelSession.Layout grid = grid();
            cells = session.cells(columns);
            // The visible row count comes from the grid height, which grid() rounds down to whole
            // cells. rowCount is a ceiling division: 23 cells in 7 columns give 4 rows. With 3
            // visible rows, offset is then clamped to 0 or 1.
            int visibleRows = Math.max(1, grid.height() / CELL_SIZE);
            int rowCount = (cells.size() + columns - 1) / columns;
            offset = Math.clamp(offset, 0, Math.max(0, rowCount - visibleRows));
            graphics.enableScissor(
                grid.x(),
                grid.y(),
                grid.x() + grid.width(),
                grid.y() + grid.height() + COUNT_OVERHANG
            );
            for (int r = 0; r < visibleRows; r++) {
                for (int c = 0; c < columns; c++) {
                    // Positions past the end of the list still get an empty slot background, so
                    // the last row is always full width.
                    int index = (offset + r) * columns + c;
                    BundlePanelSession.Cell cell = index < cells.size() ? cells.get(index) : null;
                    int x = grid.x() + c * CELL_SIZE;
                    int y = grid.y() + r * CELL_SIZE;
                    // A header cell draws its bag across the row starting at the grid's left edge,
                    // whatever its own column. A header without a bag draws nothing, not even a
                    // slot background.
                    if (cell != null && cell.header()) {
                        if (cell.bag() != null) {
                            renderBag(graphics, cell.bag(), grid.x(), y, mouseX, mouseY);
                        }
                    } else {
                        slotBackground(graphics, x, y);
                        if (cell != null && cell.entry() != null) {
                            renderItem(graphics, cell.entry(), x, y, mouseX, mouseY);
                        }
                    }
                }
            }
            graphics.disableScissor();
            int gridBottom = grid.y() + grid.height();
            // The footer line is centred vertically in the space between the grid bottom and the
            // panel bottom; negative space puts it right under the grid.
            int gap = layout.y() + layout.height() - grid.y() - grid.height();
            int footer = gridBottom + Math.max(0, (gap - minecraft.font.lineHeight) / 2);
            BundlePanelSession.Outcome outcome = session.outcome();
            // Outcomes are compared by reference. Each new outcome restarts a 4-second failure
            // window, or clears it when the outcome has no failure.
            if (outcome != lastOutcome) {
                lastOutcome = outcome;
                failureUntil = outcome.failure() == BundlePanelSession.Failure.NONE
                    ? 0
                    : System.nanoTime() + 4_000_000_000L;
            }
            // Only one footer message shows, chosen in order: busy, a failure still in its window,
            // an empty list, then a scroll position when rows overflow.
            if (session.busy()) {
                graphics.text(
                    minecraft.font,
                    text("working"),
                    layout.x() + PADDING,
                    footer,
                    0xFF404040,
                    false
                );
            } else if (System.nanoTime() < failureUntil) {
                graphics.text(
                    minecraft.font,
                    clip(failure(outcome.failure()).getString(), contentWidth()),
                    layout.x() + PADDING,
                    footer,
                    0xFF8B2020,
                    false
                );
            } else if (shown.entries().isEmpty()) {
                graphics.text(
                    minecraft.font,
                    text(search.getValue().isEmpty() ? "empty" : "no_results"),
                    layout.x() + PADDING,
                    footer,
                    0xFF404040,
                    false
                );
            } else if (rowCount > visibleRows) {
                // Shows the first visible row counting from 1 and the total row count, for example
                // 2 of 4 after one scroll step.
                graphics.text(
                    minecraft.font,
                    text("scroll", offset + 1, rowCount),
                    layout.x() + PADDING,
                    footer,
                    0xFF404040,
                    false
                );
            }
            return;
        }
        // Collapsed, or in SWITCH placement without replacement, only the toggle button with a
        // bundle icon is drawn on the inventory.
        BundlePanelSession.Layout toggle = toggleButton();
        button(graphics, toggle, Component.empty(), mouseX, mouseY);
        graphics.item(new ItemStack(Items.BUNDLE), toggle.x() + 1, toggle.y() + 1);
        if (toggle.contains(mouseX, mouseY)) {
            graphics.setTooltipForNextFrame(
                text("open"),
                mouseX,
                mouseY
            );
        }
    }

    private void renderItem(
        GuiGraphicsExtractor graphics,
        BundlePanelSession.Entry entry,
        int x,
        int y,
        int mx,
        int my
    ) {
        // Zero-count entries leave just the slot background drawn by the caller, with no item,
        // count or hover effect.
        if (entry.count() == 0) {
            return;
        }
        ItemStack item = MinecraftBundlePanelMenu.sample(entry.item());
        graphics.item(item, x + 1, y + 1);
        // Passing an empty text to itemDecorations keeps the stock count from being drawn;
        // renderCount draws a scaled count instead.
        graphics.itemDecorations(minecraft.font, item, x + 1, y + 1, "");
        renderCount(graphics, entry.count(), x, y);
        if (
            new BundlePanelSession.Layout(
                layout.placement(),
                x,
                y,
                CELL_SIZE,
                CELL_SIZE
            ).contains(mx, my)
        ) {
            // Hover is tested against the full 18-pixel cell, and the highlight covers the
            // 16-pixel item area inside it.
            graphics.fill(x + 1, y + 1, x + 17, y + 17, 0x80FFFFFF);
            itemTooltip(graphics, item, mx, my);
        }
    }

    /**
     * Draws the count right-aligned to the cell's inner right edge, shrunk so it fits about 14
     * pixels. scale is min(1, 14 / (width + 1)): a 27-pixel label is drawn at half size, and
     * anything 13 pixels or narrower keeps full size. The translation is computed before scaling
     * so the scaled text still ends at the same right and bottom edges.
     */
    private void renderCount(GuiGraphicsExtractor graphics, int count, int x, int y) {
        String label = Integer.toString(count);
        Font font = minecraft.font;
        int width = font.width(label);
        float scale = Math.min(1.0F, 14.0F / (width + 1.0F));
        float right = x + 1 + 17;
        float bottom = y + 1 + 6 + 3 + font.lineHeight;
        graphics.pose().pushMatrix();
        graphics.pose().translate(
            right - width * scale,
            bottom - font.lineHeight * scale
        );
        graphics.pose().scale(scale, scale);
        graphics.text(font, label, 0, 0, -1, true);
        graphics.pose().popMatrix();
    }

    /**
     * Draws a bag row: icon, hover name and fill percentage right-aligned to the grid width. The
     * name is cut to the room between the icon and the percentage, at least 1 pixel. Hovering
     * anywhere on the row shows the bag's tooltip.
     */
    private void renderBag(
        GuiGraphicsExtractor graphics,
        BundlePanelSession.Slot bag,
        int x,
        int y,
        int mx,
        int my
    ) {
        ItemStack item = MinecraftBundlePanelMenu.sample(bag.stack().item());
        graphics.item(item, x + 1, y + 1);
        graphics.itemDecorations(minecraft.font, item, x + 1, y + 1);
        float fullness = BundleItem.getFullnessDisplay(item);
        String capacity = Math.round(fullness * 100) + "%";
        int capacityX = x + grid().width() - minecraft.font.width(capacity) - TEXT_MARGIN;
        // Colours the percentage by fill level: red at full, orange from 75 percent, grey below.
        int capacityColor = fullness >= 1
            ? 0xFFAA2020
            : fullness >= 0.75F ? 0xFF985000 : 0xFF606060;
        graphics.text(
            minecraft.font,
            Language.getInstance()
                .getVisualOrder(
                    minecraft.font.substrByWidth(
                        item.getHoverName(),
                        Math.max(1, capacityX - x - CELL_SIZE - 5)
                    )
                ),
            x + CELL_SIZE + TEXT_MARGIN,
            y + 5,
            0xFF303030,
            false
        );
        graphics.text(minecraft.font, capacity, capacityX, y + 5, capacityColor, false);
        if (
            new BundlePanelSession.Layout(
                layout.placement(),
                x,
                y,
                grid().width(),
                CELL_SIZE
            ).contains(mx, my)
        ) {
            itemTooltip(graphics, item, mx, my);
        }
    }

    private void itemTooltip(GuiGraphicsExtractor graphics, ItemStack item, int x, int y) {
        graphics.setTooltipForNextFrame(
            minecraft.font,
            Screen.getTooltipFromItem(minecraft, item),
            item.getTooltipImage(),
            x,
            y,
            item.get(DataComponents.TOOLTIP_STYLE),
            true
        );
    }

    /**
     * Handles a press and returns whether it is consumed. Outside a drawn, non-replacing panel,
     * the session action is cancelled and the event passes on. When replacing the inventory,
     * presses outside the panel are swallowed.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        updateLayout();
        if (!available()) {
            return false;
        }
        BundlePanelSession.State state = shown;
        if (
            state.expanded()
            && (layout.placement() != BundlePanelSession.Placement.SWITCH || replacement)
        ) {
            if (!replacement && !layout.contains(event.x(), event.y())) {
                session.cancel();
                focusSearch(false);
                return false;
            }
            if (replacement && !layout.contains(event.x(), event.y())) {
                return true;
            }
            shieldRelease = true;
            // Only button value 1 on the close mark collapses the panel. The collapsed state is
            // saved to the config so later screens start collapsed.
            if (
                collapseButton().contains(event.x(), event.y()) && event.button() == 1
            ) {
                session.cancel();
                replacement = false;
                session.expanded(false);
                BetterClient.config.bundlePanelExpanded = false;
                Config.save();
                focusSearch(false);
            } else if (search.isMouseOver(event.x(), event.y())) {
                focusSearch(true);
                search.mouseClicked(event, doubleClick);
            } else {
                focusSearch(false);
                // Button value 1 maps to the LEFT gesture and 3 to RIGHT; other buttons select
                // nothing, but the press is still consumed.
                BundlePanelSession.Gesture gesture = event.button() == 1
                    ? BundlePanelSession.Gesture.LEFT
                    : event.button() == 3 ? BundlePanelSession.Gesture.RIGHT : null;
                if (gesture != null) {
                    BundlePanelSession.Cell cell = cellAt(event.x(), event.y());
                    // A non-header cell is acted on in merged view, or when its owner is one of
                    // the bags in the current snapshot. Empty entries send a null item id, so the
                    // session receives the owning bag and gesture without an item.
                    if (
                        cell != null
                        && !cell.header()
                        && (
                            state.view() == BundlePanelSession.View.MERGED
                            || state.bags().stream().anyMatch(b -> b.id() == cell.owner())
                        )
                    ) {
                        session.interact(
                            cell.entry() != null && cell.entry().count() != 0
                                ? cell.entry().id()
                                : null,
                            cell.owner(),
                            gesture,
                            event.hasControlDown(),
                            event.hasShiftDown()
                        );
                    } else if (
                        cell == null
                        && state.view() == BundlePanelSession.View.MERGED
                        && grid().contains(event.x(), event.y())
                    ) {
                        session.interact(
                            null,
                            -1,
                            gesture,
                            event.hasControlDown(),
                            event.hasShiftDown()
                        );
                    }
                }
            }
            return true;
        }
        // Collapsed: only presses on the toggle button are consumed, and only button value 1
        // expands the panel.
        if (!toggleButton().contains(event.x(), event.y())) {
            return false;
        }
        shieldRelease = true;
        if (event.button() == 1) {
            session.expanded(true);
            BetterClient.config.bundlePanelExpanded = true;
            Config.save();
            // Expanding hides a visible recipe book and resizes the screen. Without this the next
            // updateLayout would keep replacement false, since a visible book always clears it.
            if (book().isVisible()) {
                book().toggleVisibility();
                screen.resize(screen.width, screen.height);
            }
            // Layout is recomputed after expansion so the placement checked below reflects the new
            // state.
            updateLayout();
            replacement = layout.placement() == BundlePanelSession.Placement.SWITCH;
        }
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        // Because && binds tighter than ||, a release is consumed if a press was shielded, or the
        // panel replaces the inventory, or the pointer is over an expanded panel drawn beside the
        // inventory. It uses the previous layout without refreshing it.
        boolean handled =
            shieldRelease
            || replacement
            || available() && layout != null
            && layout.placement() != BundlePanelSession.Placement.SWITCH
            && layout.contains(event.x(), event.y())
            && shown.expanded();
        shieldRelease = false;
        return handled;
    }

    public boolean mouseDragged(MouseButtonEvent event) {
        return shieldRelease || replacement;
    }

    /**
     * Returns whether the scroll is consumed. Outside the panel it passes on unless the panel
     * replaces the inventory. Inside the panel but off the grid it is consumed without effect.
     */
    public boolean mouseScrolled(double x, double y, double amount) {
        updateLayout();
        if (!available()) {
            return false;
        }
        if (
            shown.expanded()
            && (layout.placement() != BundlePanelSession.Placement.SWITCH || replacement)
        ) {
            if (!replacement && !layout.contains(x, y)) {
                return false;
            }
            if (!grid().contains(x, y)) {
                return true;
            }
            // A plain scroll moves one row per event by the sign of the amount; a positive amount
            // moves toward the top. The shift-scroll accumulator is reset at the same time.
            if (!KeyUtils.hasShiftDown()) {
                offset -= (int) Math.signum(amount);
                wheel = 0;
                return true;
            }
            // With shift held, amounts accumulate and a change of direction discards the carried
            // remainder. Each whole unit sends one wheel gesture for the hovered entry, so two 0.5
            // steps produce a single WHEEL_UP. Whole units are used up even when no entry is under
            // the pointer.
            if (wheel * amount < 0) {
                wheel = 0;
            }
            wheel += amount;
            BundlePanelSession.Cell cell = cellAt(x, y);
            while (Math.abs(wheel) >= 1) {
                int direction = wheel > 0 ? 1 : -1;
                wheel -= direction;
                if (cell != null && cell.entry() != null && cell.entry().count() > 0) {
                    session.interact(cell.entry().id(), cell.owner(), direction > 0 ? BundlePanelSession.Gesture.WHEEL_UP : BundlePanelSession.Gesture.WHEEL_DOWN, KeyUtils.hasControlDown(), true);
                }
            }
            return true;
        }
        return toggleButton().contains(x, y);
    }

    public boolean keyPressed(KeyEvent event) {
        // Escape first unfocuses the search, then leaves replacement mode; only when neither
        // applies does it pass on to the screen, after cancelling any session action.
        if (event.isEscape()) {
            if (search.isFocused()) {
                focusSearch(false);
                return true;
            }
            if (replacement) {
                session.cancel();
                replacement = false;
                return true;
            }
            session.cancel();
            return false;
        }
        // While searching, Tab is not consumed, so the screen still receives it.
        if (search.isFocused() && event.shortcutKey() == SDLKeycode.SDLK_TAB) {
            return false;
        }
        // All other keys go to the focused search box and are consumed even if the box ignores
        // them.
        if (search.isFocused()) {
            search.keyPressed(event);
            return true;
        }
        // Outside the search box, keys are swallowed only while the panel replaces the inventory.
        return replacement;
    }

    public boolean charTyped(CharacterEvent event) {
        // Parsed as (focused and the box accepts the character) or replacement, so typed
        // characters never reach the inventory in replacement mode.
        return search.isFocused() && search.charTyped(event) || replacement;
    }

    /**
     * Reports whether the panel currently takes keyboard input: the search box has focus or the
     * panel replaces the inventory.
     */
    public boolean capturesInput() {
        return search.isFocused() || replacement;
    }

    private BundlePanelSession.Cell cellAt(double x, double y) {
        BundlePanelSession.Layout grid = grid();
        if (!grid.contains(x, y)) {
            return null;
        }
        // The header cell stands for its whole row, so any column of a header row resolves to the
        // cell in column 0. While cells is empty after a reset, this returns null until the next
        // render refills it.
        int r = offset + (int) (y - grid.y()) / CELL_SIZE;
        // The (int) cast applies to the pixel difference before integer division by CELL_SIZE,
        // giving the row and column under the pointer.
        int index = r * columns + (int) (x - grid.x()) / CELL_SIZE;
        if (index >= cells.size()) {
            return null;
        }
        BundlePanelSession.Cell cell = cells.get(index);
        return cell.header() ? cells.get(r * columns) : cell;
    }

    /**
     * The grid starts 40 pixels below the panel top, under the title and the search box at y + 20
     * of height 16. Its height is what remains after the footer band, rounded down to whole cells
     * and at least one cell. For example, a 166-pixel panel leaves 112 pixels, giving 108 or 6
     * rows.
     */
    private BundlePanelSession.Layout grid() {
        int header = 40;
        int height = Math.max(
            CELL_SIZE,
            (layout.height() - header - FOOTER_BAND) / CELL_SIZE * CELL_SIZE
        );
        return new BundlePanelSession.Layout(
            layout.placement(),
            layout.x() + PADDING,
            layout.y() + header,
            columns * CELL_SIZE,
            height
        );
    }

    private int contentWidth() {
        return Math.max(CELL_SIZE, layout.width() - PADDING * 2);
    }

    /**
     * The toggle is an 18-pixel square near the inventory's top right, placed from the live left
     * edge so it follows inventory shifts.
     */
    private BundlePanelSession.Layout toggleButton() {
        return new BundlePanelSession.Layout(
            layout.placement(),
            geometry().better_client$leftPos() + geometry().better_client$imageWidth() - 23,
            geometry().better_client$topPos() + 5,
            CELL_SIZE,
            CELL_SIZE
        );
    }

    /**
     * A 14-pixel square at the panel's top right, inset by the padding.
     */
    private BundlePanelSession.Layout collapseButton() {
        return new BundlePanelSession.Layout(
            layout.placement(),
            layout.x() + layout.width() - PADDING - 14,
            layout.y() + 4,
            14,
            14
        );
    }

    private void button(
        GuiGraphicsExtractor graphics,
        BundlePanelSession.Layout rect,
        Component label,
        int mx,
        int my
    ) {
        graphics.blitSprite(
            RenderPipelines.GUI_TEXTURED,
            rect.contains(mx, my) ? BUTTON_HOVER : BUTTON,
            rect.x(),
            rect.y(),
            rect.width(),
            rect.height()
        );
        // The 2-pixel insets on both sides cancel, so the label is centred on the rectangle; the
        // vertical position is centred and nudged down 1 pixel.
        int centerX = (rect.x() + 2 + rect.x() + rect.width() - 2) / 2;
        graphics.centeredText(
            minecraft.font,
            label,
            centerX,
            rect.y() + (rect.height() - minecraft.font.lineHeight) / 2 + 1,
            -1
        );
    }

    /**
     * Copies the 18-pixel square at texture position 7,83 of the inventory texture as the slot
     * background.
     */
    private void slotBackground(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            INVENTORY,
            x,
            y,
            7,
            83,
            18,
            18,
            256,
            256
        );
    }

    /**
     * Builds a resizable frame from the inventory texture. The interior is filled grey, the four
     * 4-pixel corners are copied from the texture corners at x 0 or 172 and y 0 or 162, and the
     * edges are stretched from 1-pixel-wide strips. Widths or heights under 8 make the edge spans
     * negative.
     */
    private void inventoryFrame(GuiGraphicsExtractor graphics) {
        int x = layout.x();
        int y = layout.y();
        int w = layout.width();
        int h = layout.height();
        graphics.fill(x + 4, y + 4, x + w - 4, y + h - 4, 0xFFC6C6C6);
        graphics.blit(RenderPipelines.GUI_TEXTURED, INVENTORY, x, y, 0, 0, 4, 4, 256, 256);
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            INVENTORY,
            x + w - 4,
            y,
            172,
            0,
            4,
            4,
            256,
            256
        );
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            INVENTORY,
            x,
            y + h - 4,
            0,
            162,
            4,
            4,
            256,
            256
        );
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            INVENTORY,
            x + w - 4,
            y + h - 4,
            172,
            162,
            4,
            4,
            256,
            256
        );
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            INVENTORY,
            x + 4,
            y,
            4,
            0,
            w - 8,
            4,
            1,
            4,
            256,
            256
        );
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            INVENTORY,
            x + 4,
            y + h - 4,
            4,
            162,
            w - 8,
            4,
            1,
            4,
            256,
            256
        );
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            INVENTORY,
            x,
            y + 4,
            0,
            4,
            4,
            h - 8,
            4,
            1,
            256,
            256
        );
        graphics.blit(
            RenderPipelines.GUI_TEXTURED,
            INVENTORY,
            x + w - 4,
            y + 4,
            172,
            4,
            4,
            h - 8,
            4,
            1,
            256,
            256
        );
    }

    /**
     * Cuts plain text to the given pixel width, never asking for less than 1 pixel.
     */
    private String clip(String value, int width) {
        return minecraft.font.plainSubstrByWidth(value, Math.max(1, width));
    }

    /**
     * Builds a translatable component under the panel's shared key prefix, passing the arguments
     * through for placeholders.
     */
    private static Component text(String key, Object... args) {
        return Component.translatable("text.better_client.bundle_panel." + key, args);
    }

    private static Component failure(BundlePanelSession.Failure failure) {
        // Locale.ROOT keeps the lowercased enum name independent of the user's default locale, so
        // the key matches under every language setting.
        return text("failure." + failure.name().toLowerCase(Locale.ROOT));
    }
}
