// Stand-in for Minecraft's InventoryMenu: the player's own menu, open when no other is.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) addSlot(new Slot(inventory, slot, 0, 0));
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Moves nothing; Minecraft's inventory menu shift-moves the stack between its slot groups.
        return ItemStack.f_41583_;
    }
}
