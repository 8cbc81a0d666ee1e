// Stand-in for Tetra's WorkbenchContainer: slot 0 the target, 1-3 the materials, then the player's inventory (9-35) and hotbar (0-8).
package se.mickelus.tetra.blocks.workbench;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class WorkbenchContainer extends AbstractContainerMenu {
    private static int nextContainerId = 1;

    private final WorkbenchTile workbench;

    public WorkbenchContainer(WorkbenchTile workbench, Inventory playerInventory) {
        // Container ids come from a static counter that grows without bound, unlike vanilla, where
        // the server gives each player window ids that cycle from 1 to 100.
        super(nextContainerId++);
        this.workbench = workbench;
        addSlot(new Slot(workbench, 0, 152, 56));
        for (int material = 0; material < 3; material++) addSlot(new Slot(workbench, material + 1, 116 + material * 36, 90));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 80 + column * 18, 158 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) addSlot(new Slot(playerInventory, column, 80 + column * 18, 216));
    }

    public WorkbenchTile getTileEntity() {
        return workbench;
    }

    @Override
    public boolean m_6875_(Player player) {
        return !workbench.m_58901_() && workbench.m_58904_() != null
                && workbench.m_58904_().m_7702_(workbench.m_58899_()) == workbench;
    }

    /** Workbench slots go to the player's inventory (from the end); inventory stacks go to the target, or the materials once there is one. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = m_38853_(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        boolean moved = index < 4
                ? moveItemStackTo(stack, 4, f_38839_.size(), true)
                : workbench.getTargetItemStack().m_41619_() ? moveItemStackTo(stack, 0, 1, false) : moveItemStackTo(stack, 1, 4, false);
        if (!moved) return ItemStack.f_41583_;
        slot.set(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        return before;
    }
}
