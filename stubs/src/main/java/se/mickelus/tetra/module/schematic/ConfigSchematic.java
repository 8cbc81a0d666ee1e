// Stand-in for Tetra's ConfigSchematic: a data-defined upgrade that takes one material and one tool level, and records itself in the item's tag.
package se.mickelus.tetra.module.schematic;

import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.items.modular.IModularItem;

public class ConfigSchematic implements UpgradeSchematic {
    private final String key;
    private final Item material;
    private final int materialCount;
    private final ToolAction tool;
    private final int toolLevel;
    private final boolean honing;

    public ConfigSchematic(String key, Item material, int materialCount, ToolAction tool, int toolLevel, boolean honing) {
        this.key = key;
        this.material = material;
        this.materialCount = materialCount;
        this.tool = tool;
        this.toolLevel = toolLevel;
        this.honing = honing;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public boolean isHoning() {
        return honing;
    }

    @Override
    public int getNumMaterialSlots() {
        // This is fixed at one here; in Tetra the schematic's data sets the number of material
        // slots.
        return 1;
    }

    @Override
    public boolean acceptsMaterial(ItemStack target, String slot, int materialSlot, ItemStack stack) {
        return materialSlot == 0 && stack.m_41720_() == material;
    }

    @Override
    public boolean isMaterialsValid(ItemStack target, String slot, ItemStack[] materials) {
        return materials.length > 0 && materials[0].m_41720_() == material && materials[0].m_41613_() >= materialCount;
    }

    @Override
    public Map<ToolAction, Integer> getRequiredToolLevels(ItemStack target, ItemStack[] materials) {
        return Map.of(tool, toolLevel);
    }

    @Override
    public boolean canApplyUpgrade(Player player, ItemStack target, ItemStack[] materials, String slot, Map<ToolAction, Integer> availableTools) {
        return target.m_41720_() instanceof IModularItem && isMaterialsValid(target, slot, materials)
                && getRequiredToolLevels(target, materials).entrySet().stream()
                        .allMatch(required -> availableTools.getOrDefault(required.getKey(), 0) >= required.getValue());
    }

    @Override
    public ItemStack applyUpgrade(ItemStack target, ItemStack[] materials, boolean consumeMaterials, String slot, Player player) {
        ItemStack upgraded = target.m_41777_();
        // The upgrade here is only the key, written into the tag under the slot name; Tetra's
        // schematics install the modules or improvements their data defines.
        upgraded.getOrCreateTag().putString(slot, key);
        if (consumeMaterials) materials[0].split(materialCount);
        return upgraded;
    }
}
