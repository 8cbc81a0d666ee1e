/*
 * Records a workbench's target and material stacks before a craft or action, and builds a
 * ProcessContext for it: the primary tool action, the operation category, a matching tool stack
 * from the player, the position and the dimension. Later, changed compares the recorded stacks
 * with the tile's current contents, and ProcessEffects starts an effect only when that comparison
 * reports a difference. Both capture methods return null when the tile has no level or the level's
 * f_46443_ flag is false.
 */
package io.github.alvano.tetraimmersion.client.process;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.TetraToolActions;
import se.mickelus.tetra.blocks.workbench.WorkbenchTile;
import se.mickelus.tetra.blocks.workbench.action.WorkbenchAction;
import se.mickelus.tetra.module.schematic.UpgradeSchematic;

/** Snapshot of the workbench contents used to detect whether an interaction changed them. */
public final class ProcessAttempt {
    /**
     * Baseline stacks that changed compares against the tile's current target and materials.
     */
    private final ItemStack targetBefore;
    private final ItemStack[] materialsBefore;
    private final ProcessContext context;

    private ProcessAttempt(ItemStack targetBefore, ItemStack[] materialsBefore, ProcessContext context) {
        this.targetBefore = targetBefore;
        this.materialsBefore = materialsBefore;
        this.context = context;
    }

    public static ProcessAttempt captureCraft(WorkbenchTile tile, Player player) {
        if (tile.m_58904_() == null || !tile.m_58904_().f_46443_) return null;
        UpgradeSchematic schematic = tile.getCurrentSchematic();
        // A craft needs a selected schematic, and there is nothing to describe without one.
        if (schematic == null) return null;
        ItemStack target = tile.getTargetItemStack().m_41777_();
        ItemStack[] materials = copyStacks(tile.getMaterials());
        // Requirements are computed from the captured target and materials. choosePrimaryTool
        // reduces them to one action, and that action drives both the classification and the tool
        // search.
        Map<ToolAction, Integer> requirements = schematic.getRequiredToolLevels(target, materials);
        ToolAction primaryTool = choosePrimaryTool(requirements);
        String schematicKey = schematic.getKey();
        OperationType operation = classify(schematicKey, schematic.isHoning(), primaryTool);
        ItemStack toolStack = findTool(player, primaryTool);
        // The normalized tool action string is the value that ProcessProfile.matchScore compares
        // against.
        ProcessContext context = new ProcessContext(schematicKey, operation, normalizeToolAction(primaryTool), tile.m_58899_(),
                tile.m_58904_().m_46472_(), toolStack);
        return new ProcessAttempt(target, materials, context);
    }

    public static ProcessAttempt captureAction(WorkbenchTile tile, Player player, String actionKey) {
        if (tile.m_58904_() == null || !tile.m_58904_().f_46443_) return null;
        ItemStack target = tile.getTargetItemStack().m_41777_();
        ItemStack[] materials = copyStacks(tile.getMaterials());
        ToolAction primaryTool = null;
        // If no available action has this key, primaryTool stays null and findTool returns the
        // empty stack. classify then gives GENERIC, unless the key contains repair, hone, polish
        // or enchant.
        for (WorkbenchAction action : tile.getAvailableActions(player)) if (action.getKey().equals(actionKey)) {
            primaryTool = choosePrimaryTool(action.getRequiredTools(target));
            break;
        }
        // The action: prefix keeps action keys apart from schematic keys, both in profile matching
        // and in classify.
        ProcessContext context = new ProcessContext("action:" + actionKey,
                classify("action:" + actionKey, false, primaryTool),
                normalizeToolAction(primaryTool), tile.m_58899_(), tile.m_58904_().m_46472_(),
                findTool(player, primaryTool));
        return new ProcessAttempt(target, materials, context);
    }

    public boolean changed(WorkbenchTile tile) {
        // A change in the target, in the number of materials or in any single material slot,
        // judged by ItemStack.m_41728_, counts as a change. The first difference found returns
        // true.
        if (!ItemStack.m_41728_(targetBefore, tile.getTargetItemStack())) return true;
        ItemStack[] currentMaterials = tile.getMaterials();
        if (materialsBefore.length != currentMaterials.length) return true;
        for (int i = 0; i < materialsBefore.length; i++) if (!ItemStack.m_41728_(materialsBefore[i], currentMaterials[i])) return true;
        return false;
    }

    public ProcessContext context() { return context; }

    private static ItemStack[] copyStacks(ItemStack[] stacks) {
        return Arrays.stream(stacks).map(ItemStack::m_41777_).toArray(ItemStack[]::new);
    }

    /**
     * Checks in a fixed priority: hammer, cut, pry, then dowse. Otherwise it returns the first key
     * the map yields, which depends on the map's iteration order, or null for an empty map.
     */
    private static ToolAction choosePrimaryTool(Map<ToolAction, Integer> requirements) {
        if (requirements.containsKey(TetraToolActions.hammer)) return TetraToolActions.hammer;
        if (requirements.containsKey(TetraToolActions.cut)) return TetraToolActions.cut;
        if (requirements.containsKey(TetraToolActions.pry)) return TetraToolActions.pry;
        if (requirements.containsKey(TetraToolActions.dowse)) return TetraToolActions.dowse;
        return requirements.keySet().stream().findFirst().orElse(null);
    }

    /**
     * Searches the m_21205_ stack first, then the m_21206_ stack, then the first non-empty stack
     * in the inventory's f_35974_ list that can perform the action. It returns the empty stack
     * when the player or action is null, or when nothing matches.
     */
    private static ItemStack findTool(Player player, ToolAction action) {
        if (player == null || action == null) return ItemStack.f_41583_;
        if (player.m_21205_().canPerformAction(action)) return player.m_21205_().m_41777_();
        if (player.m_21206_().canPerformAction(action)) return player.m_21206_().m_41777_();
        return player.m_150109_().f_35974_.stream().filter(stack -> !stack.m_41619_() && stack.canPerformAction(action)).findFirst()
                .map(ItemStack::m_41777_).orElse(ItemStack.f_41583_);
    }

    /**
     * Checks on the key come before the tool, so a key containing repair gives REPAIR even when a
     * hammer is required. After the tool checks, keys with the action: prefix become GENERIC and
     * schematic keys become ASSEMBLY.
     */
    private static OperationType classify(String key, boolean honing, ToolAction toolAction) {
        String normalizedKey = key.toLowerCase(Locale.ROOT);
        if (normalizedKey.contains("repair")) return OperationType.REPAIR;
        if (honing || normalizedKey.contains("hone") || normalizedKey.contains("polish")) return OperationType.HONE;
        if (normalizedKey.contains("enchant")) return OperationType.ENCHANT;
        if (toolAction == TetraToolActions.hammer) return OperationType.HAMMER;
        if (toolAction == TetraToolActions.cut) return OperationType.CUT;
        if (toolAction == TetraToolActions.pry) return OperationType.PRY;
        if (toolAction == TetraToolActions.dowse) return OperationType.DOWSE;
        return normalizedKey.startsWith("action:") ? OperationType.GENERIC : OperationType.ASSEMBLY;
    }

    /**
     * Known Tetra actions map to fixed names. Any other action uses its name lowercased with
     * Locale.ROOT, so the result does not vary with the system locale.
     */
    private static String normalizeToolAction(ToolAction action) {
        if (action == null) return null;
        if (action == TetraToolActions.hammer) return "hammer";
        if (action == TetraToolActions.cut) return "cut";
        if (action == TetraToolActions.pry) return "pry";
        if (action == TetraToolActions.dowse) return "dowse";
        return action.name().toLowerCase(Locale.ROOT);
    }
}
