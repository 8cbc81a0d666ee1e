// Stand-in for Tetra's IModularItem: an item built from modules, that schematics upgrade.
package se.mickelus.tetra.items.modular;

import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

public interface IModularItem {
    /** The tool actions the item's modules give it, with their levels. */
    Map<ToolAction, Integer> getToolLevels(ItemStack stack);
}
