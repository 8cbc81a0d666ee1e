// Stand-in for Tetra's WorkbenchAction: something the workbench does to its target item with a tool.
package se.mickelus.tetra.blocks.workbench.action;

import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.blocks.workbench.WorkbenchTile;

public interface WorkbenchAction {
    String getKey();

    boolean allowInWorldInteraction();

    boolean canPerformOn(Player player, WorkbenchTile tile, ItemStack target);

    Map<ToolAction, Integer> getRequiredTools(ItemStack target);

    void perform(Player player, ItemStack target, WorkbenchTile tile);
}
