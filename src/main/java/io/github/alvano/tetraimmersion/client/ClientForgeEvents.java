/*
 * Routes Forge client-bus events to the projection, overlay, workbench, gesture-latch and
 * process-effect handlers, and keeps no state of its own. Screen lifecycle events feed
 * ProjectionManager, and the workbench is also told when a screen finishes initializing.
 * Interaction key presses pass through a fixed chain: the first handler to claim a gesture stops
 * the rest and marks it consumed in InputGestureLatch. Ticks, render ticks, GUI and world
 * rendering, and tooltip events drive per-frame updates, and a qualifying level unload resets
 * every handler.
 */
package io.github.alvano.tetraimmersion.client;

import io.github.alvano.tetraimmersion.TetraImmersion;
import io.github.alvano.tetraimmersion.client.interaction.InputGestureLatch;
import io.github.alvano.tetraimmersion.client.interaction.ProjectionInteractionOverlay;
import io.github.alvano.tetraimmersion.client.interaction.WorldWorkbenchInteraction;
import io.github.alvano.tetraimmersion.client.process.ProcessEffects;
import io.github.alvano.tetraimmersion.client.process.ProcessWorldRenderer;
import io.github.alvano.tetraimmersion.client.projection.ProjectionManager;
import io.github.alvano.tetraimmersion.client.projection.ProjectionTooltipLayout;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge bus for the physical client only.
 */
@Mod.EventBusSubscriber(modid = TetraImmersion.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientForgeEvents {
    private ClientForgeEvents() {
    }

    /**
     * Highest priority lets ProjectionManager see the opening screen before subscribers at lower
     * priority.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void screenOpening(ScreenEvent.Opening event) {
        ProjectionManager.onScreenOpening(event);
    }

    /**
     * Lowest priority runs this after other Init.Post subscribers, so the screen already holds the
     * widgets they added; ProjectionManager is told before the workbench interaction.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void screenInitialized(ScreenEvent.Init.Post event) {
        ProjectionManager.onScreenInitialized(event.getScreen());
        WorldWorkbenchInteraction.onScreenInitialized(event.getScreen());
    }

    @SubscribeEvent
    public static void screenClosing(ScreenEvent.Closing event) {
        ProjectionManager.onScreenClosing(event.getScreen());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        // When the latch reports the event as suppressed, none of the handlers below get it.
        if (InputGestureLatch.suppressIfConsumed(event)) {
            return;
        }
        // The order sets precedence: the overlay claims first, then the workbench, and
        // ProjectionManager only sees gestures neither of them claimed; a true result is recorded
        // in the latch.
        if (ProjectionInteractionOverlay.onInteraction(event)) {
            InputGestureLatch.consume(event);
            return;
        }
        if (WorldWorkbenchInteraction.onInteraction(event)) {
            InputGestureLatch.consume(event);
            return;
        }
        // ProjectionManager returns nothing, so whether it handled the press is read from the
        // event's cancelled flag.
        ProjectionManager.onInteraction(event);
        if (event.isCanceled()) {
            InputGestureLatch.consume(event);
        }
    }

    /**
     * Raw mouse button and scroll input goes to the overlay, while the screen-level key and mouse
     * events below go to ProjectionManager.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void observingMouseButton(InputEvent.MouseButton.Pre event) {
        ProjectionInteractionOverlay.onMouseButton(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void observingMouseScroll(InputEvent.MouseScrollingEvent event) {
        ProjectionInteractionOverlay.onMouseScroll(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void projectionKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        ProjectionManager.onKeyPressed(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void mousePressed(ScreenEvent.MouseButtonPressed.Pre event) {
        ProjectionManager.routeMousePressed(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void mouseReleased(ScreenEvent.MouseButtonReleased.Pre event) {
        ProjectionManager.routeMouseReleased(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void mouseDragged(ScreenEvent.MouseDragged.Pre event) {
        ProjectionManager.routeMouseDragged(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void mouseScrolled(ScreenEvent.MouseScrolled.Pre event) {
        ProjectionManager.routeMouseScrolled(event);
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both START and END phases, and filtering on END runs each tick
        // handler once per tick, in the order shown.
        if (event.phase == TickEvent.Phase.END) {
            ProjectionManager.tick();
            InputGestureLatch.tick();
            WorldWorkbenchInteraction.tick();
            ProcessEffects.tick();
        }
    }

    @SubscribeEvent
    public static void renderTick(TickEvent.RenderTickEvent event) {
        // START work runs before the frame is drawn and END work after it, which gives
        // ProjectionManager a hook on both sides of every frame.
        if (event.phase == TickEvent.Phase.START) {
            ProjectionManager.beforeRenderTick();
        } else {
            ProjectionManager.afterRenderTick();
            ProjectionInteractionOverlay.afterRenderTick();
        }
    }

    @SubscribeEvent
    public static void renderProjectedScreen(RenderGuiEvent.Post event) {
        // ProjectionManager renders first, then the overlay draws on the event's GuiGraphics.
        ProjectionManager.renderToTarget(event.getPartialTick());
        ProjectionInteractionOverlay.render(event.getGuiGraphics());
    }

    /**
     * The three tooltip hooks run at lowest priority, so they act on tooltip components, position
     * and colours as every other subscriber left them.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void constrainProjectedTooltipWidth(RenderTooltipEvent.GatherComponents event) {
        ProjectionTooltipLayout.constrainWidth(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void repositionProjectedTooltip(RenderTooltipEvent.Pre event) {
        ProjectionTooltipLayout.repositionTooltip(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void recordProjectedTooltip(RenderTooltipEvent.Color event) {
        ProjectionTooltipLayout.recordTooltip(event);
    }

    @SubscribeEvent
    public static void renderWorld(RenderLevelStageEvent event) {
        ProcessWorldRenderer.render(event);
        ProjectionManager.renderWorld(event);
    }

    @SubscribeEvent
    public static void levelUnload(LevelEvent.Unload event) {
        // State is cleared only when m_5776_ returns true for the unloading level, and all five
        // handlers are reset together.
        if (event.getLevel().m_5776_()) {
            ProjectionManager.clear();
            ProjectionInteractionOverlay.clear();
            InputGestureLatch.clear();
            WorldWorkbenchInteraction.clear();
            ProcessEffects.clear();
        }
    }
}
