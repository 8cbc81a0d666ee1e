// Stand-in for Minecraft's Inventory: 36 main slots (0-8 the hotbar), the selected hotbar slot and the off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int OFFHAND_SLOT = 40;

    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int f_35977_;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public static int m_36059_() {
        return 9;
    }

    public ItemStack getSelected() {
        return f_35974_.get(f_35977_);
    }

    @Override
    public int getContainerSize() {
        // 36 here, since armour and off hand are left out; Minecraft's inventory counts them too,
        // for 41.
        return f_35974_.size();
    }

    public ItemStack m_8020_(int slot) {
        return getItem(slot);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == OFFHAND_SLOT ? offhand.get(0) : f_35974_.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == OFFHAND_SLOT) offhand.set(0, stack);
        else f_35974_.set(slot, stack);
    }

    /** Puts a stack into the first slot that takes it (matching stacks first); returns false when some is left. */
    public boolean add(ItemStack stack) {
        // Matching stacks are searched from slot 0 only; Minecraft tries the selected slot and the
        // off hand first.
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int slot = 0; slot < f_35974_.size() && !stack.m_41619_(); slot++) {
                ItemStack existing = f_35974_.get(slot);
                if (pass == 0 && ItemStack.m_150942_(existing, stack)) {
                    int moved = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
                    existing.m_41764_(existing.m_41613_() + moved);
                    stack.m_41764_(stack.m_41613_() - moved);
                } else if (pass == 1 && existing.m_41619_()) {
                    f_35974_.set(slot, stack.m_41777_());
                    stack.m_41764_(0);
                }
            }
        }
        return stack.m_41619_();
    }
}
