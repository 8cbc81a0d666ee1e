// Stand-in for Minecraft's Item (with Forge's tool actions and the use hooks the game calls).
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.ToolAction;

public class Item {
    private final int maxStackSize;
    private final String description;

    public Item(int maxStackSize) {
        this(maxStackSize, "Item");
    }

    public Item(int maxStackSize, String description) {
        this.maxStackSize = maxStackSize;
        this.description = description;
    }

    /** The lines of the item's tooltip. */
    public List<Component> tooltipLines(ItemStack stack) {
        return Arrays.stream(description.split("\n")).map(Component::m_237113_).toList();
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Forge: whether this stack can perform the tool action. */
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        return false;
    }

    /** Using the item on a block whose own use took no action. */
    public InteractionResult useOn(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Using the item in the air (or where the block took no action). */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }
}
