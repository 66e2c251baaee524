// Stand-in for the game's bundle contents: the stacks in a bundle, its selection and its weight.
package net.minecraft.world.item.component;

import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

import org.apache.commons.lang3.math.Fraction;

public final class BundleContents {
    public static final BundleContents EMPTY = new BundleContents(List.of(), -1);
    // A nested bundle weighs its contents plus this.
    private static final Fraction NESTED_BUNDLE = Fraction.getFraction(1, 16);

    private final List<ItemStack> items;
    private final int selectedItem;

    public BundleContents(List<ItemStack> items) {
        this(List.copyOf(items), -1);
    }

    private BundleContents(List<ItemStack> items, int selectedItem) {
        this.items = items;
        this.selectedItem = selectedItem;
    }

    public Stream<ItemStack> itemCopies() {
        return items.stream().map(ItemStack::copy);
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int getSelectedItemIndex() {
        return selectedItem;
    }

    // The bundle holds weight 1; an error when the sum cannot be made.
    public DataResult<Fraction> weight() {
        // The game's contents keep a weight worked out once and return it as a plain Fraction;
        // here it is summed on every call and wrapped in a DataResult.
        try {
            Fraction total = Fraction.ZERO;
            for (ItemStack stack : items) {
                total = total.add(weightOf(stack).multiplyBy(Fraction.getFraction(stack.getCount(), 1)));
            }
            return DataResult.success(total);
        } catch (ArithmeticException | IllegalStateException exception) {
            return DataResult.error(exception::getMessage);
        }
    }

    // Per item: a nested bundle its own weight plus 1/16, an item with bees 1, else 1/maxStack.
    private static Fraction weightOf(ItemStack stack) {
        BundleContents nested = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (nested != null) {
            return nested.weight().getOrThrow().add(NESTED_BUNDLE);
        }
        if (!stack.getOrDefault(DataComponents.BEES, Bees.EMPTY).bees().isEmpty()) {
            return Fraction.ONE;
        }
        return Fraction.getFraction(1, stack.getMaxStackSize());
    }

    public static boolean canItemBeInBundle(ItemStack stack) {
        // The game also refuses items that cannot go inside containers, such as shulker boxes;
        // this stub takes any non-empty stack.
        return !stack.isEmpty();
    }

    public Mutable asMutable() {
        return new Mutable(this);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BundleContents contents) || contents.selectedItem != selectedItem
                || contents.items.size() != items.size()) {
            return false;
        }
        for (int index = 0; index < items.size(); index++) {
            ItemStack mine = items.get(index);
            ItemStack theirs = contents.items.get(index);
            if (mine.getCount() != theirs.getCount() || !ItemStack.isSameItemSameComponents(mine, theirs)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return items.size() * 31 + selectedItem;
    }

    @Override
    public String toString() {
        return items.toString();
    }

    public static final class Mutable {
        private final List<ItemStack> items = new ArrayList<>();
        private int selectedItem;

        private Mutable(BundleContents contents) {
            contents.itemCopies().forEach(items::add);
            selectedItem = contents.selectedItem;
        }

        // Moves as many of the stack as fit into the bundle, newest first; returns how many.
        public int tryInsert(ItemStack stack) {
            DataResult<Fraction> weight = new BundleContents(items, -1).weight();
            if (!canItemBeInBundle(stack) || weight.isError()) {
                return 0;
            }
            Fraction room = Fraction.ONE.subtract(weight.getOrThrow());
            int fits;
            try {
                Fraction each = weightOf(stack);
                fits = room.compareTo(Fraction.ZERO) <= 0 ? 0 : room.divideBy(each).intValue();
            } catch (ArithmeticException | IllegalStateException exception) {
                return 0;
            }
            int moved = Math.min(stack.getCount(), fits);
            if (moved <= 0) {
                return 0;
            }
            ItemStack taken = stack.split(moved);
            for (int index = 0; index < items.size(); index++) {
                // Merges with any stack of the same item and components, non-stackable ones
                // included; the game merges only stackable stacks, so two swords would sit apart
                // there.
                if (ItemStack.isSameItemSameComponents(items.get(index), taken)) {
                    taken.grow(items.remove(index).getCount());
                    break;
                }
            }
            items.add(0, taken);
            selectedItem = -1;
            return moved;
        }

        // Takes out the selected stack whole, or the first when none is selected.
        public ItemStack removeOne() {
            if (items.isEmpty()) {
                // The game gives null here for an empty bundle.
                return ItemStack.EMPTY;
            }
            int index = selectedItem >= 0 && selectedItem < items.size() ? selectedItem : 0;
            selectedItem = -1;
            return items.remove(index);
        }

        public void toggleSelectedItem(int index) {
            selectedItem = index;
        }

        public BundleContents toImmutable() {
            return new BundleContents(List.copyOf(items), selectedItem);
        }
    }
}
