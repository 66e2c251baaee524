/*
 * Drives the inventory screen's bundle panel through clicks, the wheel, typing and resizing, and
 * reads results from the lines each drawn frame records. Bundle 0 holds 12 stone and 20 dirt, and
 * bundle 1 holds a diamond sword and 10 dirt, so the merged view shows one dirt cell of 30. Items
 * drawn left of PANEL_RIGHT are taken as the panel's, and everything else as the inventory's.
 * Every click is followed by ticks so the panel can finish the item moves it makes.
 */
package com.renrerel.better_client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrerel.better_client.BetterClient;
import com.renrerel.better_client.GameTestSupport;
import com.renrerel.better_client.mixin.accessor.BundlePanelContainerScreenAccessor;
import com.renrerel.better_client.service.BundlePanelSession;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.sdl.SDLKeyboard;
import org.lwjgl.sdl.SDLKeycode;

class BundlePanelScreenTest {
    /**
     * A drawn item line gives the item name and its x and y; its count is the text line drawn
     * right after it.
     */
    private static final Pattern ITEM = Pattern.compile("item \\d+ (\\w+) @(\\d+),(\\d+)");
    private static final Pattern COUNT = Pattern.compile("text \"(\\d+)\" @\\d+,\\d+");
    // On a 427-wide screen the panel stands left of the inventory, its grid from (55, 77).
    private static final int PANEL_RIGHT = 200;
    private static final int GRID_X = 55;
    private static final int GRID_Y = 77;
    @TempDir
    Path gameDirectory;
    private Minecraft minecraft;
    private Inventory inventory;
    private InventoryScreen screen;

    private static ItemStack bundle(ItemStack... stacks) {
        ItemStack bundle = new ItemStack(Items.BUNDLE);
        // Builds a bundle that already holds the given stacks, without inserting them one by one.
        bundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(stacks)));
        return bundle;
    }

    @BeforeEach
    void openInventory() {
        minecraft = GameTestSupport.join(gameDirectory);
        inventory = minecraft.player.getInventory();
        inventory.setItem(0, bundle(new ItemStack(Items.STONE, 12), new ItemStack(Items.DIRT, 20)));
        inventory.setItem(1, bundle(new ItemStack(Items.DIAMOND_SWORD), new ItemStack(Items.DIRT, 10)));
        screen = new InventoryScreen(minecraft.player);
        minecraft.setScreen(screen);
    }

    private List<String> frame() {
        return minecraft.render().drawn;
    }

    private void click(double x, double y, int button) {
        minecraft.mouseHandler.move(x, y);
        minecraft.mouseHandler.press(button);
        minecraft.mouseHandler.release(button);
        ticks();
    }

    // Enough ticks for the panel to finish any move, one click a tick.
    private void ticks() {
        for (int tick = 0; tick < 100; tick++) {
            minecraft.tick();
        }
    }

    private void openPanel() {
        BundlePanelContainerScreenAccessor geometry = (BundlePanelContainerScreenAccessor) screen;
        frame();
        // A point measured from the screen's left and top edges where the toggle sits; clicking it
        // expands the panel.
        click(geometry.better_client$leftPos() + 176 - 20, geometry.better_client$topPos() + 8, 1);
    }

    // What the panel lists, as "item count", in drawing order.
    private List<String> listed() {
        List<String> drawn = frame();
        List<String> listed = new ArrayList<>();
        // Pairs each item line with the next line, and keeps it only when that line is a count and
        // the item lies left of PANEL_RIGHT.
        for (int index = 0; index + 1 < drawn.size(); index++) {
            Matcher item = ITEM.matcher(drawn.get(index));
            Matcher count = COUNT.matcher(drawn.get(index + 1));
            if (item.matches() && Integer.parseInt(item.group(2)) < PANEL_RIGHT && count.matches()) {
                listed.add(item.group(1) + " " + count.group(1));
            }
        }
        return listed;
    }

    // Clicks the panel's cell of the item, or turns the wheel over it.
    private void onCell(String item, int button, double wheel) {
        for (String line : frame()) {
            Matcher matcher = ITEM.matcher(line);
            if (matcher.matches() && matcher.group(1).equals(item) && Integer.parseInt(matcher.group(2)) < PANEL_RIGHT) {
                // Aims at a point inside the cell, measured from the drawn item's position; only
                // the first matching cell is used.
                minecraft.mouseHandler.move(Integer.parseInt(matcher.group(2)) + 7, Integer.parseInt(matcher.group(3)) + 7);
                if (wheel != 0) {
                    minecraft.mouseHandler.scroll(wheel);
                    ticks();
                } else {
                    click(minecraft.mouseHandler.x, minecraft.mouseHandler.y, button);
                }
                return;
            }
        }
        throw new AssertionError(item + " is not in the panel");
    }

    private void withModifiers(int modifiers, Runnable action) {
        // KeyUtils reads this same SDL state, so the panel sees the modifier; finally clears it
        // even when the action fails, so later steps run without modifiers.
        SDLKeyboard.SDL_SetModState((short) modifiers);
        try {
            action.run();
        } finally {
            SDLKeyboard.SDL_SetModState((short) 0);
        }
    }

    private String carried() {
        return screen.getMenu().getCarried().toString();
    }

    private int inMain(net.minecraft.world.item.Item item) {
        int count = 0;
        // Positions 9 to 35 are the main inventory, which leaves out the hotbar and the bundles at
        // 0 and 1.
        for (int position = 9; position < 36; position++) {
            count += inventory.getItem(position).getItem() == item ? inventory.getItem(position).getCount() : 0;
        }
        return count;
    }

    @Test
    void theToggleOpensThePanelWhoseClicksMoveItems() throws IOException {
        openPanel();
        // Opening is stored at once: the setting is true and already written to the file.
        assertTrue(BetterClient.config.bundlePanelExpanded);
        assertTrue(Files.readString(gameDirectory.resolve("config/better_client.json")).contains("\"bundlePanelExpanded\": true"));
        assertEquals(List.of("diamond_sword 1", "dirt 30", "stone 12"), listed());

        // Button 1 on the merged dirt cell takes all 30 from both bundles. Clicking empty grid
        // space puts them back, and dirt then lists last.
        onCell("dirt", 1, 0);
        assertEquals("30 dirt", carried());
        click(GRID_X + 100, GRID_Y + 50, 1);
        assertEquals("empty", carried());
        assertEquals(List.of("diamond_sword 1", "stone 12", "dirt 30"), listed());

        // Button 3 takes half, 15 of 30; with control held, button 1 takes a single item.
        onCell("dirt", 3, 0);
        assertEquals("15 dirt", carried());
        click(GRID_X + 100, GRID_Y + 50, 1);
        withModifiers(SDLKeycode.SDL_KMOD_LCTRL, () -> onCell("dirt", 1, 0));
        assertEquals("1 dirt", carried());
        click(GRID_X + 100, GRID_Y + 50, 1);

        // With shift held, wheel -1 moves one dirt to the main inventory and +1 brings it back.
        // Shift with button 1 moves all 30 out, so dirt leaves the panel and nothing is carried.
        withModifiers(SDLKeycode.SDL_KMOD_LSHIFT, () -> onCell("dirt", 0, -1));
        assertEquals(1, inMain(Items.DIRT));
        withModifiers(SDLKeycode.SDL_KMOD_LSHIFT, () -> onCell("dirt", 0, 1));
        assertEquals(0, inMain(Items.DIRT));
        withModifiers(SDLKeycode.SDL_KMOD_LSHIFT, () -> onCell("dirt", 1, 0));
        assertEquals(30, inMain(Items.DIRT));
        assertEquals(List.of("diamond_sword 1", "stone 12"), listed());
        assertEquals("empty", carried());
    }

    @Test
    void theSearchFiltersByNameAndTheGroupedViewHeadsEachBundle() {
        openPanel();
        // A click just above the grid focuses the search box. "sto" leaves only stone, "stox"
        // matches nothing, and backspace restores "sto".
        click(GRID_X + 10, GRID_Y - 12, 1);
        "sto".chars().forEach(c -> minecraft.keyboardHandler.charTyped(new CharacterEvent(c, 0)));
        assertEquals(List.of("stone 12"), listed());
        minecraft.keyboardHandler.charTyped(new CharacterEvent('x', 0));
        assertTrue(frame().stream().anyMatch(line -> line.startsWith("text \"No matching items\"")));
        minecraft.keyboardHandler.keyPress(new KeyEvent(SDLKeycode.SDLK_BACKSPACE, 0, 0));
        assertEquals(List.of("stone 12"), listed());

        // The view is switched through config and a new screen is opened, so the panel is built
        // again in grouped form.
        BetterClient.config.bundlePanelView = BundlePanelSession.View.GROUPED;
        minecraft.setScreen(screen = new InventoryScreen(minecraft.player));
        List<String> drawn = frame();
        // Each bundle gets a heading with its fill. In the first, 12 + 20 = 32 of 64 is 50%. In
        // the second, the sword weighs a full 64 and the 10 dirt add 10, so 74 of 64 shows as
        // 116%.
        assertTrue(drawn.containsAll(List.of("text \"Bundle\" @75,82", "text \"50%\" @161,82",
                "text \"Bundle\" @75,118", "text \"116%\" @155,118")), drawn::toString);
        // In the grouped view the two dirt stacks stay apart, each under its own bundle.
        assertEquals(List.of("stone 12", "dirt 20", "diamond_sword 1", "dirt 10"), listed());
    }

    @Test
    void theCrossCollapsesAndOnANarrowScreenThePanelTakesTheInventorysPlace() {
        openPanel();
        // The click hits the panel's cross, which collapses the panel and stores the setting as
        // false.
        click(182, 48, 1);
        assertFalse(BetterClient.config.bundlePanelExpanded);
        assertEquals(List.of(), listed());

        // At 200 wide the panel takes the inventory's place, and the inventory's bundles are not
        // drawn.
        minecraft.resize(200, 240);
        openPanel();
        List<String> drawn = frame();
        assertEquals(List.of("diamond_sword 1", "dirt 30", "stone 12"), listed());
        assertTrue(drawn.stream().noneMatch(line -> line.startsWith("item 1 bundle")), drawn::toString);

        // Escape reaches the panel first and hides it rather than the screen: the inventory is
        // drawn again and the same screen stays open.
        minecraft.keyboardHandler.keyPress(new KeyEvent(SDLKeycode.SDLK_ESCAPE, 0, 0));
        assertEquals(List.of(), listed());
        assertTrue(frame().stream().anyMatch(line -> line.startsWith("item 1 bundle")));
        assertEquals(screen, minecraft.screen);
    }
}
