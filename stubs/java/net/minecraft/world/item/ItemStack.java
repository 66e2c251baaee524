// Stand-in for the game's item stack: an item, a count and components compared by value.
package net.minecraft.world.item;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, item == null ? Map.of() : item.components());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        // An empty stack gives its own item here, null for EMPTY, where the game gives air.
        return item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int amount) {
        return isEmpty() ? EMPTY : new ItemStack(item, amount, components);
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && item.is(tag);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public Map<DataComponentType<?>, Object> getComponents() {
        return Collections.unmodifiableMap(components);
    }

    public int getMaxStackSize() {
        // Read from the item, not from the stack's max stack size component as the game does.
        return isEmpty() ? 1 : item.maxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public Component getHoverName() {
        return isEmpty() ? Component.literal("Air") : item.getName();
    }

    // A bundle's tooltip shows its contents.
    public Optional<Object> getTooltipImage() {
        return Optional.ofNullable(get(DataComponents.BUNDLE_CONTENTS));
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        // Empty stacks match only with the same item; the game counts any two empty stacks as the
        // same.
        return first.item == second.item && first.components.equals(second.components);
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : count + " " + item.id().path();
    }
}
