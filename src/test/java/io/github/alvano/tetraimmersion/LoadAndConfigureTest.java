/*
 * Starts a fresh client and checks four things: the mod writes its client config with default
 * values and range comments, turning worldProjection off leaves Tetra's own screen open instead of
 * a projection, the mixins and event subscribers are live, and invalid config values fall back to
 * their defaults. TestGame.start deletes the config file before relaunching, and the AfterEach
 * hook starts the game again, so edits made by configure never carry into the next test.
 */
package io.github.alvano.tetraimmersion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.alvano.tetraimmersion.client.config.ClientConfig;
import io.github.alvano.tetraimmersion.client.config.ParticleDensity;
import io.github.alvano.tetraimmersion.client.interaction.InputGestureLatch;
import io.github.alvano.tetraimmersion.client.projection.ProjectionManager;
import io.github.alvano.tetraimmersion.client.projection.ProjectionScreenContentsHolder;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.client.event.InputEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import se.mickelus.tetra.blocks.workbench.gui.WorkbenchScreen;

class LoadAndConfigureTest {
    @AfterEach
    void defaults() {
        TestGame.start();
    }

    @Test
    void theWrittenConfigTurnsWorldProjectionOffForTheClassicScreen() throws Exception {
        Minecraft minecraft = TestGame.start();
        String written = Files.readString(TestGame.CONFIG);
        // Each string must appear verbatim, including the quoted enum values and the spec comment
        // lines, so renaming a key or changing a default, range or allowed list breaks this loop.
        for (String setting : new String[] {"worldProjection = true", "workbenchOffsetY = -0.25", "holosphereOffsetX = 0.0",
                "shaderSafe = false", "reducedMotion = false", "highContrast = false", "backplateOpacity = 0.82", "panelScale = 1.0",
                "heldPanelVerticalLift = 0.22", "projectionResolutionScale = 1.0", "projectionRefreshMode = \"AUTO\"",
                "processEffects = true", "particleDensity = \"FULL\"", "#Enable all Tetra Immersion world-space projection behavior",
                "# Range: 0.7 ~ 1.5", "# Allowed Values: OFF, REDUCED, FULL"}) {
            assertTrue(written.contains(setting), setting);
        }

        TestGame.configure("worldProjection", "false");
        TestGame.useWorkbench();

        assertInstanceOf(WorkbenchScreen.class, minecraft.f_91080_);
        assertTrue(ProjectionManager.activeSession().isEmpty());
    }

    @Test
    void theMixinsAreWovenAndTheSubscribersJoined() {
        Minecraft minecraft = TestGame.start();
        TestGame.useWorkbench();
        WorkbenchScreen screen = (WorkbenchScreen) ProjectionManager.activeSession().orElseThrow().controller();
        // This passes only if the mixin that adds the holder interface to WorkbenchScreen was
        // applied.
        assertInstanceOf(ProjectionScreenContentsHolder.class, screen);

        // The gesture is latched as consumed and then a whole tick runs. The latch can clear only
        // if the tick's end event reaches the mod's Forge-bus subscribers, so this checks that the
        // subscribers are registered at all.
        var triggered = new InputEvent.InteractionKeyMappingTriggered(0, minecraft.f_91066_.f_92096_, InteractionHand.MAIN_HAND);
        InputGestureLatch.consume(triggered);
        minecraft.runTick();
        assertFalse(InputGestureLatch.suppressIfConsumed(triggered), "the tick's END reached ClientForgeEvents and freed the released key");
    }

    @Test
    void valuesOutOfRangeOrNotOfTheirEnumFallBackToTheDefault() {
        TestGame.start();
        // 9.0 is outside the 0.7 to 1.5 range written to the file, and LOTS is not one of OFF,
        // REDUCED or FULL, so both read back as their defaults. highContrast = true is valid and
        // is read as written, which shows the reload itself happened.
        TestGame.configure("panelScale", "9.0");
        TestGame.configure("particleDensity", "\"LOTS\"");
        TestGame.configure("highContrast", "true");
        assertEquals(1.0, ClientConfig.PANEL_SCALE.get());
        assertEquals(ParticleDensity.FULL, ClientConfig.PARTICLE_DENSITY.get());
        assertTrue(ClientConfig.HIGH_CONTRAST.get());
    }
}
