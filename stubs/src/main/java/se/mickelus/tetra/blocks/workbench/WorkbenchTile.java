// Stand-in for Tetra's WorkbenchTile: the workbench's target item, three materials, selected schematic and slot, and its actions.
package se.mickelus.tetra.blocks.workbench;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.blocks.workbench.action.WorkbenchAction;
import se.mickelus.tetra.module.schematic.UpgradeSchematic;
import se.mickelus.tetra.properties.PropertyHelper;

public class WorkbenchTile extends BlockEntity implements Container {
    private static final List<WorkbenchAction> ACTIONS = new ArrayList<>();

    private final ItemStack[] stacks = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
    private UpgradeSchematic currentSchematic;
    private String currentSlot;

    public WorkbenchTile(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /** The workbench actions every workbench offers. */
    public static void setDefaultActions(WorkbenchAction... actions) {
        ACTIONS.clear();
        ACTIONS.addAll(Arrays.asList(actions));
    }

    public ItemStack getTargetItemStack() {
        return stacks[0];
    }

    public ItemStack[] getMaterials() {
        return Arrays.copyOfRange(stacks, 1, 4);
    }

    public UpgradeSchematic getCurrentSchematic() {
        return currentSchematic;
    }

    public String getCurrentSlot() {
        return currentSlot;
    }

    public void setCurrentSchematic(UpgradeSchematic schematic, String slot) {
        currentSchematic = schematic;
        currentSlot = slot;
    }

    public WorkbenchAction[] getAvailableActions(Player player) {
        return ACTIONS.stream().filter(action -> action.canPerformOn(player, this, getTargetItemStack())).toArray(WorkbenchAction[]::new);
    }

    /** Applies the selected schematic when its materials are valid and the player's tools suffice. */
    public void initiateCrafting(Player player) {
        ItemStack target = getTargetItemStack();
        if (currentSchematic == null || currentSlot == null || target.m_41619_()) return;
        ItemStack[] materials = Arrays.stream(getMaterials()).map(ItemStack::m_41777_).toArray(ItemStack[]::new);
        Map<ToolAction, Integer> tools = PropertyHelper.getCombinedToolLevels(player, m_58904_(), m_58899_(), m_58900_());
        if (!currentSchematic.canApplyUpgrade(player, target, materials, currentSlot, tools)) return;
        // Only the upgraded item and the used materials change here; unlike Tetra, the schematic's
        // experience cost is not charged to the player.
        setItem(0, currentSchematic.applyUpgrade(target, materials, true, currentSlot, player));
        for (int i = 0; i < materials.length; i++) setItem(i + 1, materials[i].m_41619_() ? ItemStack.f_41583_ : materials[i]);
    }

    public void performAction(Player player, String actionKey) {
        for (WorkbenchAction action : getAvailableActions(player)) {
            if (action.getKey().equals(actionKey)) {
                action.perform(player, getTargetItemStack(), this);
                return;
            }
        }
    }

    @Override
    public int getContainerSize() {
        return stacks.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        return stacks[slot];
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        stacks[slot] = stack;
    }
}
