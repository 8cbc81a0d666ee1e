// Stand-in for Minecraft's Slot: one container slot shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    public final int x;
    public final int y;
    public int index;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack m_7993_() {
        return container.getItem(slot);
    }

    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
    }

    public int m_150661_() {
        return slot;
    }

    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    public boolean m_6659_() {
        return true;
    }

    public int m_6641_() {
        return container.getMaxStackSize();
    }

    public int m_5866_(ItemStack stack) {
        return Math.min(m_6641_(), stack.m_41741_());
    }

    /** Removes up to amount from this slot. */
    public ItemStack remove(int amount) {
        ItemStack stack = m_7993_();
        ItemStack taken = stack.split(amount);
        if (stack.m_41619_()) set(ItemStack.f_41583_);
        return taken;
    }

    /** Places up to amount of stack here, as far as the slot takes it; returns what is left of stack. */
    public ItemStack safeInsert(ItemStack stack, int amount) {
        if (stack.m_41619_() || !m_5857_(stack)) return stack;
        ItemStack existing = m_7993_();
        int moved = Math.min(Math.min(amount, stack.m_41613_()), m_5866_(stack) - existing.m_41613_());
        if (moved <= 0) return stack;
        if (existing.m_41619_()) {
            set(stack.split(moved));
        } else if (ItemStack.m_150942_(existing, stack)) {
            stack.split(moved);
            existing.m_41764_(existing.m_41613_() + moved);
            set(existing);
        }
        return stack;
    }
}
