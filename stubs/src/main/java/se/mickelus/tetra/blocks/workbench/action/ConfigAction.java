// Stand-in for Tetra's ConfigAction: a data-defined workbench action on modular items that needs one tool level and records itself in the item's tag.
package se.mickelus.tetra.blocks.workbench.action;

import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.blocks.workbench.WorkbenchTile;
import se.mickelus.tetra.items.modular.IModularItem;
import se.mickelus.tetra.properties.PropertyHelper;

public class ConfigAction implements WorkbenchAction {
    private final String key;
    private final ToolAction tool;
    private final int toolLevel;
    private final boolean inWorld;

    public ConfigAction(String key, ToolAction tool, int toolLevel, boolean inWorld) {
        this.key = key;
        this.tool = tool;
        this.toolLevel = toolLevel;
        this.inWorld = inWorld;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public boolean allowInWorldInteraction() {
        return inWorld;
    }

    @Override
    public boolean canPerformOn(Player player, WorkbenchTile tile, ItemStack target) {
        // Any modular item qualifies here; Tetra checks the requirements the action's data
        // defines.
        return target.m_41720_() instanceof IModularItem;
    }

    @Override
    public Map<ToolAction, Integer> getRequiredTools(ItemStack target) {
        return Map.of(tool, toolLevel);
    }

    @Override
    public void perform(Player player, ItemStack target, WorkbenchTile tile) {
        Map<ToolAction, Integer> available = PropertyHelper.getCombinedToolLevels(player, tile.m_58904_(), tile.m_58899_(), tile.m_58900_());
        if (available.getOrDefault(tool, 0) < toolLevel) return;
        ItemStack result = target.m_41777_();
        // The only outcome here is the key written into the tag, where Tetra applies the outcomes
        // the action's data defines.
        result.getOrCreateTag().putString("action", key);
        tile.setItem(0, result);
    }
}
