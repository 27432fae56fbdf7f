// Stand-in for Minecraft's ItemStack: one item or nothing.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    /**
     * Stacks have no count here, whereas Minecraft also treats zero-count stacks as empty.
     */
    public boolean isEmpty() {
        return item == null;
    }

    public boolean is(Item item) {
        return this.item == item;
    }

    public Item getItem() {
        return item;
    }
}
