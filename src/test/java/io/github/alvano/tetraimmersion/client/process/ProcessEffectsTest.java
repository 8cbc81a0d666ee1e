/*
 * Checks the client effects a workbench craft sets off in a running test game: the sound, the
 * particles, a kick of the item lying on the workbench and a ghost of the held tool. workbench()
 * restarts the game and sets up a craftable workbench. It must run before renderedFixed, because
 * it assigns the minecraft field that renderedFixed reads. Each test then right-clicks the block
 * and reads the sounds, particles and item renders that the game recorded. Settings changed
 * through TestGame.configure apply to the game that is running at the time.
 */
package io.github.alvano.tetraimmersion.client.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alvano.tetraimmersion.TestGame;
import io.github.alvano.tetraimmersion.client.projection.ProjectionManager;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import se.mickelus.tetra.TetraToolActions;
import se.mickelus.tetra.blocks.workbench.WorkbenchBlock;
import se.mickelus.tetra.blocks.workbench.WorkbenchTile;
import se.mickelus.tetra.blocks.workbench.action.ConfigAction;
import se.mickelus.tetra.items.modular.ItemModular;
import se.mickelus.tetra.module.schematic.ConfigSchematic;

class ProcessEffectsTest {
    /**
     * The sword carries no tool actions, so it can only be the target. The hammer has hammer level
     * 1, which the blade schematic asks for. The shears have cut level 1, which the default "trim"
     * action asks for.
     */
    private static final Item SWORD = new ItemModular("Sword", Map.of());
    private static final Item HAMMER = new ItemModular("Hammer", Map.of(TetraToolActions.hammer, 1));
    private static final Item SHEARS = new ItemModular("Shears", Map.of(TetraToolActions.cut, 1));

    /**
     * Null until workbench() runs, and reassigned on each call, because every call starts a new
     * game.
     */
    private Minecraft minecraft;

    /** A workbench holding a sword, a blade schematic and two ingots; the player holds the tool, looking at its front. */
    private WorkbenchTile workbench(Item tool) {
        minecraft = TestGame.start();
        // Registers a cut-level-1 action as the default, so the shears test has an action the held
        // tool can run.
        WorkbenchTile.setDefaultActions(new ConfigAction("trim", TetraToolActions.cut, 1, true));
        BlockPos pos = TestGame.place(new WorkbenchBlock(), 0, 64, 0);
        WorkbenchTile tile = (WorkbenchTile) minecraft.f_91073_.m_7702_(pos);
        tile.setItem(0, new ItemStack(SWORD));
        tile.setItem(1, new ItemStack(Items.IRON_INGOT, 2));
        // The schematic takes one iron ingot and hammer level 1, so the two ingots in slot 1 let
        // the craft change the workbench.
        tile.setCurrentSchematic(new ConfigSchematic("sword/blade", Items.IRON_INGOT, 1, TetraToolActions.hammer, 1, false), "blade");
        // The player stands 1.5 blocks in front of the block and looks at the centre of its front
        // face, so a right click lands on the workbench.
        TestGame.standAndLook(0.5, 64.0, -1.5, new Vec3(0.5, 64.5, 0.0));
        minecraft.f_91074_.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(tool));
        // One frame is rendered so the FIXED-context item renders exist before a test reads a rest
        // pose.
        minecraft.renderFrame(0.0F);
        return tile;
    }

    private List<ItemRenderer.RenderedItem> renderedFixed(Item item) {
        minecraft.renderFrame(0.0F);
        // Keeps only FIXED-context renders of the given item, so a tool drawn in the player's hand
        // is not counted as a ghost on the workbench.
        return minecraft.m_91291_().rendered().stream()
                .filter(rendered -> rendered.context() == ItemDisplayContext.FIXED && rendered.stack().m_41720_() == item).toList();
    }

    @Test
    void aHammerCraftPlaysTheHammerProfileAtTheWorkbench() throws InterruptedException {
        workbench(HAMMER);
        Matrix4f restPose = renderedFixed(SWORD).get(0).pose();
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);

        SoundManager.Played sound = minecraft.m_91106_().played().get(0);
        assertEquals(new ResourceLocation("minecraft", "block.anvil.use"), sound.sound().getLocation(), "the mod's hammer profile, not the fallback");
        assertEquals(SoundSource.BLOCKS, sound.source());
        // The sound sits at the block's centre in x and z (0.5) and at y 65.05, just above the top
        // face at 65.
        assertEquals(List.of(0.5, 65.05, 0.5, 0.45F, 1.1F), List.of(sound.x(), sound.y(), sound.z(), sound.volume(), sound.pitch()));
        var particles = minecraft.particleEngine().particles().stream().filter(p -> p.options() == ParticleTypes.CRIT).toList();
        assertEquals(10, particles.size());
        // Each crit must lie within 0.36 of the vertical line through the block centre and between
        // heights 65.04 and 65.2.
        particles.forEach(p -> assertTrue(Math.hypot(p.x() - 0.5, p.z() - 0.5) <= 0.36 && p.y() >= 65.04 && p.y() <= 65.2));

        // The kick is checked after real time has passed, so this assertion depends on the wall
        // clock.
        Thread.sleep(200);
        assertNotEquals(restPose, renderedFixed(SWORD).get(0).pose(), "the item on the workbench is kicked and tilted");
        assertEquals(1, renderedFixed(HAMMER).size(), "a ghost of the hammer swings above the workbench");
    }

    @Test
    void nothingPlaysWhenTheCraftChangesNothingOrEffectsAreOff() {
        WorkbenchTile tile = workbench(HAMMER);
        // Emptying the material slot means the craft cannot change anything, so no sound may
        // follow.
        tile.setItem(1, ItemStack.f_41583_);
        tile.initiateCrafting(minecraft.f_91074_);
        minecraft.runTick();
        assertTrue(minecraft.m_91106_().played().isEmpty());

        workbench(HAMMER);
        // With processEffects off, the same craft that played in the first test must produce no
        // sound and no particles.
        TestGame.configure("processEffects", "false");
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(minecraft.m_91106_().played().isEmpty());
        assertTrue(minecraft.particleEngine().particles().isEmpty());

        workbench(HAMMER);
        TestGame.configure("shaderSafe", "true");
        TestGame.configure("particleDensity", "\"REDUCED\"");
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // All particles are counted here, and there are five of them, against the ten crits
        // counted in the first test.
        assertEquals(5, minecraft.particleEngine().particles().size());
        assertTrue(renderedFixed(HAMMER).isEmpty(), "no tool ghost with shaderSafe");
        // Starts the game once more after the settings changed above; the returned game is not
        // used.
        TestGame.start();
    }

    @Test
    void anActionPlaysOnceItChangesTheWorkbench() {
        workbench(SHEARS);
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // With no profile for cutting, the shears craft plays the smithing-table sound, the same
        // one an empty profile reads by default.
        assertEquals(new ResourceLocation("minecraft", "block.smithing_table.use"), minecraft.m_91106_().played().get(0).sound().getLocation(),
                "no profile matches cutting: the fallback");
    }

    @Test
    void anOpenPanelFoldsAsideBeforeTheEffect() throws InterruptedException {
        workbench(HAMMER);
        // With an empty hand, the player looks at the point above the block, so the right click
        // opens a projected panel instead of crafting.
        TestGame.standAndLook(0.5, 64.0, -1.5, new Vec3(0.5, 65.0, 0.5));
        minecraft.f_91074_.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        TestGame.settle();
        // Records the first corner's x while the panel is at rest, to measure how far it slides
        // later.
        double restX = TestGame.panelCorners().get(0).f_82479_;
        TestGame.standAndLook(0.5, 64.0, -1.5, new Vec3(0.5, 64.5, 0.0));
        minecraft.f_91074_.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(HAMMER));
        minecraft.renderFrame(0.0F);
        long start = System.nanoTime();
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(minecraft.m_91106_().played().isEmpty(), "the effect waits for the panel to move out");

        Thread.sleep(300);
        minecraft.renderFrame(0.0F);
        assertTrue(Math.abs(TestGame.panelCorners().get(0).f_82479_ - restX) > 0.5, "the panel slid aside");
        // Ticks every 20 ms until a sound plays or 2 s pass. The elapsed time must then be at
        // least 570 ms (420 + 150), so the effect could not have played before the fold.
        while (minecraft.m_91106_().played().isEmpty() && System.nanoTime() - start < 2_000_000_000L) {
            Thread.sleep(20);
            minecraft.runTick();
        }
        assertTrue(System.nanoTime() - start >= (420 + 150) * 1_000_000L);
        assertEquals(1, minecraft.m_91106_().played().size());
        // The panel's session is still open once the effect has played.
        assertTrue(ProjectionManager.activeSession().isPresent());

        TestGame.configure("reducedMotion", "true");
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // The count reaches 2 right after the click, with no ticking, because with reducedMotion
        // there is no fold to wait for.
        assertEquals(2, minecraft.m_91106_().played().size(), "with reducedMotion there is no fold and the effect plays at once");
    }
}
