// Stand-in for Tetra's ItemModular: a modular item (a sword, a hammer, ...) with the tool levels of its modules.
package se.mickelus.tetra.items.modular;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

public class ItemModular extends Item implements IModularItem {
    private final Map<ToolAction, Integer> toolLevels;

    public ItemModular(String description, Map<ToolAction, Integer> toolLevels) {
        super(1, description);
        this.toolLevels = Map.copyOf(toolLevels);
    }

    @Override
    public Map<ToolAction, Integer> getToolLevels(ItemStack stack) {
        return toolLevels;
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        return toolLevels.containsKey(action);
    }
}
