// Stand-in for Minecraft's ItemStack: an item id and a count; items have no components here.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("air", 0);

    private final String item;
    private final int count;

    public ItemStack(String item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return count <= 0 || item.equals("air");
    }

    public ItemStack copyWithCount(int count) {
        return new ItemStack(item, count);
    }

    /**
     * Compares item ids only; Minecraft also compares components.
     */
    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.item.equals(second.item);
    }
}
