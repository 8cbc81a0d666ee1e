// Stand-in for Tetra's UpgradeSchematic: an upgrade of a modular item's slot, with its materials and tool requirements.
package se.mickelus.tetra.module.schematic;

import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

public interface UpgradeSchematic {
    String getKey();

    boolean isHoning();

    int getNumMaterialSlots();

    boolean acceptsMaterial(ItemStack target, String slot, int materialSlot, ItemStack material);

    boolean isMaterialsValid(ItemStack target, String slot, ItemStack[] materials);

    Map<ToolAction, Integer> getRequiredToolLevels(ItemStack target, ItemStack[] materials);

    boolean canApplyUpgrade(Player player, ItemStack target, ItemStack[] materials, String slot, Map<ToolAction, Integer> availableTools);

    /** The upgraded item; with consumeMaterials the used materials are taken off the given stacks. */
    ItemStack applyUpgrade(ItemStack target, ItemStack[] materials, boolean consumeMaterials, String slot, Player player);
}
