package io.github.alvano.tetraimmersion.client.interaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alvano.tetraimmersion.TestGame;
import io.github.alvano.tetraimmersion.client.projection.ProjectionManager;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import se.mickelus.tetra.TetraToolActions;
import se.mickelus.tetra.blocks.scroll.ScrollItem;
import se.mickelus.tetra.blocks.workbench.WorkbenchBlock;
import se.mickelus.tetra.blocks.workbench.WorkbenchTile;
import se.mickelus.tetra.blocks.workbench.action.ConfigAction;
import se.mickelus.tetra.items.modular.ItemModular;
import se.mickelus.tetra.module.schematic.ConfigSchematic;

/**
 * Checks what using an item on a workbench block in the world does without opening a screen:
 * placing the item in the target slot, adding materials, crafting or running the only matching
 * action, opening the panel when there are several choices, and sneak-use emptying the bench. Each
 * case starts a fresh client with one workbench at (0, 64, 0), a default trim action that needs
 * cut level 1, and the player aiming at the bench's front face. It reads the HUD hint before the
 * right click, so each hint is checked against the outcome it names.
 */
class WorkbenchWorldUseTest {
    /**
     * Modular test items take a name and a map from tool action to level: SWORD has no tool
     * levels, HAMMER has hammer 1 and SHEARS has cut 1. BLADE needs iron ingots and hammer level
     * 1, and crafting it below uses up one ingot.
     */
    private static final Item SWORD = new ItemModular("Sword", Map.of());
    private static final Item HAMMER = new ItemModular("Hammer", Map.of(TetraToolActions.hammer, 1));
    private static final Item SHEARS = new ItemModular("Shears", Map.of(TetraToolActions.cut, 1));
    private static final ConfigSchematic BLADE = new ConfigSchematic("sword/blade", Items.IRON_INGOT, 1, TetraToolActions.hammer, 1, false);

    /**
     * Set by workbench() so that hint() and the test body act on the client it started.
     */
    private Minecraft minecraft;

    /** A workbench with the player two blocks from it, looking at its front below any panel, holding the stack. */
    private WorkbenchTile workbench(ItemStack held, ItemStack target, ItemStack material) {
        minecraft = TestGame.start();
        WorkbenchTile.setDefaultActions(new ConfigAction("trim", TetraToolActions.cut, 1, true));
        BlockPos pos = TestGame.place(new WorkbenchBlock(), 0, 64, 0);
        WorkbenchTile tile = (WorkbenchTile) minecraft.f_91073_.m_7702_(pos);
        tile.setItem(0, target);
        tile.setItem(1, material);
        if (!target.m_41619_()) tile.setCurrentSchematic(BLADE, "blade");
        // Aims at (0.5, 64.5, 0.0), the middle of the face at z = 0 that faces the player, so the
        // ray hits the block and not a panel.
        TestGame.standAndLook(0.5, 64.0, -1.5, new Vec3(0.5, 64.5, 0.0));
        minecraft.f_91074_.setItemInHand(InteractionHand.MAIN_HAND, held);
        minecraft.renderFrame(0.0F);
        return tile;
    }

    private String hint() {
        // The frame is rendered first so that any change made since the last frame, such as a new
        // held item or sneaking, shows in the text drawn.
        minecraft.renderFrame(0.0F);
        return String.join(" ", minecraft.f_91062_.drawn().stream().map(text -> text.text()).toList());
    }

    @Test
    void usingAnItemOnAnEmptyWorkbenchPutsItIntoTheTargetSlotThenMaterialsFollowAtOnce() {
        // Placing moves the whole held sword into the empty target slot and leaves the hand empty;
        // the session being present shows that placing also opens the panel.
        WorkbenchTile tile = workbench(new ItemStack(SWORD), ItemStack.f_41583_, ItemStack.f_41583_);
        assertEquals("Right Button: place the held item on the workbench", hint());
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertSame(SWORD, tile.getTargetItemStack().m_41720_());
        assertTrue(minecraft.f_91074_.m_21205_().m_41619_());
        assertTrue(ProjectionManager.activeSession().isPresent());

        // With BLADE selected and two ingots already in place, using three more ingots adds them
        // as material, and they merge into 5 in the first material slot.
        tile.setCurrentSchematic(BLADE, "blade");
        tile.setItem(1, new ItemStack(Items.IRON_INGOT, 2));
        minecraft.f_91074_.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT, 3));
        assertEquals("Right Button: add the held item as a material", hint());
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(5, tile.getMaterials()[0].m_41613_(), "merged with the material already there");
        assertTrue(minecraft.f_91074_.m_21205_().m_41619_());
    }

    @Test
    void aToolThatMeetsTheOnlyRequirementCraftsOrActs() {
        // Holding HAMMER, the only match is BLADE. The click writes sword/blade under the blade
        // tag and uses up one of the two ingots, leaving 1. With SHEARS and no material, only the
        // trim action's cut requirement is met, so that action runs instead.
        WorkbenchTile tile = workbench(new ItemStack(HAMMER), new ItemStack(SWORD), new ItemStack(Items.IRON_INGOT, 2));
        assertEquals("Right Button: craft the selected upgrade", hint());
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals("sword/blade", tile.getTargetItemStack().getTag().getString("blade"));
        assertEquals(1, tile.getMaterials()[0].m_41613_());
        assertTrue(ProjectionManager.activeSession().isEmpty(), "crafting opens nothing");

        tile = workbench(new ItemStack(SHEARS), new ItemStack(SWORD), ItemStack.f_41583_);
        assertEquals("Right Button: perform the workbench action", hint());
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals("trim", tile.getTargetItemStack().getTag().getString("action"));
    }

    @Test
    void severalChoicesOpenTheWorkbench() {
        workbench(new ItemStack(HAMMER), new ItemStack(SWORD), new ItemStack(Items.IRON_INGOT));
        // Flatten also needs hammer level 1, so the hammer now matches both BLADE and flatten.
        // Using it opens the panel and the hammer stays in hand.
        WorkbenchTile.setDefaultActions(new ConfigAction("flatten", TetraToolActions.hammer, 1, true));
        assertEquals("Right Button: open the workbench to choose", hint());
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(ProjectionManager.activeSession().isPresent());
        assertFalse(minecraft.f_91074_.m_21205_().m_41619_());
    }

    @Test
    void sneakUseTakesTheMaterialsThenTheTargetWhenTheyFit() {
        WorkbenchTile tile = workbench(ItemStack.f_41583_, new ItemStack(SWORD), new ItemStack(Items.IRON_INGOT, 2));
        // Shift is pressed and a tick is run so the player is already sneaking when the hint frame
        // and the click happen.
        minecraft.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT);
        minecraft.runTick();
        assertEquals("Left Shift + Right Button: take the workbench contents", hint());
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertTrue(tile.getTargetItemStack().m_41619_());
        assertTrue(tile.getMaterials()[0].m_41619_());
        Inventory inventory = minecraft.f_91074_.m_150109_();
        assertEquals(2, inventory.getItem(8).m_41613_(), "quick moves fill from the menu's end: the hotbar's last slot");
        assertSame(SWORD, inventory.getItem(7).m_41720_(), "the target went in after the materials");
        minecraft.keyRelease(GLFW.GLFW_KEY_LEFT_SHIFT);
    }

    @Test
    void sneakUseWithAFullInventoryMovesNothingAndSaysSo() {
        WorkbenchTile tile = workbench(ItemStack.f_41583_, new ItemStack(SWORD), new ItemStack(Items.IRON_INGOT, 2));
        // Filler items take slots 1 to 35, and the empty main hand leaves slot 0 as the only free
        // slot. Two stacks have to come out, so, as in canFitAll's single-empty-slot case, nothing
        // moves.
        for (int slot = 1; slot < 36; slot++) minecraft.f_91074_.m_150109_().setItem(slot, new ItemStack(new Item(1)));
        minecraft.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT);
        minecraft.runTick();
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertSame(SWORD, tile.getTargetItemStack().m_41720_());
        assertEquals(2, tile.getMaterials()[0].m_41613_());
        assertEquals("Inventory full: the workbench contents don't fit", minecraft.f_91074_.actionBarMessage().getString());

        // The off-hand use event is posted directly; post returning true means a listener
        // cancelled it while the player was sneaking.
        var offHand = new InputEvent.InteractionKeyMappingTriggered(1, minecraft.f_91066_.f_92095_, InteractionHand.OFF_HAND);
        minecraft.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT);
        minecraft.runTick();
        assertTrue(MinecraftForge.EVENT_BUS.post(offHand));
        assertFalse(offHand.shouldSwingHand(), "sneaking off-hand use is swallowed without a swing");
        minecraft.keyRelease(GLFW.GLFW_KEY_LEFT_SHIFT);
    }

    @Test
    void aSneakingScrollUseIsLeftToTheScroll() {
        // Sneak-use with a scroll is left alone. The scroll's own use places one of the two
        // scrolls as a block at (0, 64, -1), in front of the workbench face.
        workbench(new ItemStack(new ScrollItem(), 2), new ItemStack(SWORD), ItemStack.f_41583_);
        minecraft.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT);
        minecraft.runTick();
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(1, minecraft.f_91074_.m_21205_().m_41613_());
        assertSame(ScrollItem.SCROLL_BLOCK, minecraft.f_91073_.m_8055_(new BlockPos(0, 64, -1)).m_60734_());
        minecraft.keyRelease(GLFW.GLFW_KEY_LEFT_SHIFT);
    }

    @Test
    void useOnAnotherWorkbenchSwitchesThePanelAndTheInsertFollows() {
        workbench(ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_);
        // First opens a panel on the original workbench by looking at its top. Then it aims at the
        // front of a second workbench four blocks along x while holding the sword.
        TestGame.standAndLook(0.5, 64.0, -1.5, new Vec3(0.5, 65.0, 0.5));
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        TestGame.settle();
        BlockPos other = TestGame.place(new WorkbenchBlock(), 4, 64, 0);
        TestGame.standAndLook(4.5, 64.0, -1.5, new Vec3(4.5, 64.5, 0.0));
        minecraft.f_91074_.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SWORD));
        assertEquals("Right Button: open this workbench", hint());
        TestGame.click(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        // One more tick runs before the checks. Afterwards the session belongs to the new
        // workbench, its target slot holds the sword and f_91080_ is still null.
        minecraft.runTick();

        assertEquals(other, ProjectionManager.activeSession().orElseThrow().source().blockPos().orElseThrow());
        assertSame(SWORD, ((WorkbenchTile) minecraft.f_91073_.m_7702_(other)).getTargetItemStack().m_41720_());
        assertNull(minecraft.f_91080_);
    }
}
