/*
 * Turns use-key presses aimed at a Tetra workbench, while world projection is enabled, into one of
 * several actions: inserting the held stack, crafting, running a workbench action, opening the
 * workbench, or (when sneaking) extracting its contents. onInteraction classifies the held stack
 * with analyze. It then acts through the tile, clicks through this workbench's already open menu,
 * or lets the menu open and stores a PendingInsert or PendingExtraction in the two static fields.
 * onScreenInitialized finishes that pending work when a WorkbenchScreen opens, tick expires it
 * after two seconds, and both clear it when projection is disabled. currentHint reuses the same
 * classification to report what a use would do.
 */
package io.github.alvano.tetraimmersion.client.interaction;

import io.github.alvano.tetraimmersion.TetraImmersion;
import io.github.alvano.tetraimmersion.client.config.ClientConfig;
import io.github.alvano.tetraimmersion.client.projection.ProjectionManager;
import io.github.alvano.tetraimmersion.client.projection.ProjectionSession;
import io.github.alvano.tetraimmersion.client.projection.ProjectionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.ToolAction;

import se.mickelus.tetra.blocks.scroll.ScrollItem;
import se.mickelus.tetra.blocks.workbench.WorkbenchContainer;
import se.mickelus.tetra.blocks.workbench.WorkbenchTile;
import se.mickelus.tetra.blocks.workbench.action.WorkbenchAction;
import se.mickelus.tetra.blocks.workbench.gui.WorkbenchScreen;
import se.mickelus.tetra.items.modular.IModularItem;
import se.mickelus.tetra.module.schematic.UpgradeSchematic;
import se.mickelus.tetra.properties.PropertyHelper;

public final class WorldWorkbenchInteraction {
    /**
     * Pending work older than this is dropped both in tick and when a screen opens; 2_000_000_000
     * ns of System.nanoTime difference is two seconds.
     */
    private static final long PENDING_MENU_ACTION_NANOS = 2_000_000_000L; // 2s

    /**
     * At most one insert waits at a time; each handled non-insert path sets it to null so a later
     * menu opening cannot apply a stale insert.
     */
    private static PendingInsert pendingInsert;
    /**
     * Set only by a sneaking main-hand use that opens the menu; any non-sneaking use on a
     * workbench clears it, so it and pendingInsert are never both set by these paths.
     */
    private static PendingExtraction pendingExtraction;

    private WorldWorkbenchInteraction() {}

    /**
     * Returns true when the use was handled here; false leaves the event untouched for normal
     * handling. The scroll check runs before the sneaking branch, so sneaking with a scroll never
     * triggers extraction.
     */
    public static boolean onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!ClientConfig.WORLD_PROJECTION.get() || !event.isUseItem() || event.getHand() == null) return false;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91072_ == null) return false;
        if (!(mc.f_91077_ instanceof BlockHitResult hit)) return false;
        if (!(mc.f_91073_.m_7702_(hit.m_82425_()) instanceof WorkbenchTile tile)) return false;

        var player = mc.f_91074_;
        InteractionHand hand = event.getHand();
        ItemStack held = player.m_21120_(hand);

        if (shouldPassTetraScrollUse(mc, hand)) return false;

        if (player.m_6144_()) {
            return handleExtractionInteraction(mc, event, player, hand, hit, tile);
        }
        // A non-sneaking use abandons any extraction still waiting for its menu.
        pendingExtraction = null;

        Intent intent = analyze(tile, player, held);
        // With a projection active at another source, use the workbench directly and remember any insert
        // for when its menu opens.
        if (hasProjectionAtAnotherSource(hit.m_82425_())) {
            rememberInsertIfPossible(intent, player, hand, hit.m_82425_(), held);
            useWorkbenchDirectly(mc, hand, hit, intent.heldTool());
            consume(event, true);
            return true;
        }

        Optional<WorkbenchContainer> currentMenu = currentWorkbenchMenu(player, tile);

        // A projection at this source is left alone unless this tile's menu is open.
        if (isProjectionAt(hit.m_82425_()) && currentMenu.isEmpty()) return false;

        if (intent.kind() == IntentKind.INSERT) {
            // Inserts come only from the main hand; an offhand stack falls through to normal
            // handling.
            if (hand != InteractionHand.MAIN_HAND) return false;
            if (currentMenu.isPresent()) {
                WorkbenchContainer menu = currentMenu.get();
                // With this tile's menu already open the stack is moved by clicks at once; if the
                // move fails, returning false lets the use proceed normally.
                boolean moved = moveSelectedStack(mc, menu, player.m_150109_().f_35977_, intent.destinationSlot(), held);
                if (moved) {
                    pendingInsert = null;
                    consume(event, true);
                    return true;
                }
                return false;
            }
            // The event is not canceled here, so the ordinary use still runs, and the insert waits
            // for the workbench screen in completePendingInsert.
            rememberInsertIfPossible(intent, player, hand, hit.m_82425_(), held);
            return true;
        }

        if (intent.kind() == IntentKind.CRAFT) {
            // Crafting and actions run through the tile, which needs no open menu.
            tile.initiateCrafting(player);
            pendingInsert = null;
            consume(event, true);
            return true;
        }

        if (intent.kind() == IntentKind.ACTION) {
            tile.performAction(player, intent.actionKey());
            pendingInsert = null;
            consume(event, true);
            return true;
        }

        // With a projection at this source and its menu open, a choice falls through and returns
        // false, leaving the use to normal handling.
        if (intent.kind() == IntentKind.CHOOSE_TOOL_ACTION && !isProjectionAt(hit.m_82425_())) {
            // Several choices fit the held tool: open the workbench without triggering a tool action.
            useWorkbenchDirectly(mc, hand, hit, true);
            consume(event, true);
            return true;
        }

        return false;
    }

    /**
     * Every path returns true, so a sneaking use on a workbench never reaches normal handling;
     * only a successful extraction or an opened menu swings the hand.
     */
    private static boolean handleExtractionInteraction(
            Minecraft mc, InputEvent.InteractionKeyMappingTriggered event, Player player,
            InteractionHand hand, BlockHitResult hit, WorkbenchTile tile) {
        pendingInsert = null;
        if (hand != InteractionHand.MAIN_HAND) {
            // Sneaking offhand use on a workbench is swallowed without a swing.
            consume(event, false);
            return true;
        }

        if (!hasExtractableContents(tile)) {
            pendingExtraction = null;
            consume(event, false);
            return true;
        }

        Optional<WorkbenchContainer> currentMenu = currentWorkbenchMenu(player, tile);
        // A projection at this source without its menu open blocks extraction, as it blocks the
        // non-sneaking path.
        if (isProjectionAt(hit.m_82425_()) && currentMenu.isEmpty()) {
            pendingExtraction = null;
            consume(event, false);
            return true;
        }

        if (currentMenu.isPresent()) {
            pendingExtraction = null;
            ExtractionResult result = extractWorkbenchContents(mc, currentMenu.get());
            showExtractionFailure(player, result);
            // A failed extraction still swallows the use, just without a swing.
            consume(event, result == ExtractionResult.SUCCESS);
            return true;
        }

        // completePendingExtraction runs the extraction once the screen for this position
        // initializes.
        pendingExtraction = new PendingExtraction(hit.m_82425_().m_7949_(), System.nanoTime());
        useWorkbenchDirectly(mc, InteractionHand.MAIN_HAND, hit, true);
        consume(event, true);
        return true;
    }

    /**
     * Validates the menu, snapshots the occupied workbench slots, and simulates fitting them into
     * the player part of the menu. It then re-checks the snapshot and quick-moves each slot in
     * planner order. Because the fit is checked before any click, a full inventory moves nothing;
     * a partial quick-move stops at that slot, leaving earlier slots already moved.
     */
    private static ExtractionResult extractWorkbenchContents(Minecraft mc, WorkbenchContainer menu) {
        // The menu must be the player's current container for the tile still at that position,
        // still valid, and nothing may be carried on the cursor.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91072_ == null || mc.f_91074_.f_36096_ != menu
                || mc.f_91073_.m_7702_(menu.getTileEntity().m_58899_()) != menu.getTileEntity()
                || !menu.m_6875_(mc.f_91074_) || !menu.m_142621_().m_41619_()) {
            return ExtractionResult.INVALID_MENU;
        }

        // Player slots are taken to be the last entries of the menu; for instance, 36 inventory
        // entries in a 40-slot menu give playerStart 4, so menu slots 4 to 39 receive.
        int playerSlotCount = mc.f_91074_.m_150109_().f_35974_.size();
        int playerStart = menu.f_38839_.size() - playerSlotCount;
        // Player slots overlapping workbench slots 0 to LAST_MATERIAL_SLOT mean the layout is not
        // the expected one.
        if (playerStart <= WorkbenchExtractionPlanner.LAST_MATERIAL_SLOT) return ExtractionResult.INVALID_MENU;

        boolean[] occupied = new boolean[WorkbenchExtractionPlanner.LAST_MATERIAL_SLOT + 1];
        for (int slot = 0; slot < occupied.length; slot++) occupied[slot] = menu.m_38853_(slot).m_6657_();
        // occupied is indexed by menu slot, and the planner decides which slots move and in what
        // order.
        List<Integer> sourceSlots = WorkbenchExtractionPlanner.orderedSourceSlots(occupied);
        if (sourceSlots.isEmpty()) return ExtractionResult.NOTHING_TO_EXTRACT;

        List<ExpectedExtraction> expectedStacks = new ArrayList<>(sourceSlots.size());
        List<WorkbenchExtractionPlanner.StackSpec<ItemStack>> sourceStacks = new ArrayList<>(sourceSlots.size());
        for (int slot : sourceSlots) {
            ItemStack stack = menu.m_38853_(slot).m_7993_();
            // A slot seen as occupied but now empty changed between the two reads.
            if (stack.m_41619_()) return ExtractionResult.CONTENTS_CHANGED;
            ItemStack copy = stack.m_41777_();
            expectedStacks.add(new ExpectedExtraction(slot, copy));
            // Keys are count-1 copies, so the planner groups stacks by item and tag with m_150942_
            // rather than by count.
            sourceStacks.add(new WorkbenchExtractionPlanner.StackSpec<>(stackKey(copy), copy.m_41613_(), copy.m_41741_()));
        }

        List<WorkbenchExtractionPlanner.SlotSpec<ItemStack>> receivingSlots = new ArrayList<>(playerSlotCount);
        for (int menuSlot = playerStart; menuSlot < menu.f_38839_.size(); menuSlot++) {
            Slot slot = menu.m_38853_(menuSlot);
            ItemStack stack = slot.m_7993_();
            // An empty receiving slot has a null key and the slot's own limit as capacity; an
            // occupied one uses the limit for its stack. Math.max keeps every capacity at least 1.
            receivingSlots.add(new WorkbenchExtractionPlanner.SlotSpec<>(
                    stack.m_41619_() ? null : stackKey(stack), stack.m_41613_(),
                    Math.max(1, stack.m_41619_() ? slot.m_6641_() : slot.m_5866_(stack))));
        }

        // Make sure every source stack fits into the player inventory before any click moves items.
        if (!WorkbenchExtractionPlanner.canFitAll(sourceStacks, receivingSlots, ItemStack::m_150942_)) {
            return ExtractionResult.INVENTORY_FULL;
        }

        // Re-reads each planned slot so the plan matches the current contents before the first
        // click.
        for (ExpectedExtraction expected : expectedStacks) {
            if (!sameStackAndCount(menu.m_38853_(expected.slot()).m_7993_(), expected.stack())) {
                // a planned source changed since it was recorded
                return ExtractionResult.CONTENTS_CHANGED;
            }
        }

        for (ExpectedExtraction expected : expectedStacks) {
            // the target is only moved out once the material slots are empty
            if (expected.slot() == WorkbenchExtractionPlanner.TARGET_SLOT && hasMaterialContents(menu)) return ExtractionResult.CONTENTS_CHANGED;
            // Quick-move with button 0, sent through f_91072_ so the click is applied to the menu.
            mc.f_91072_.m_171799_(menu.f_38840_, expected.slot(), 0, ClickType.QUICK_MOVE, mc.f_91074_);
            if (!menu.m_38853_(expected.slot()).m_7993_().m_41619_()) {
                TetraImmersion.LOGGER.warn("Workbench extraction stopped after slot {} did not quick-move completely", expected.slot());
                return ExtractionResult.CONTENTS_CHANGED;
            }
        }
        return ExtractionResult.SUCCESS;
    }

    /**
     * Count 1 keeps only the item and tag as the identity used for fitting.
     */
    private static ItemStack stackKey(ItemStack stack) {
        ItemStack key = stack.m_41777_();
        key.m_41764_(1);
        return key;
    }

    /**
     * An empty current stack never matches, even if the expected count were zero.
     */
    private static boolean sameStackAndCount(ItemStack current, ItemStack expected) {
        return !current.m_41619_() && current.m_41613_() == expected.m_41613_()
                && ItemStack.m_150942_(current, expected);
    }

    private static boolean hasMaterialContents(WorkbenchContainer menu) {
        for (int slot = WorkbenchExtractionPlanner.FIRST_MATERIAL_SLOT; slot <= WorkbenchExtractionPlanner.LAST_MATERIAL_SLOT; slot++) {
            if (menu.m_38853_(slot).m_6657_()) return true;
        }
        return false;
    }

    /**
     * Reads the tile directly, so it works before any menu is open; null entries in the materials
     * array are skipped.
     */
    private static boolean hasExtractableContents(WorkbenchTile tile) {
        if (!tile.getTargetItemStack().m_41619_()) return true;
        return Arrays.stream(tile.getMaterials())
                .anyMatch(stack -> stack != null && !stack.m_41619_());
    }

    /**
     * Only INVENTORY_FULL shows a message; every other failure is silent.
     */
    private static void showExtractionFailure(Player player, ExtractionResult result) {
        if (result == ExtractionResult.INVENTORY_FULL) {
            player.m_5661_(Component.m_237115_("tetra_immersion.workbench.extract_inventory_full"), true);
        }
    }

    /**
     * Completes an extraction or insert that was waiting for the workbench menu to open.
     */
    public static void onScreenInitialized(Screen screen) {
        if (!ClientConfig.WORLD_PROJECTION.get()) {
            clear();
            return;
        }
        // Extraction is tried before insert, though the use paths leave at most one of them set.
        completePendingExtraction(screen);
        completePendingInsert(screen);
    }

    private static void completePendingExtraction(Screen screen) {
        PendingExtraction pending = pendingExtraction;
        if (pending == null || !(screen instanceof WorkbenchScreen workbenchScreen)) return;
        // Cleared before the checks, so the first workbench screen consumes it whatever the
        // outcome; a different screen leaves it for tick to expire.
        pendingExtraction = null;
        if (System.nanoTime() - pending.startedAtNanos() > PENDING_MENU_ACTION_NANOS) return;

        WorkbenchContainer menu = workbenchScreen.m_6262_();
        WorkbenchTile tile = menu.getTileEntity();
        Minecraft mc = Minecraft.m_91087_();
        // The screen must belong to the recorded position, be the player's current menu, and match
        // the tile still in the world.
        if (!tile.m_58899_().equals(pending.pos()) || mc.f_91074_ == null || mc.f_91073_ == null
                || mc.f_91074_.f_36096_ != menu
                || mc.f_91073_.m_7702_(pending.pos()) != tile || !menu.m_6875_(mc.f_91074_)) return;

        ExtractionResult result = extractWorkbenchContents(mc, menu);
        showExtractionFailure(mc.f_91074_, result);
    }

    private static void completePendingInsert(Screen screen) {
        PendingInsert pending = pendingInsert;
        if (pending == null || !(screen instanceof WorkbenchScreen workbenchScreen)) return;
        if (System.nanoTime() - pending.startedAtNanos() > PENDING_MENU_ACTION_NANOS) {
            pendingInsert = null;
            return;
        }

        WorkbenchContainer menu = workbenchScreen.m_6262_();
        WorkbenchTile tile = menu.getTileEntity();
        // Unlike extraction, a workbench screen at another position leaves the insert pending, so
        // it can still match the intended workbench before expiry.
        if (!tile.m_58899_().equals(pending.pos())) return;
        pendingInsert = null;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91072_ == null || mc.f_91073_ == null
                || mc.f_91073_.m_7702_(pending.pos()) != tile || !menu.m_6875_(mc.f_91074_)) return;
        // The recorded slot must still hold the same item and tag as when the use happened; the
        // count may have changed.
        ItemStack source = mc.f_91074_.m_150109_().m_8020_(pending.inventorySlot());
        if (source.m_41619_() || !ItemStack.m_150942_(source, pending.expectedStack())) return;

        // Reclassified against the tile's current state, so the destination may differ from the
        // one chosen at use time.
        Intent refreshed = analyze(menu.getTileEntity(), mc.f_91074_, source);
        if (refreshed.kind() != IntentKind.INSERT) return;
        moveSelectedStack(mc, menu, pending.inventorySlot(), refreshed.destinationSlot(), source);
    }

    /**
     * Expires stale pending work even if no screen ever opens.
     */
    public static void tick() {
        if (!ClientConfig.WORLD_PROJECTION.get()) {
            clear();
            return;
        }
        if (pendingInsert != null && System.nanoTime() - pendingInsert.startedAtNanos() > PENDING_MENU_ACTION_NANOS) {
            pendingInsert = null;
        }
        if (pendingExtraction != null && System.nanoTime() - pendingExtraction.startedAtNanos() > PENDING_MENU_ACTION_NANOS) {
            pendingExtraction = null;
        }
    }

    public static void clear() {
        pendingInsert = null;
        pendingExtraction = null;
    }

    /**
     * Sneaking with a Tetra scroll in the used hand leaves the interaction to the scroll.
     */
    static boolean shouldPassTetraScrollUse(Minecraft mc, InteractionHand hand) {
        // Checks only the used hand; the mouse variant below checks both hands.
        return mc.f_91074_ != null && mc.f_91074_.m_6144_() && hand != null
                && mc.f_91074_.m_21120_(hand).m_41720_() instanceof ScrollItem;
    }

    /**
     * Sneaking with a Tetra scroll in either hand leaves mouse use to the scroll.
     */
    static boolean shouldPassTetraScrollMouseUse(Minecraft mc) {
        return mc.f_91074_ != null && mc.f_91074_.m_6144_()
                && (mc.f_91074_.m_21205_().m_41720_() instanceof ScrollItem
                || mc.f_91074_.m_21206_().m_41720_() instanceof ScrollItem);
    }

    /**
     * Follows onInteraction's order: extraction while sneaking, then switching away from another
     * projection source, then the main-hand intent. It returns NONE while f_91080_ is set, and
     * unlike onInteraction it ignores scroll pass-through and a projection at this source.
     */
    public static Hint currentHint(Minecraft mc) {
        if (!ClientConfig.WORLD_PROJECTION.get()) return Hint.NONE;
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null || !(mc.f_91077_ instanceof BlockHitResult hit)) return Hint.NONE;
        if (!(mc.f_91073_.m_7702_(hit.m_82425_()) instanceof WorkbenchTile tile)) return Hint.NONE;
        if (mc.f_91074_.m_6144_() && hasExtractableContents(tile)) return Hint.EXTRACT;
        if (hasProjectionAtAnotherSource(hit.m_82425_())) return Hint.SWITCH;

        ItemStack held = mc.f_91074_.m_21205_();
        Intent intent = analyze(tile, mc.f_91074_, held);
        return switch (intent.kind()) {
            // An insert into an empty target shows INSERT_TARGET, since analyze then always picks
            // the target slot.
            case INSERT -> tile.getTargetItemStack().m_41619_() ? Hint.INSERT_TARGET : Hint.INSERT_MATERIAL;
            case CRAFT -> Hint.CRAFT;
            case ACTION -> Hint.ACTION;
            case CHOOSE_TOOL_ACTION -> Hint.CHOOSE;
            case NONE -> Hint.NONE;
        };
    }

    /**
     * Order of decisions: an empty hand gives NONE, and an empty target gives an insert into
     * TARGET_SLOT even for a tool. A tool then counts a valid craft plus every in-world action it
     * alone satisfies: more than one gives CHOOSE_TOOL_ACTION, exactly one gives that. Otherwise
     * the stack is tried as a material. For example, a tool meeting one action and a valid craft
     * has toolTargets 2 and gives CHOOSE_TOOL_ACTION.
     */
    private static Intent analyze(WorkbenchTile tile, Player player, ItemStack held) {
        if (held.m_41619_()) return Intent.none(false);
        boolean heldTool = !PropertyHelper.getItemTools(held).isEmpty();

        ItemStack target = tile.getTargetItemStack();
        if (target.m_41619_()) return Intent.insert(WorkbenchExtractionPlanner.TARGET_SLOT, heldTool);

        if (heldTool) {
            Optional<Intent> craft = uniqueCraftIntent(tile, player, held, target);
            WorkbenchAction[] workbenchActions = Arrays.stream(tile.getAvailableActions(player))
                    .filter(WorkbenchAction::allowInWorldInteraction)
                    .filter(action -> heldSatisfiesOnlyTool(held, action.getRequiredTools(target)))
                    .toArray(WorkbenchAction[]::new);

            int toolTargets = workbenchActions.length + (craft.isPresent() ? 1 : 0);
            if (toolTargets > 1) return Intent.choose();
            if (toolTargets == 1) return craft.isPresent() ? craft.get() : Intent.action(workbenchActions[0].getKey());
        }

        MaterialDestination destination = findMaterialDestination(tile, held);
        if (destination.ambiguous()) return Intent.choose();
        // A tool with no tool targets still falls back to material insertion.
        return destination.slot() == null ? Intent.none(heldTool) : Intent.insert(destination.slot(), heldTool);
    }

    /**
     * Yields a craft only when a schematic and slot are selected, the target is a modular item,
     * the tile has a level, and the held item alone meets the single tool requirement.
     */
    private static Optional<Intent> uniqueCraftIntent(WorkbenchTile tile, Player player, ItemStack held, ItemStack target) {
        UpgradeSchematic schematic = tile.getCurrentSchematic();
        String slot = tile.getCurrentSlot();
        if (schematic == null || slot == null || !(target.m_41720_() instanceof IModularItem) || tile.m_58904_() == null) {
            return Optional.empty();
        }

        ItemStack[] slottedMaterials = tile.getMaterials();
        ItemStack[] requiredMaterials = Arrays.stream(slottedMaterials).map(ItemStack::m_41777_).toArray(ItemStack[]::new);
        Map<ToolAction, Integer> requiredTools = schematic.getRequiredToolLevels(target, slottedMaterials);
        // Only a single tool requirement that the held item meets counts as a craft.
        if (requiredTools.size() != 1 || !heldSatisfiesOnlyTool(held, requiredTools)) return Optional.empty();
        // Validation runs on copies of the slotted materials.
        if (!schematic.isMaterialsValid(target, slot, requiredMaterials)) return Optional.empty();

        // Tool levels are combined for the player at the tile's position, which canApplyUpgrade
        // checks along with the material copies.
        Map<ToolAction, Integer> combinedTools = PropertyHelper.getCombinedToolLevels(
                player, tile.m_58904_(), tile.m_58899_(), tile.m_58900_());
        if (!schematic.canApplyUpgrade(player, target, requiredMaterials, slot, combinedTools)) {
            return Optional.empty();
        }

        return Optional.of(Intent.craft());
    }

    /**
     * Only a one-entry requirement can match; for instance {A: 2} with a held level of 3 is met,
     * while any two-entry map fails regardless of levels.
     */
    private static boolean heldSatisfiesOnlyTool(ItemStack held, Map<ToolAction, Integer> required) {
        if (required.size() != 1) return false;
        Map.Entry<ToolAction, Integer> requirement = required.entrySet().iterator().next();
        return PropertyHelper.getItemToolLevel(held, requirement.getKey()) >= requirement.getValue();
    }

    /**
     * Returned slot numbers are index + 1, since menu slot 0 is the target. A mergeable slot wins
     * over an empty one, so a mergeable index 0 and an empty index 2 give slot 1. Two acceptable
     * empty slots with no merge, or two mergeable slots, give an ambiguous result.
     */
    private static MaterialDestination findMaterialDestination(WorkbenchTile tile, ItemStack held) {
        UpgradeSchematic schematic = tile.getCurrentSchematic();
        String slot = tile.getCurrentSlot();
        if (schematic == null || slot == null) return MaterialDestination.none();
        ItemStack target = tile.getTargetItemStack();
        ItemStack[] materials = tile.getMaterials();
        // Never more than three material slots, nor more than the schematic or the tile provide.
        int materialSlots = Math.min(Math.min(schematic.getNumMaterialSlots(), materials.length), 3);
        Integer mergeSlot = null;
        Integer emptySlot = null;
        boolean ambiguousMerge = false;
        boolean ambiguousEmpty = false;
        for (int index = 0; index < materialSlots; index++) {
            if (!schematic.acceptsMaterial(target, slot, index, held)) continue;
            ItemStack existing = materials[index];
            if (existing.m_41619_()) {
                if (emptySlot == null) emptySlot = index + 1;
                else ambiguousEmpty = true;
            } else if (ItemStack.m_150942_(existing, held)
                    && existing.m_41613_() < Math.min(existing.m_41741_(), held.m_41741_())) {
                if (mergeSlot == null) mergeSlot = index + 1;
                else ambiguousMerge = true;
            }
        }
        if (mergeSlot != null) return ambiguousMerge ? MaterialDestination.ambiguousDestination() : MaterialDestination.at(mergeSlot);
        if (ambiguousEmpty) return MaterialDestination.ambiguousDestination();
        return emptySlot == null ? MaterialDestination.none() : MaterialDestination.at(emptySlot);
    }

    /**
     * Picks up the whole source stack, places it on the destination, and clicks the source again
     * to return any leftover. It returns true only if nothing remains carried, and false before
     * any click when a precondition fails.
     */
    private static boolean moveSelectedStack(Minecraft mc, WorkbenchContainer menu, int inventorySlot, int destinationSlot, ItemStack expected) {
        if (mc.f_91074_ == null || mc.f_91072_ == null || inventorySlot < 0 || inventorySlot >= Inventory.m_36059_()
                || destinationSlot < 0 || destinationSlot >= menu.f_38839_.size() || !menu.m_142621_().m_41619_()) return false;
        // Inventory slots are taken to sit at the end of the menu; for instance, a 40-slot menu, a
        // count of 9 and inventorySlot 2 give menu slot 33.
        int sourceSlot = menu.f_38839_.size() - Inventory.m_36059_() + inventorySlot;
        if (sourceSlot < 0 || sourceSlot >= menu.f_38839_.size()) return false;
        Slot from = menu.m_38853_(sourceSlot);
        Slot to = menu.m_38853_(destinationSlot);
        ItemStack held = from.m_7993_();
        // The computed slot must really map back to that inventory index and hold the expected
        // item and tag.
        if (from.m_150661_() != inventorySlot || held.m_41619_() || !ItemStack.m_150942_(held, expected)) return false;
        // The target is only ever placed into an empty slot.
        if (destinationSlot == WorkbenchExtractionPlanner.TARGET_SLOT && to.m_6657_()) return false;
        if (!canReceive(to, held)) return false;

        mc.f_91072_.m_171799_(menu.f_38840_, sourceSlot, 0, ClickType.PICKUP, mc.f_91074_);
        if (menu.m_142621_().m_41619_()) return false;
        // Button 1 places a single item into the target slot; the rest stays carried and the next
        // click returns it to the source.
        mc.f_91072_.m_171799_(menu.f_38840_, destinationSlot, destinationSlot == WorkbenchExtractionPlanner.TARGET_SLOT ? 1 : 0, ClickType.PICKUP, mc.f_91074_);
        if (!menu.m_142621_().m_41619_()) {
            // Put anything still carried back into the source slot.
            mc.f_91072_.m_171799_(menu.f_38840_, sourceSlot, 0, ClickType.PICKUP, mc.f_91074_);
        }
        // A stack still carried after the return click is left on the cursor inside the open menu.
        if (!menu.m_142621_().m_41619_()) {
            TetraImmersion.LOGGER.warn("Workbench world insertion left a carried stack; keeping the original menu open for manual recovery");
            return false;
        }
        return true;
    }

    /**
     * Requires an active slot that accepts the stack and, if occupied, a matching stack below the
     * lower of the slot's and the stack's limits.
     */
    private static boolean canReceive(Slot destination, ItemStack held) {
        if (!destination.m_6659_() || !destination.m_5857_(held)) return false;
        ItemStack existing = destination.m_7993_();
        if (existing.m_41619_()) return true;
        if (!ItemStack.m_150942_(existing, held)) return false;
        return existing.m_41613_() < Math.min(destination.m_5866_(held), held.m_41741_());
    }

    /**
     * Only the player's current container counts, and only if it is for this exact tile and still
     * valid.
     */
    private static Optional<WorkbenchContainer> currentWorkbenchMenu(Player player, WorkbenchTile tile) {
        if (player.f_36096_ instanceof WorkbenchContainer menu && menu.getTileEntity() == tile && menu.m_6875_(player)) {
            return Optional.of(menu);
        }
        return Optional.empty();
    }

    private static boolean isProjectionAt(BlockPos pos) {
        return ProjectionManager.activeSession().filter(session -> isSessionAt(session, pos)).isPresent();
    }

    /**
     * No active session means no other source, so this is false.
     */
    private static boolean hasProjectionAtAnotherSource(BlockPos pos) {
        return ProjectionManager.activeSession()
                .map(session -> !isSessionAt(session, pos))
                .orElse(false);
    }

    /**
     * A session counts only if its source is a workbench whose position equals pos; a source with
     * no position never matches.
     */
    private static boolean isSessionAt(ProjectionSession session, BlockPos pos) {
        return session.source().kind() == ProjectionSource.Kind.WORKBENCH
                && session.source().blockPos().map(pos::equals).orElse(false);
    }

    /**
     * Stores a copy of the held stack so completePendingInsert can compare it after the menu
     * opens; any other intent or hand clears the pending insert.
     */
    private static void rememberInsertIfPossible(Intent intent, Player player, InteractionHand hand, BlockPos pos, ItemStack held) {
        if (intent.kind() == IntentKind.INSERT && hand == InteractionHand.MAIN_HAND) {
            pendingInsert = new PendingInsert(pos.m_7949_(), player.m_150109_().f_35977_, held.m_41777_(), System.nanoTime());
        } else {
            pendingInsert = null;
        }
    }

    /**
     * When avoiding a tool action, the hit is moved to a point 0.0625 in from the block's corner
     * on the top face, facing up, and the use is then sent through f_91072_.
     */
    private static void useWorkbenchDirectly(Minecraft mc, InteractionHand hand, BlockHitResult original, boolean avoidToolAction) {
        BlockHitResult hit = original;
        if (avoidToolAction) {
            // Aim at a corner of the workbench's top face instead of the original hit point.
            BlockPos pos = original.m_82425_();
            double x = pos.m_123341_() + 0.0625D;
            double y = pos.m_123342_() + 1.0D;
            double z = pos.m_123343_() + 0.0625D;
            hit = new BlockHitResult(new Vec3(x, y, z), Direction.UP, pos, false);
        }
        mc.f_91072_.m_233732_(mc.f_91074_, hand, hit);
    }

    /**
     * Cancels the key press; swing chooses whether the hand still animates.
     */
    private static void consume(InputEvent.InteractionKeyMappingTriggered event, boolean swing) {
        event.setCanceled(true);
        event.setSwingHand(swing);
    }

    /**
     * What currentHint reports, one value per outcome of the intent or the sneaking and switch
     * checks.
     */
    public enum Hint { NONE, EXTRACT, INSERT_TARGET, INSERT_MATERIAL, CRAFT, ACTION, CHOOSE, SWITCH }

    private enum ExtractionResult { SUCCESS, NOTHING_TO_EXTRACT, INVENTORY_FULL, CONTENTS_CHANGED, INVALID_MENU }

    private enum IntentKind { NONE, INSERT, CRAFT, ACTION, CHOOSE_TOOL_ACTION }

    /**
     * destinationSlot is -1 and actionKey null unless the kind needs them; heldTool is read by
     * onInteraction when it opens the menu for another projection source.
     */
    private record Intent(IntentKind kind, int destinationSlot, String actionKey, boolean heldTool) {
        private static Intent none(boolean heldTool) { return new Intent(IntentKind.NONE, -1, null, heldTool); }
        private static Intent insert(int slot, boolean heldTool) { return new Intent(IntentKind.INSERT, slot, null, heldTool); }
        private static Intent craft() { return new Intent(IntentKind.CRAFT, -1, null, true); }
        private static Intent action(String key) { return new Intent(IntentKind.ACTION, -1, key, true); }
        private static Intent choose() { return new Intent(IntentKind.CHOOSE_TOOL_ACTION, -1, null, true); }
    }

    /**
     * expectedStack is compared by item and tag only, not by count.
     */
    private record PendingInsert(BlockPos pos, int inventorySlot, ItemStack expectedStack, long startedAtNanos) {}

    private record PendingExtraction(BlockPos pos, long startedAtNanos) {}

    private record ExpectedExtraction(int slot, ItemStack stack) {}

    /**
     * A null slot with ambiguous false means no material slot accepts the stack.
     */
    private record MaterialDestination(Integer slot, boolean ambiguous) {
        private static MaterialDestination none() { return new MaterialDestination(null, false); }
        private static MaterialDestination at(int slot) { return new MaterialDestination(slot, false); }
        private static MaterialDestination ambiguousDestination() { return new MaterialDestination(null, true); }
    }
}
