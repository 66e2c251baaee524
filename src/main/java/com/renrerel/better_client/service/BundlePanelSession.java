/*
 * Drives transfers between bag slots (slots holding a bundle item), the cursor and the main
 * inventory through a MenuAdapter, and builds the panel's layout, entry list and grid cells.
 * interact starts an intent at once or queues it while a transfer runs; startInteraction picks a
 * mode and amount, and tick then plans steps and runs one queued click per call. Before each step,
 * tick compares a fresh snapshot with the one saved after the previous step, and any difference
 * ends the transfer as CHANGED. complete is the single exit point: on failure it drops queued
 * intents and tries recoverTransient. state and cells rebuild display data from the live menu, but
 * keep earlier ordering while input is held or a transfer is busy.
 */
package com.renrerel.better_client.service;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class BundlePanelSession {
    public enum View { MERGED, GROUPED }
    public enum Region { MAIN, HOTBAR, OFFHAND, OTHER }
    public enum Gesture { LEFT, RIGHT, WHEEL_UP, WHEEL_DOWN }
    public enum Failure { NONE, BUSY, CURSOR, NO_SPACE, TEMPORARY_SLOT, CHANGED, UNAVAILABLE, EXPLICIT_TARGET }
    /**
     * moved counts items actually transferred so far; a failure still reports what moved before
     * it.
     */
    public record Outcome(int moved, Failure failure) {}
    public enum Placement { LEFT, RIGHT, SWITCH }
    public record LayoutInput(int screenWidth, int screenHeight, int inventoryLeft, int inventoryTop, int inventoryWidth, boolean recipeBook, int effectsWidth) {}
    public record Layout(Placement placement, int x, int y, int width, int height) {
        /**
         * Half-open bounds: with x 10 and width 148, cursor x 10 is inside but 158 is not.
         */
        public boolean contains(double cursorX, double cursorY) { return cursorX >= x && cursorY >= y && cursorX < x + width && cursorY < y + height; }
    }
    public record Item(Object key, String name, int maxStack, boolean stackable, boolean bundle) {}
    /**
     * empty() tests only the count, so any zero-count stack counts as empty, not just EMPTY with
     * its null item.
     */
    public record Stack(Item item, int count) { public static final Stack EMPTY = new Stack(null, 0); public boolean empty() { return count == 0; } }
    /**
     * contents holds the stacks inside the bag, in the order the adapter reports them; limit caps
     * the slot's own stack size in room().
     */
    public record Slot(int id, Region region, int position, Stack stack, List<Stack> contents, int limit, int selected) {
        /**
         * List.copyOf takes an unmodifiable copy and rejects null elements, so a snapshot's slot
         * lists cannot change after capture.
         */
        public Slot { contents = List.copyOf(contents); }
        public boolean bag() { return !stack.empty() && stack.item().bundle(); }
    }
    public record Snapshot(int menu, long revision, boolean valid, Stack cursor, List<Slot> slots) { public Snapshot { slots = List.copyOf(slots); } }
    /**
     * bag is -1 for stackable items merged across bags in the MERGED view; occurrence is 0 for
     * stackable items and 1-based per key for the others.
     */
    public record EntryId(Object key, int bag, int occurrence) {}
    public record Entry(EntryId id, Item item, int count, int bag) {}
    /**
     * owner is the bag slot id in the GROUPED view and -1 in MERGED; bag is set only on a header
     * cell that starts a row.
     */
    public record Cell(Entry entry, Slot bag, int owner, boolean header) {}
    public record State(Snapshot inventory, List<Slot> bags, List<Entry> entries, View view, boolean expanded) {}

    public interface MenuAdapter {
        Snapshot read();
        /**
         * Chooses which stack inside a bag the next click on that bag acts on; extraction calls it
         * right before a button-1 click.
         */
        void select(int bag, int index);
        void click(int slot, int button);
        /**
         * How many of the item the slot can still accept; deposits only consider bags where this
         * is above zero.
         */
        int capacity(int slot, Item item);
    }

    private View view;
    private boolean expanded;
    private String search = "";
    private boolean inputHeld;
    /**
     * Last entry order returned by state(); it keeps positions stable across refreshes and is
     * reset only by view or search changes.
     */
    private List<Entry> visible = List.of();
    private List<Cell> visibleCells = List.of();
    private int cellColumns;

    /**
     * Planned clicks for the current transfer; tick runs exactly one per call so each can be
     * checked against a fresh snapshot.
     */
    private final Deque<Runnable> steps = new ArrayDeque<>();
    /**
     * Extra slot ids that tick must see unchanged, besides the temporary and target slots.
     */
    private final Set<Integer> guardedSlots = new LinkedHashSet<>();
    /**
     * Snapshot taken right after the last step; matchesExpected and recoverTransient compare
     * against it.
     */
    private Snapshot expected;
    private Item transferItem;
    private EntryId transferEntry;
    private int remaining;
    private int moved;
    /**
     * Id of an empty main-inventory slot used to park items mid-transfer, or -1 when none is in
     * use.
     */
    private int temporary = -1;
    private boolean active;
    private boolean intoMain;
    private enum Mode { EXTRACT, DEPOSIT_CURSOR, DEPOSIT_MAIN }
    private Mode mode;
    /**
     * Bag chosen for the transfer in the GROUPED view; -1 lets deposits use any bag.
     */
    private int target = -1;
    private Outcome outcome = new Outcome(0, Failure.NONE);
    private record Intent(EntryId entry, int target, Gesture gesture, boolean control, boolean shift) {}
    private final Deque<Intent> pending = new ArrayDeque<>();
    /**
     * sourceBag, nestingTarget and depositSource only record where items came from or go to, so
     * recoverTransient can put them back.
     */
    private int sourceBag = -1;
    private int nestingTarget = -1;
    private int depositSource = -1;
    private final MenuAdapter menu;

    public BundlePanelSession(MenuAdapter menu, View view, boolean expanded) {
        this.menu = menu;
        // A null view falls back to MERGED.
        this.view = view == null ? View.MERGED : view;
        this.expanded = expanded;
    }

    /**
     * Clearing both caches makes the next state() and cells() use fresh ordering for the new view.
     */
    public void view(View value) { view = value; visible = List.of(); visibleCells = List.of(); }
    public void expanded(boolean value) { expanded = value; }
    /**
     * Lower-cased with the root locale so matching in state() is case-insensitive; a null value
     * throws.
     */
    public void search(String value) { search = value.toLowerCase(Locale.ROOT); visible = List.of(); visibleCells = List.of(); }
    public void inputHeld(boolean value) { inputHeld = value; }
    /**
     * Counts queued intents too, so interact keeps queuing until every earlier intent has been
     * started.
     */
    public boolean busy() { return active || !pending.isEmpty(); }
    public Outcome outcome() { return outcome; }

    /**
     * Centres a span of 154 pixels plus the inventory (plus 34 for effects) and returns where the
     * inventory starts inside it. Example: screen 480, inventory 176, no effects gives 330, which
     * fits with 8 to spare, so the result is (480 - 330) / 2 + 154 = 229; otherwise the given left
     * is kept.
     */
    public int inventoryLeft(LayoutInput input, boolean expand) {
        int inventoryRight = 154 + input.inventoryWidth() + (input.effectsWidth() > 0 ? 34 : 0);
        return expand && !input.recipeBook() && inventoryRight + 8 <= input.screenWidth()
            ? (input.screenWidth() - inventoryRight) / 2 + 154
            : input.inventoryLeft();
    }

    /**
     * Tries LEFT of the inventory, then RIGHT past the effects column, and else SWITCH, which
     * reuses the inventory's own width and position. Example: screen 480, inventory left 152,
     * width 176: left would be -2, right 334 + 148 exceeds 476, so SWITCH at x 152 with width 176.
     */
    public Layout layout(LayoutInput input) {
        int width = Math.min(148, Math.max(1, input.screenWidth() - 8));
        int height = Math.min(166, Math.max(1, input.screenHeight() - 8));
        // Math.clamp needs min not above max; the Math.max keeps the upper bound at least 4 on
        // very short screens.
        int top = Math.clamp(input.inventoryTop(), 4, Math.max(4, input.screenHeight() - height - 4));
        int left = input.inventoryLeft() - width - 6;
        if (!input.recipeBook() && left >= 4) return new Layout(Placement.LEFT, left, top, width, height);
        int right = input.inventoryLeft() + input.inventoryWidth() + 6 + input.effectsWidth();
        if (right + width <= input.screenWidth() - 4) return new Layout(Placement.RIGHT, right, top, width, height);
        width = Math.min(input.inventoryWidth(), Math.max(1, input.screenWidth() - 8));
        return new Layout(Placement.SWITCH, Math.clamp(input.inventoryLeft(), 0, Math.max(0, input.screenWidth() - width)), top, width, height);
    }

    public void interact(EntryId id, int bag, Gesture gesture, boolean control, boolean shift) {
        // Queued intents start in tick, one per call, once the current transfer has finished.
        if (busy()) { pending.addLast(new Intent(id, bag, gesture, control, shift)); return; }
        startInteraction(id, bag, gesture, control, shift);
    }

    private void startInteraction(EntryId id, int bag, Gesture gesture, boolean control, boolean shift) {
        outcome = new Outcome(0, Failure.NONE);
        boolean wheel = gesture == Gesture.WHEEL_UP || gesture == Gesture.WHEEL_DOWN;
        // Wheel gestures act only with shift held; a right click with a modifier does nothing.
        if (wheel && !shift) return;
        if (gesture == Gesture.RIGHT && (control || shift)) return;
        Snapshot menuState = menu.read();
        // Entries come from a fresh state(), so a zero-count placeholder kept for display cannot
        // be chosen.
        Entry entry = state().entries().stream().filter(candidate -> candidate.id().equals(id) && candidate.count() > 0).findFirst().orElse(null);
        // In GROUPED an explicit bag wins, then the entry's own bag; MERGED leaves the bag open.
        target = view == View.GROUPED ? (bag >= 0 ? bag : entry == null ? -1 : entry.bag()) : -1;
        if (view == View.GROUPED && target < 0) { outcome = new Outcome(0, Failure.UNAVAILABLE); return; }
        // A plain click while holding items deposits the cursor: right deposits one item, left the
        // whole cursor stack.
        if (!menuState.cursor().empty() && !shift && !control && !wheel) {
            mode = Mode.DEPOSIT_CURSOR; transferItem = menuState.cursor().item();
            if (transferItem.bundle() && target < 0) { outcome = new Outcome(0, Failure.EXPLICIT_TARGET); return; }
            begin(menuState, gesture == Gesture.RIGHT ? 1 : menuState.cursor().count());
            // A partial deposit needs an empty main slot, where planDeposit parks the excess so
            // only the amount stays on the cursor.
            if (remaining < menuState.cursor().count()) {
                temporary = emptyMain(menuState);
                if (temporary < 0) complete(Failure.TEMPORARY_SLOT);
            }
            return;
        }
        if (entry == null) { outcome = new Outcome(0, Failure.UNAVAILABLE); return; }
        // Shift plus wheel up deposits from the main inventory: one item, or a full stack with
        // control.
        if (wheel && gesture == Gesture.WHEEL_UP) {
            if (!menuState.cursor().empty()) { outcome = new Outcome(0, Failure.CURSOR); return; }
            if (entry.item().bundle()) { outcome = new Outcome(0, Failure.EXPLICIT_TARGET); return; }
            mode = Mode.DEPOSIT_MAIN; transferItem = entry.item();
            begin(menuState, control ? transferItem.maxStack() : 1); return;
        }
        mode = Mode.EXTRACT; intoMain = shift;
        // With a held cursor, extraction is only allowed for control plus left without shift,
        // which adds to that cursor stack.
        if (!menuState.cursor().empty() && (shift || !control || gesture != Gesture.LEFT)) { outcome = new Outcome(0, Failure.CURSOR); return; }
        if (!menuState.cursor().empty() && (!compatible(menuState.cursor(), entry.item()) || menuState.cursor().count() >= entry.item().maxStack())) {
            outcome = new Outcome(0, Failure.CURSOR); return;
        }
        transferItem = entry.item(); transferEntry = entry.id();
        // Default is one full stack at most; ctrl+shift+left asks for the entry's whole count,
        // which later ticks take one bag stack at a time; ctrl+left asks for 1, and right for half
        // rounded up, so 5 becomes 3.
        remaining = Math.min(entry.count(), entry.item().maxStack());
        if (wheel) remaining = control ? remaining : 1;
        else if (gesture == Gesture.LEFT && control && shift) remaining = entry.count();
        else if (gesture == Gesture.LEFT && control) remaining = 1;
        else if (gesture == Gesture.RIGHT) remaining = (remaining + 1) / 2;
        begin(menuState, remaining);
        Source source = source(menuState);
        if (source == null) { complete(Failure.UNAVAILABLE); return; }
        if (intoMain) {
            // Caps the request by the summed room of every main slot, hotbar excluded.
            remaining = Math.min(remaining, mainCapacity(menuState, transferItem));
            if (remaining == 0) { complete(Failure.NO_SPACE); return; }
        } else if (!menuState.cursor().empty() || source.stack().count() != remaining) {
            temporary = emptyMain(menuState);
            if (temporary < 0) { complete(Failure.TEMPORARY_SLOT); return; }
            // Parks the held cursor first; tick picks the stash back up at the end, so the cursor
            // ends with old and new items together.
            if (!menuState.cursor().empty()) { int stash = temporary; steps.add(() -> click(stash, 0)); }
        }
    }

    /**
     * Resets counters and recovery markers for a new transfer; an invalid snapshot leaves the
     * session inactive with a CHANGED outcome.
     */
    private void begin(Snapshot menuState, int amount) {
        moved = 0; remaining = amount; expected = menuState; guardedSlots.clear();
        sourceBag = -1; nestingTarget = -1; depositSource = -1;
        active = menuState.valid(); outcome = new Outcome(0, active ? Failure.NONE : Failure.CHANGED);
    }

    public void tick() {
        // Only one queued intent starts per tick, and only when no transfer is running.
        if (!active && !pending.isEmpty()) {
            Intent next = pending.removeFirst();
            startInteraction(next.entry(), next.target(), next.gesture(), next.control(), next.shift());
        }
        if (!active) return;
        Snapshot current = menu.read();
        // With no steps left a new plan is about to be made, and it adds its own guarded slots.
        if (steps.isEmpty()) guardedSlots.clear();
        if (!matchesExpected(current)) { complete(Failure.CHANGED); return; }
        if (steps.isEmpty()) {
            if (remaining == 0) {
                // If the stash still holds items, one more click moves them back onto the cursor
                // before success is reported.
                if (temporary >= 0 && !slot(current, temporary).stack().empty()) { int stash = temporary; steps.add(() -> click(stash, 0)); steps.add(() -> complete(Failure.NONE)); }
                else complete(Failure.NONE);
            }
            else if (mode == Mode.EXTRACT) planExtraction(current);
            else planDeposit(current);
        }
        if (active && !steps.isEmpty()) {
            steps.removeFirst().run();
            // Saves the post-step snapshot as the baseline for the next tick; skipped when the
            // step itself ended the transfer.
            if (active) expected = menu.read();
        }
    }

    // The menu must be unchanged since the last step, including every slot the current plan touches.
    private boolean matchesExpected(Snapshot current) {
        if (!current.valid() || current.menu() != expected.menu() || current.revision() != expected.revision() || !current.cursor().equals(expected.cursor())) return false;
        if (temporary >= 0 && !sameSlotContents(slot(current, temporary), slot(expected, temporary))) return false;
        if (target >= 0 && !sameSlotContents(slot(current, target), slot(expected, target))) return false;
        for (int id : guardedSlots) {
            if (!sameSlotContents(slot(current, id), slot(expected, id))) return false;
        }
        return true;
    }

    /**
     * Ignores slot id and selected index, so a select() call alone never counts as a change.
     */
    private static boolean sameSlotContents(Slot actual, Slot expectedSlot) {
        return actual.region() == expectedSlot.region()
            && actual.position() == expectedSlot.position()
            && actual.limit() == expectedSlot.limit()
            && actual.stack().equals(expectedSlot.stack())
            && actual.contents().equals(expectedSlot.contents());
    }

    private void planDeposit(Snapshot current) {
        // DEPOSIT_MAIN draws from the lowest-position main slot holding the item; when none is
        // left the deposit simply ends as success.
        Slot source = mode == Mode.DEPOSIT_MAIN ? current.slots().stream()
            .filter(slot -> slot.region() == Region.MAIN && !slot.stack().empty() && slot.stack().item().key().equals(transferItem.key()) && !slot.stack().item().bundle())
            .min(Comparator.comparingInt(Slot::position)).orElse(null) : null;
        if (mode == Mode.DEPOSIT_MAIN && source == null) { complete(Failure.NONE); return; }
        if (source != null) depositSource = source.id();
        // Prefers bags that already hold a compatible stack (false sorts first), then region order
        // MAIN, HOTBAR, OFFHAND, then position.
        Slot bag = bags(current).stream()
            .filter(slot -> target < 0 || slot.id() == target)
            .filter(slot -> menu.capacity(slot.id(), transferItem) > 0)
            .sorted(Comparator.comparing((Slot slot) -> slot.contents().stream().noneMatch(stack -> compatible(stack, transferItem))).thenComparing(Slot::region).thenComparingInt(Slot::position))
            .findFirst().orElse(null);
        if (bag == null) { complete(Failure.NO_SPACE); return; }
        guardedSlots.add(bag.id());
        if (source != null) guardedSlots.add(source.id());
        Stack carried = mode == Mode.DEPOSIT_MAIN ? source.stack() : current.cursor();
        int amount = Math.min(remaining, Math.min(carried.count(), menu.capacity(bag.id(), transferItem)));
        if (amount <= 0) { complete(Failure.UNAVAILABLE); return; }
        if (transferItem.bundle()) { planNesting(current, bag); return; }
        // Picks up the whole source stack; the right clicks below put back one item each until
        // amount remains. Example: 10 held, amount 1, so 9 right clicks.
        if (mode == Mode.DEPOSIT_MAIN) steps.add(() -> click(source.id(), 0));
        if (amount < carried.count() && (mode == Mode.DEPOSIT_MAIN || temporary >= 0)) {
            int container = mode == Mode.DEPOSIT_MAIN ? source.id() : temporary;
            for (int index = 0; index < carried.count() - amount; index++) steps.add(() -> click(container, 1));
        }
        // Checked when run, not when planned: the click on the bag must take exactly amount off
        // the cursor, or the transfer ends as CHANGED.
        steps.add(() -> {
            int before = menu.read().cursor().count();
            if (before == 0) { complete(Failure.CHANGED); return; }
            click(bag.id(), 0);
            int actual = before - menu.read().cursor().count();
            if (actual != amount) { complete(Failure.CHANGED); return; }
            moved += actual; remaining -= actual; outcome = new Outcome(moved, Failure.NONE);
        });
    }

    /**
     * Moves a held bundle into another bag using an empty main slot: park the bundle, pick up the
     * target bag, click the parked bundle with it, then put the bag back.
     */
    private void planNesting(Snapshot current, Slot bag) {
        nestingTarget = bag.id();
        temporary = emptyMain(current);
        if (temporary < 0) { complete(Failure.TEMPORARY_SLOT); return; }
        int stash = temporary;
        steps.add(() -> click(stash, 0));
        steps.add(() -> click(bag.id(), 0));
        steps.add(() -> click(stash, 0));
        // Succeeds only if the stash emptied after the third click and the cursor is empty after
        // the bag goes back; it counts one item and ends the transfer.
        steps.add(() -> {
            if (!slot(menu.read(), stash).stack().empty()) { complete(Failure.CHANGED); return; }
            click(bag.id(), 0);
            if (!menu.read().cursor().empty()) { complete(Failure.CHANGED); return; }
            moved++; remaining = 0; outcome = new Outcome(moved, Failure.NONE);
        });
    }

    /**
     * A vanished source ends the transfer successfully with what has moved so far, as does having
     * no main slot with room.
     */
    private void planExtraction(Snapshot current) {
        Source source = source(current);
        if (source == null) { remaining = 0; return; }
        int amount = Math.min(remaining, source.stack().count());
        sourceBag = source.bag();
        Slot destination = intoMain ? destination(current, transferItem) : null;
        if (intoMain && destination == null) { remaining = 0; return; }
        guardedSlots.add(source.bag());
        if (destination != null) guardedSlots.add(destination.id());
        if (intoMain) amount = Math.min(amount, room(destination, transferItem));
        int delivered = amount;
        // Re-finds the source when run, selects it, and takes the whole selected stack onto the
        // cursor; any other cursor content is CHANGED.
        steps.add(() -> {
            Source live = source(menu.read());
            if (live == null || live.bag() != source.bag()) { complete(Failure.CHANGED); return; }
            menu.select(live.bag(), live.index());
            click(live.bag(), 1);
            Stack cursor = menu.read().cursor();
            if (cursor.empty() || !cursor.item().key().equals(transferItem.key()) || cursor.count() != live.stack().count()) complete(Failure.CHANGED);
        });
        if (temporary >= 0 || intoMain) {
            int destinationSlot = intoMain ? destination.id() : temporary;
            // A whole stack lands with one left click; otherwise each right click drops one item,
            // e.g. 3 clicks from a stack of 8, and the other 5 go back into the bag.
            if (delivered == source.stack().count()) steps.add(() -> click(destinationSlot, 0));
            else for (int index = 0; index < delivered; index++) steps.add(() -> click(destinationSlot, 1));
            steps.add(() -> { if (!menu.read().cursor().empty()) click(source.bag(), 0); });
            steps.add(() -> { if (!menu.read().cursor().empty()) complete(Failure.CHANGED); });
        }
        steps.add(() -> { moved += delivered; remaining -= delivered; outcome = new Outcome(moved, Failure.NONE); });
    }

    private record Source(int bag, int index, Stack stack) {}

    /**
     * Walks bags in bags() order, limited to the entry's bag unless that is -1. Stackable items
     * match the first stack with the key; others match the stack whose 1-based occurrence per key
     * equals the entry's, as state() counts them.
     */
    private Source source(Snapshot current) {
        for (Slot bag : bags(current)) {
            if (transferEntry.bag() >= 0 && transferEntry.bag() != bag.id()) continue;
            int occurrence = 0;
            for (int index = 0; index < bag.contents().size(); index++) {
                Stack stack = bag.contents().get(index);
                if (!stack.item().key().equals(transferItem.key())) continue;
                occurrence++;
                if (transferItem.stackable() || occurrence == transferEntry.occurrence()) return new Source(bag.id(), index, stack);
            }
        }
        return null;
    }

    private static Slot slot(Snapshot snapshot, int id) {
        // Throws NoSuchElementException when the id is absent from the snapshot.
        return snapshot.slots().stream().filter(slot -> slot.id() == id).findFirst().orElseThrow();
    }

    /**
     * Lowest-position empty MAIN slot, or -1.
     */
    private static int emptyMain(Snapshot menu) {
        return menu.slots().stream().filter(slot -> slot.region() == Region.MAIN && slot.stack().empty())
            .min(Comparator.comparingInt(Slot::position)).map(Slot::id).orElse(-1);
    }

    private static boolean compatible(Stack stack, Item item) {
        // Compares item keys only, and requires both sides to be stackable.
        return !stack.empty() && item.stackable() && stack.item().stackable() && stack.item().key().equals(item.key());
    }

    /**
     * Zero when an occupied slot holds something incompatible, or a bundle would go onto any
     * occupied slot; else min(limit, maxStack) minus the count, e.g. limit 64, maxStack 16, 10
     * held gives 6.
     */
    private static int room(Slot slot, Item item) {
        if (!slot.stack().empty() && (!compatible(slot.stack(), item) || item.bundle())) return 0;
        return Math.max(0, Math.min(slot.limit(), item.maxStack()) - slot.stack().count());
    }

    private static int mainCapacity(Snapshot menu, Item item) {
        return menu.slots().stream().filter(slot -> slot.region() == Region.MAIN).mapToInt(slot -> room(slot, item)).sum();
    }

    private static Slot destination(Snapshot menu, Item item) {
        // Prefers partly filled slots (false sorts before true), then lowest position.
        return menu.slots().stream()
            .filter(slot -> slot.region() == Region.MAIN && room(slot, item) > 0)
            .sorted(Comparator.comparing((Slot slot) -> slot.stack().empty()).thenComparingInt(Slot::position))
            .findFirst().orElse(null);
    }

    private void click(int slot, int button) { menu.click(slot, button); }

    /**
     * Recovery runs before state is cleared because it reads the temporary slot and recovery
     * markers; the outcome keeps the moved count.
     */
    private void complete(Failure failure) {
        if (failure != Failure.NONE) {
            pending.clear();
            recoverTransient();
        }
        outcome = new Outcome(moved, failure);
        active = false;
        steps.clear();
        temporary = -1;
    }

    public void cancel() {
        pending.clear();
        if (active) complete(Failure.CHANGED);
    }

    // After an aborted transfer, tries to put items left on the cursor or in the temporary slot back where they came from.
    private void recoverTransient() {
        Snapshot current = menu.read();
        // Nothing is attempted if the menu was closed or replaced.
        if (expected == null || !current.valid() || current.menu() != expected.menu()) return;
        // An aborted extraction into the main inventory returns a held non-bundle stack to its
        // source bag, but only if cursor and bag are as last seen and the bag can take it all.
        if (mode == Mode.EXTRACT && intoMain && sourceBag >= 0
            && !current.cursor().empty() && !current.cursor().item().bundle()
            && current.cursor().equals(expected.cursor())
            && sameSlotContents(slot(current, sourceBag), slot(expected, sourceBag))
            && slot(current, sourceBag).bag()
            && menu.capacity(sourceBag, current.cursor().item()) >= current.cursor().count()) {
            click(sourceBag, 0);
        } else if (mode == Mode.DEPOSIT_MAIN && depositSource >= 0
            && !current.cursor().empty() && current.cursor().equals(expected.cursor())
            && slot(current, depositSource).stack().equals(slot(expected, depositSource).stack())
            && room(slot(current, depositSource), current.cursor().item()) >= current.cursor().count()) {
            click(depositSource, 0);
        }
        if (temporary < 0) return;
        current = menu.read();
        Slot stash = slot(current, temporary);
        // A stash changed since the last step is left alone.
        if (!stash.stack().equals(slot(expected, temporary).stack())) return;
        // An aborted nesting puts the picked-up bag back into its now empty slot.
        if (nestingTarget >= 0
            && !current.cursor().empty() && current.cursor().item().bundle()
            && current.cursor().equals(expected.cursor())
            && slot(current, nestingTarget).stack().empty()
            && slot(expected, nestingTarget).stack().empty()) {
            click(nestingTarget, 0);
        } else if (sourceBag >= 0
            && !current.cursor().empty() && !current.cursor().item().bundle()
            && current.cursor().equals(expected.cursor())
            && slot(current, sourceBag).bag()
            && sameSlotContents(slot(current, sourceBag), slot(expected, sourceBag))
            && menu.capacity(sourceBag, current.cursor().item()) >= current.cursor().count()
            && !stash.stack().empty()) {
            click(sourceBag, 0);
        }
        current = menu.read();
        // A held stack that matches the stash and fits is dropped onto it.
        if (current.valid() && !current.cursor().empty()
            && current.cursor().equals(expected.cursor())
            && compatible(slot(current, temporary).stack(), current.cursor().item())
            && room(slot(current, temporary), current.cursor().item()) >= current.cursor().count()) {
            click(temporary, 0);
            current = menu.read();
        }
        // With an empty cursor, the stash contents are picked back up, as tick does after a
        // successful transfer.
        if (current.valid() && current.cursor().empty() && !slot(current, temporary).stack().empty()) click(temporary, 0);
    }

    /**
     * Rebuilds entries from the live menu on every call and updates the cached order in visible.
     */
    public State state() {
        Snapshot current = menu.read();
        List<Slot> bags = bags(current);
        Map<EntryId, Entry> grouped = new LinkedHashMap<>();
        for (Slot bag : bags) {
            Map<Object, Integer> occurrences = new LinkedHashMap<>();
            for (Stack stack : bag.contents()) {
                Item item = stack.item();
                // Occurrence is 0 for stackable items and counts from 1 per key within a bag
                // otherwise, counting the stacks the search hides too. This matches the counting
                // in source.
                int occurrence = item.stackable() ? 0 : occurrences.merge(item.key(), 1, Integer::sum);
                if (!item.name().toLowerCase(Locale.ROOT).contains(search)) continue;
                // MERGED joins stackable items across bags under bag -1; non-stackable items and
                // GROUPED entries stay per bag.
                int entryBag = view == View.MERGED && item.stackable() ? -1 : bag.id();
                EntryId entryId = new EntryId(item.key(), entryBag, occurrence);
                Entry previous = grouped.get(entryId);
                // Stacks sharing an id add up: 40 and 30 of one key in MERGED give one entry of
                // 70.
                grouped.put(entryId, new Entry(entryId, item, stack.count() + (previous == null ? 0 : previous.count()), entryBag));
            }
        }
        List<Entry> ordered = new ArrayList<>(grouped.values());
        // GROUPED keeps bag order, then order inside each bag; only MERGED is sorted.
        if (view == View.MERGED) ordered.sort(Comparator.comparing((Entry entry) -> entry.item().name())
            .thenComparing(entry -> entry.item().key().toString()).thenComparingInt(entry -> entry.id().bag())
            .thenComparingInt(entry -> entry.id().occurrence()));
        // Earlier entries keep their places; gone ones stay as zero-count placeholders while input
        // is held or a transfer runs, and new ones are appended in sorted order.
        if (!visible.isEmpty()) {
            List<Entry> stable = new ArrayList<>();
            for (Entry old : visible) {
                Entry refreshed = grouped.remove(old.id());
                if (refreshed != null) stable.add(refreshed);
                else if (inputHeld || busy()) stable.add(new Entry(old.id(), old.item(), 0, old.bag()));
            }
            for (Entry entry : ordered) if (grouped.containsKey(entry.id())) stable.add(entry);
            visible = List.copyOf(stable);
        } else visible = List.copyOf(ordered);
        return new State(current, bags, visible, view, expanded);
    }

    /**
     * Builds the grid row by row; a column change drops the cached cells, whose padding assumed
     * the old width.
     */
    public List<Cell> cells(int columns) {
        if (columns < 1) throw new IllegalArgumentException("columns must be positive");
        if (cellColumns != columns) { visibleCells = List.of(); cellColumns = columns; }
        State currentState = state();
        List<Cell> result = new ArrayList<>();
        if (view == View.MERGED) {
            for (Entry entry : currentState.entries()) result.add(new Cell(entry, null, -1, false));
        } else {
            Map<Integer, Slot> bags = new LinkedHashMap<>();
            for (Slot bag : currentState.bags()) bags.put(bag.id(), bag);
            Map<EntryId, Entry> remaining = new LinkedHashMap<>();
            for (Entry entry : currentState.entries()) remaining.put(entry.id(), entry);
            Set<Integer> owners = new LinkedHashSet<>();
            // Bags shown before keep their order and new bags follow.
            for (Cell cell : visibleCells) if (bags.containsKey(cell.owner())) owners.add(cell.owner());
            owners.addAll(bags.keySet());
            Set<Integer> renderedOwners = new LinkedHashSet<>();
            // While input is held or busy, old cells are reproduced in place with refreshed
            // entries, or null where an entry is gone.
            if (inputHeld || busy()) for (int index = 0; index < visibleCells.size(); index++) {
                Cell old = visibleCells.get(index);
                Slot owner = bags.get(old.owner());
                result.add(new Cell(old.entry() == null ? null : remaining.remove(old.entry().id()),
                    old.header() && index % columns == 0 ? owner : null, old.owner(), old.header()));
                renderedOwners.add(old.owner());
            }
            for (int owner : owners) {
                List<Entry> entries = remaining.values().stream().filter(entry -> entry.bag() == owner && entry.count() > 0).toList();
                // An owner already shown gets another section only for entries that were not on
                // screen.
                if (renderedOwners.contains(owner) && entries.isEmpty()) continue;
                // Each section is a header row padded to full width, then its entries or one empty
                // cell, padded too. With 4 columns and 5 entries: 4 header cells plus 8, so 12.
                result.add(new Cell(null, bags.get(owner), owner, true));
                while (result.size() % columns != 0) result.add(new Cell(null, null, owner, true));
                for (Entry entry : entries) result.add(new Cell(entry, null, owner, false));
                if (entries.isEmpty()) result.add(new Cell(null, null, owner, false));
                while (result.size() % columns != 0) result.add(new Cell(null, null, owner, false));
            }
        }
        visibleCells = List.copyOf(result);
        return visibleCells;
    }

    /**
     * An invalid snapshot has no bags; OTHER-region slots are never bags, and the rest sort by
     * region then position.
     */
    private static List<Slot> bags(Snapshot snapshot) {
        if (!snapshot.valid()) return List.of();
        return snapshot.slots().stream().filter(slot -> slot.region() != Region.OTHER && slot.bag())
            .sorted(Comparator.comparing(Slot::region).thenComparingInt(Slot::position)).toList();
    }
}
