// Stand-in for Minecraft's Player: inventory, open menu and messages.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu f_36096_ = inventoryMenu;

    protected Player(Level level) {
        super(level);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.f_35977_, stack);
        else inventory.offhand.set(0, stack);
    }

    public abstract void m_5661_(Component message, boolean actionBar);

    /** Closes the open menu: the inventory menu is open again. */
    public void closeContainer() {
        f_36096_ = inventoryMenu;
    }
}
