/*
 * Tests the rules behind process effects. ProcessProfile parsing is checked for its defaults, its
 * clamped limits and its rejected values, and its scoring against a ProcessContext for which
 * profile wins. PanelFoldTimeline is checked for how the panel moves out, holds and returns over
 * time. ProcessAttempt is checked for noticing when a workbench changes. Only the last test starts
 * a game. The others call static and pure methods directly.
 */
package io.github.alvano.tetraimmersion.client.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import io.github.alvano.tetraimmersion.TestGame;
import io.github.alvano.tetraimmersion.client.projection.PanelFoldTimeline;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

import se.mickelus.tetra.TetraToolActions;
import se.mickelus.tetra.blocks.workbench.WorkbenchBlock;
import se.mickelus.tetra.blocks.workbench.WorkbenchTile;
import se.mickelus.tetra.items.modular.ItemModular;
import se.mickelus.tetra.module.schematic.ConfigSchematic;

class ProcessRulesTest {
    /**
     * Every profile parsed here gets this same id.
     */
    private static final ResourceLocation ID = new ResourceLocation("pack", "p");

    private static ProcessProfile profile(String json) {
        return ProcessProfile.fromJson(ID, JsonParser.parseString(json).getAsJsonObject());
    }

    private static ProcessContext context(String schematic, OperationType operation, String tool) {
        // Only the schematic, the operation and the tool vary between contexts. Position,
        // dimension and stack stay fixed.
        return new ProcessContext(schematic, operation, tool, new BlockPos(0, 0, 0), Level.OVERWORLD, ItemStack.f_41583_);
    }

    @Test
    void profilesReadTheirDefaultsAndLimitsAndRejectBadIds() {
        ProcessProfile defaults = profile("{}");
        assertEquals(new ResourceLocation("minecraft", "block.smithing_table.use"), defaults.soundId());
        assertEquals(520, defaults.durationMs());
        assertNull(defaults.operationMatch());
        assertNull(defaults.toolItemId());
        // Out-of-range values are clamped: duration 5 becomes 120, panel_move_ms 1 becomes 80, and
        // particle_count -3 becomes 0. The tool_action "CUT" is read as "cut", and the operation
        // "cut" as OperationType.CUT.
        ProcessProfile limited = profile("{\"duration_ms\": 5, \"panel_move_ms\": 1, \"particle_count\": -3, \"match\": {\"operation\": \"cut\", \"tool_action\": \"CUT\"}}");
        assertEquals(120, limited.durationMs());
        assertEquals(80, limited.panelMoveMs());
        assertEquals(0, limited.particleCount());
        assertEquals(OperationType.CUT, limited.operationMatch());
        assertEquals("cut", limited.toolActionMatch());
        // Both a sound id that is not a valid resource location and an unknown operation name
        // throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> profile("{\"sound\": \"Not A Sound\"}"));
        assertThrows(IllegalArgumentException.class, () -> profile("{\"match\": {\"operation\": \"smelt\"}}"));
    }

    @Test
    void theBestMatchWinsAndAMismatchExcludes() {
        ProcessProfile bySchematic = profile("{\"match\": {\"schematic\": \"sword/blade\"}}");
        ProcessProfile byOperationAndTool = profile("{\"match\": {\"operation\": \"hammer\", \"tool_action\": \"hammer\"}}");
        ProcessContext hammering = context("sword/blade", OperationType.HAMMER, "Hammer");
        // Matching the schematic alone scores 400, while matching both operation and tool scores
        // 500 and so wins. The context's tool "Hammer" still matches the lowercase "hammer"
        // tool_action. A null tool gives -1, and so does a different schematic: any mismatch
        // excludes the profile, whereas the fallback scores 0.
        assertEquals(400, bySchematic.matchScore(hammering));
        assertEquals(500, byOperationAndTool.matchScore(hammering));
        assertEquals(-1, byOperationAndTool.matchScore(context("sword/blade", OperationType.HAMMER, null)));
        assertEquals(-1, bySchematic.matchScore(context("axe/head", OperationType.HAMMER, "hammer")));
        assertEquals(0, ProcessProfile.fallback().matchScore(hammering));
    }

    @Test
    void theFoldMovesOutHoldsAndReturns() {
        // The timeline here is 400 out, 1000 hold and 400 back. The offset is 0.5 at 200, full
        // during the hold (900 is inside 400 to 1400), 0.5 at 1600 (200 into the return) and 0 at
        // 1800. With a fourth argument of 0.25, the offset at time 0 is 0.25.
        PanelFoldTimeline timeline = new PanelFoldTimeline(400, 1000, 400);
        assertEquals(0.0, timeline.offsetFraction(0.0));
        assertEquals(0.5, timeline.offsetFraction(200.0), 1e-9);
        assertEquals(1.0, timeline.offsetFraction(900.0));
        assertEquals(0.5, timeline.offsetFraction(1600.0), 1e-9);
        assertEquals(0.0, timeline.offsetFraction(1800.0));
        assertEquals(0.25, new PanelFoldTimeline(400, 0, 400, 0.25).offsetFraction(0.0));
        assertEquals(208, PanelFoldTimeline.effectivePixels(100, 384));
        assertEquals(216, PanelFoldTimeline.effectivePixels(216, 384));
        // The move-out of 420 ms shrinks to 105 ms at 0.75, which is 420 × 0.25, and to 0 at 1.0.
        assertEquals(105, PanelFoldTimeline.scaledMoveOutMs(420, 0.75));
        assertEquals(0, PanelFoldTimeline.scaledMoveOutMs(420, 1.0));
        // A timeline of 100, 0, 0 is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new PanelFoldTimeline(100, 0, 0));
    }

    @Test
    void anAttemptSeesChangesToTheTargetOrAnyMaterial() {
        Minecraft minecraft = TestGame.start();
        TestGame.place(new WorkbenchBlock(), 0, 64, 0);
        WorkbenchTile tile = (WorkbenchTile) minecraft.f_91073_.m_7702_(new BlockPos(0, 64, 0));
        tile.setItem(0, new ItemStack(new ItemModular("Sword", Map.of())));
        // The ingots go in slot 3. With the "sword/polish" schematic and a final flag of true, the
        // capture reads the operation as HONE and the tool action as "hammer".
        tile.setItem(3, new ItemStack(Items.IRON_INGOT, 2));
        tile.setCurrentSchematic(new ConfigSchematic("sword/polish", Items.IRON_INGOT, 1, TetraToolActions.hammer, 1, true), "blade");

        ProcessAttempt attempt = ProcessAttempt.captureCraft(tile, minecraft.f_91074_);
        assertEquals(OperationType.HONE, attempt.context().operation());
        assertEquals("hammer", attempt.context().toolAction());
        // A fresh capture is unchanged. Using up one ingot counts as a change. So does restoring
        // the count but adding a tag string to the target, so the comparison covers the target's
        // tag as well as the material counts.
        assertFalse(attempt.changed(tile));
        tile.setItem(3, new ItemStack(Items.IRON_INGOT, 1));
        assertTrue(attempt.changed(tile));
        tile.setItem(3, new ItemStack(Items.IRON_INGOT, 2));
        tile.getTargetItemStack().getOrCreateTag().putString("blade", "polished");
        assertTrue(attempt.changed(tile));
    }
}
