// Stand-in for Tetra's PropertyHelper: an item's tools and levels, and the best levels the player has at hand.
package se.mickelus.tetra.properties;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.items.modular.IModularItem;

public final class PropertyHelper {
    private PropertyHelper() {
    }

    public static Map<ToolAction, Integer> getToolLevels(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof IModularItem modular ? modular.getToolLevels(stack) : Map.of();
    }

    public static Set<ToolAction> getItemTools(ItemStack stack) {
        return getToolLevels(stack).keySet();
    }

    public static int getItemToolLevel(ItemStack stack, ToolAction action) {
        return getToolLevels(stack).getOrDefault(action, 0);
    }

    /** The highest level of each tool among the player's inventory and off hand (the stand-in world has no tool-holding blocks around a workbench). */
    public static Map<ToolAction, Integer> getCombinedToolLevels(Player player, Level level, BlockPos pos, BlockState state) {
        Map<ToolAction, Integer> combined = new HashMap<>();
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) merge(combined, inventory.getItem(slot));
        merge(combined, inventory.getItem(Inventory.OFFHAND_SLOT));
        return combined;
    }

    private static void merge(Map<ToolAction, Integer> combined, ItemStack stack) {
        getToolLevels(stack).forEach((action, level) -> combined.merge(action, level, Math::max));
    }
}
