// Stand-in for Minecraft's AbstractContainerMenu: slots, the carried stack, and the game's PICKUP and QUICK_MOVE clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /**
     * Keep your existing comments on this line.
     */
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(int containerId) {
        this.f_38840_ = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    public ItemStack m_142621_() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract boolean m_6875_(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** The menu closes: what the cursor carries goes back to the player's inventory. */
    public void removed(Player player) {
        // The stack goes back on either side here; Minecraft does this only for a server-side
        // player and drops the stack when that player is dead or disconnected.
        if (!carried.m_41619_()) {
            player.m_150109_().add(carried);
            carried = ItemStack.f_41583_;
        }
    }

    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        // Only QUICK_MOVE and PICKUP act in this stub; Minecraft also handles the other click
        // types, such as SWAP, CLONE, THROW and PICKUP_ALL.
        if (type == ClickType.QUICK_MOVE) {
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.m_41619_() && slot.m_6657_() && slot.m_7993_().m_41720_() == moved.m_41720_()) {
                moved = quickMoveStack(player, slotId);
            }
        } else if (type == ClickType.PICKUP) {
            pickup(slot, button);
        }
    }

    private void pickup(Slot slot, int button) {
        ItemStack slotStack = slot.m_7993_();
        if (slotStack.m_41619_()) {
            if (!carried.m_41619_()) {
                setCarried(emptyIfUsed(slot.safeInsert(carried, button == 0 ? carried.m_41613_() : 1)));
            }
        } else if (carried.m_41619_()) {
            setCarried(slot.remove(button == 0 ? slotStack.m_41613_() : (slotStack.m_41613_() + 1) / 2));
        } else if (slot.m_5857_(carried)) {
            if (ItemStack.m_150942_(slotStack, carried)) {
                setCarried(emptyIfUsed(slot.safeInsert(carried, button == 0 ? carried.m_41613_() : 1)));
            } else if (carried.m_41613_() <= slot.m_5866_(carried)) {
                slot.set(carried);
                setCarried(slotStack);
            }
        }
    }

    private static ItemStack emptyIfUsed(ItemStack stack) {
        return stack.m_41619_() ? ItemStack.f_41583_ : stack;
    }

    /** Moves a stack into slots [start, end), matching stacks first, then empty ones; from the end when reverse. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < end - start && !stack.m_41619_(); i++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - i : start + i);
                ItemStack existing = slot.m_7993_();
                // Here empty slots keep being filled until the stack runs out; Minecraft places
                // into one empty slot and then stops.
                boolean fits = pass == 0 ? ItemStack.m_150942_(existing, stack) && !existing.m_41619_() : existing.m_41619_();
                if (fits && slot.m_5857_(stack)) {
                    int before = stack.m_41613_();
                    slot.safeInsert(stack, before);
                    moved |= stack.m_41613_() != before;
                }
            }
        }
        return moved;
    }
}
