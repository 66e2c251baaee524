/*
 * Runs BundlePanelSession against the test game's inventory screen, putting bundles straight into
 * the player's inventory and reading results back through the text forms of ItemStack and
 * BundleContents. Each test gets a fresh game directory and a freshly joined game, and
 * openInventory shows an InventoryScreen first because every session is built on a
 * MinecraftBundlePanelMenu wrapping that screen. Moves are queued and advance on tick, so tests
 * call finish before reading the cursor or a bag, while a move that cannot be made reports its
 * failure straight after interact.
 */
package com.renrerel.better_client.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renrerel.better_client.GameTestSupport;
import com.renrerel.better_client.service.BundlePanelSession.Entry;
import com.renrerel.better_client.service.BundlePanelSession.Failure;
import com.renrerel.better_client.service.BundlePanelSession.Gesture;
import com.renrerel.better_client.service.BundlePanelSession.Layout;
import com.renrerel.better_client.service.BundlePanelSession.LayoutInput;
import com.renrerel.better_client.service.BundlePanelSession.Placement;
import com.renrerel.better_client.service.BundlePanelSession.View;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The session's rules, on the stand-in game's inventory menu.
class BundlePanelSessionTest {
    @TempDir
    Path gameDirectory;
    private Inventory inventory;
    private InventoryScreen screen;

    @BeforeEach
    void openInventory() {
        Minecraft minecraft = GameTestSupport.join(gameDirectory);
        inventory = minecraft.player.getInventory();
        screen = new InventoryScreen(minecraft.player);
        minecraft.setScreen(screen);
    }

    /**
     * Inventory positions 0 and 1 come back from the session as bags 28 and 29.
     */
    private void bag(int position, ItemStack... stacks) {
        ItemStack bundle = new ItemStack(Items.BUNDLE);
        bundle.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(List.of(stacks)));
        inventory.setItem(position, bundle);
    }

    /**
     * Both helpers compare by text, such as "[20 dirt]" for a bag's contents and "20 dirt" for the
     * cursor.
     */
    private String contents(int position) {
        return inventory.getItem(position).get(DataComponents.BUNDLE_CONTENTS).toString();
    }

    private String cursor() {
        return screen.getMenu().getCarried().toString();
    }

    private BundlePanelSession session(View view) {
        return new BundlePanelSession(new MinecraftBundlePanelMenu(screen), view, true);
    }

    /**
     * Takes the first entry with exactly that item name and throws when none matches, so a hidden
     * item fails the test here.
     */
    private static Entry entry(BundlePanelSession session, String name) {
        return session.state().entries().stream().filter(entry -> entry.item().name().equals(name)).findFirst().orElseThrow();
    }

    private static void interact(BundlePanelSession session, String name, Gesture gesture, boolean control, boolean shift) {
        Entry entry = entry(session, name);
        session.interact(entry.id(), entry.bag(), gesture, control, shift);
    }

    private static void finish(BundlePanelSession session) {
        // The 200-tick cap ends the loop if a move never settles, leaving the following assertions
        // to show where it stopped.
        for (int tick = 0; tick < 200 && session.busy(); tick++) {
            session.tick();
        }
    }

    private static String describe(List<Entry> entries) {
        return entries.stream().map(entry -> entry.item().name() + " " + entry.count() + " in " + entry.bag()).toList().toString();
    }

    @Test
    void thePanelSitsLeftThenRightOfTheInventoryElseTakesItsPlace() {
        BundlePanelSession session = new BundlePanelSession(null, View.MERGED, true);

        // Both side placements keep the input top of 37 and come out 148 by 166; the sixth input
        // moves the panel from the left, at 48, to the right, at 414.
        assertEquals(new Layout(Placement.LEFT, 48, 37, 148, 166), session.layout(new LayoutInput(427, 240, 202, 37, 176, false, 0)));
        assertEquals(new Layout(Placement.RIGHT, 414, 37, 148, 166), session.layout(new LayoutInput(600, 240, 202, 37, 176, true, 30)));
        // With smaller first inputs neither side has room, so SWITCH gives the panel the
        // inventory's own left edge of 12 and width of 176.
        assertEquals(new Layout(Placement.SWITCH, 12, 4, 176, 162), session.layout(new LayoutInput(200, 170, 12, -10, 176, false, 0)));
        // inventoryLeft moves the 152 edge to 229 only with the sixth input false and the last
        // argument true.
        assertEquals(229, session.inventoryLeft(new LayoutInput(480, 240, 152, 37, 176, false, 0), true));
        assertEquals(152, session.inventoryLeft(new LayoutInput(480, 240, 152, 37, 176, true, 0), true));
        assertEquals(152, session.inventoryLeft(new LayoutInput(480, 240, 152, 37, 176, false, 0), false));
    }

    @Test
    void mergedEntriesSumStackablesAcrossBagsAndGroupedOnesStayPerBag() {
        bag(0, new ItemStack(Items.DIRT, 16), new ItemStack(Items.DIAMOND_SWORD));
        bag(1, new ItemStack(Items.DIRT, 16), new ItemStack(Items.DIAMOND_SWORD));

        // The two 16-dirt stacks merge into one entry of 32 with bag -1, as it spans both bags,
        // while each sword keeps its own bag and sorts first.
        assertEquals("[Diamond Sword 1 in 28, Diamond Sword 1 in 29, Dirt 32 in -1]", describe(session(View.MERGED).state().entries()));
        BundlePanelSession grouped = session(View.GROUPED);
        assertEquals("[Dirt 16 in 28, Diamond Sword 1 in 28, Dirt 16 in 29, Diamond Sword 1 in 29]", describe(grouped.state().entries()));
        // With three columns each bag takes a row of three header cells, then a row for its two
        // entries plus one blank cell.
        assertEquals("[true, true, true, false, false, false, true, true, true, false, false, false]",
                grouped.cells(3).stream().map(BundlePanelSession.Cell::header).toList().toString());
        // Search ignores case and keeps the per-bag entries.
        grouped.search("DIR");
        assertEquals("[Dirt 16 in 28, Dirt 16 in 29]", describe(grouped.state().entries()));
    }

    @Test
    void eachGestureTakesItsAmount() {
        bag(0, new ItemStack(Items.DIRT, 40));
        BundlePanelSession session = session(View.MERGED);

        // A plain right click takes half, 20 of 40.
        interact(session, "Dirt", Gesture.RIGHT, false, false);
        finish(session);
        assertEquals("20 dirt", cursor());
        assertEquals("[20 dirt]", contents(0));
        // Left on no entry puts the carried stack back, so the next step starts with an empty
        // cursor and a full bag.
        session.interact(null, -1, Gesture.LEFT, false, false);
        finish(session);

        // Control with left takes one item and a second such click adds to the cursor; right on no
        // entry below returns a single item.
        interact(session, "Dirt", Gesture.LEFT, true, false);
        finish(session);
        assertEquals("1 dirt", cursor());
        interact(session, "Dirt", Gesture.LEFT, true, false);
        finish(session);
        assertEquals("2 dirt", cursor());
        session.interact(null, -1, Gesture.RIGHT, false, false);
        finish(session);
        assertEquals("1 dirt", cursor());
        session.interact(null, -1, Gesture.LEFT, false, false);
        finish(session);

        // Control, shift and left moves all 40 to position 9, the first main inventory slot.
        interact(session, "Dirt", Gesture.LEFT, true, true);
        finish(session);
        assertEquals("[]", contents(0));
        assertEquals("40 dirt", inventory.getItem(9).toString());
    }

    @Test
    void movesThatCannotBeMadeFailWithTheirReason() {
        bag(0, new ItemStack(Items.DIRT, 40));
        BundlePanelSession merged = session(View.MERGED);
        BundlePanelSession grouped = session(View.GROUPED);

        grouped.interact(null, -1, Gesture.LEFT, false, false);
        assertEquals(Failure.UNAVAILABLE, grouped.outcome().failure());
        screen.getMenu().setCarried(new ItemStack(Items.STONE));
        interact(merged, "Dirt", Gesture.LEFT, false, true);
        assertEquals(Failure.CURSOR, merged.outcome().failure());
        screen.getMenu().setCarried(new ItemStack(Items.BUNDLE));
        merged.interact(null, -1, Gesture.LEFT, false, false);
        assertEquals(Failure.EXPLICIT_TARGET, merged.outcome().failure());
        screen.getMenu().setCarried(ItemStack.EMPTY);

        // Filling main slots 9 to 35 with full stone leaves nowhere for dirt to go.
        for (int position = 9; position < 36; position++) {
            inventory.setItem(position, new ItemStack(Items.STONE, 64));
        }
        interact(merged, "Dirt", Gesture.RIGHT, false, false);
        assertEquals(Failure.TEMPORARY_SLOT, merged.outcome().failure());
        interact(merged, "Dirt", Gesture.LEFT, false, true);
        assertEquals(Failure.NO_SPACE, merged.outcome().failure());
        assertEquals("[40 dirt]", contents(0));
    }

    @Test
    void movesWhileBusyWaitAndAFailureDropsThem() {
        bag(0, new ItemStack(Items.DIRT, 40));
        BundlePanelSession session = session(View.MERGED);

        // Clicks made while the first is still running wait their turn, and all three land.
        interact(session, "Dirt", Gesture.LEFT, true, false);
        interact(session, "Dirt", Gesture.LEFT, true, false);
        interact(session, "Dirt", Gesture.LEFT, true, false);
        finish(session);
        assertEquals("3 dirt", cursor());

        interact(session, "Dirt", Gesture.RIGHT, false, false);
        interact(session, "Dirt", Gesture.LEFT, true, false);
        session.tick();
        // Changing the cursor outside the session makes the running move fail CHANGED and the
        // queued one-item take is dropped, so the stone stays as it was.
        screen.getMenu().setCarried(new ItemStack(Items.STONE));
        finish(session);
        assertEquals(Failure.CHANGED, session.outcome().failure());
        assertEquals("1 stone", cursor());
    }

    @Test
    void aCancelledMovePutsWhatItHeldBack() {
        bag(0, new ItemStack(Items.DIRT, 40));
        BundlePanelSession session = session(View.MERGED);

        // Four ticks into taking half of 40, cancelling leaves 3 on the cursor and 37 in the bag,
        // so none of the 40 is lost.
        interact(session, "Dirt", Gesture.RIGHT, false, false);
        for (int tick = 0; tick < 4; tick++) {
            session.tick();
        }
        session.cancel();

        assertEquals(Failure.CHANGED, session.outcome().failure());
        assertEquals("[" + (40 - 3) + " dirt]", contents(0));
        assertEquals("3 dirt", cursor());
    }
}
