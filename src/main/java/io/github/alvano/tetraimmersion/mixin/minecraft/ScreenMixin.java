/*
 * Adds three ProjectionContentSet instances to every Screen, one per widget list, and updates them
 * around an event posting during the screen's setup. In both init and rebuildWidgets the screen is
 * passed to ProjectionScreenContents just before and just after the second IEventBus.post call.
 * The holder methods below then give each set its live list from ScreenContentsAccessor.
 * enterNativeContents gives callers one ProjectionWidgetScope over all three lists, and
 * renderBackground is skipped for projected draws.
 */
package io.github.alvano.tetraimmersion.mixin.minecraft;

import io.github.alvano.tetraimmersion.client.projection.ProjectionContentSet;
import io.github.alvano.tetraimmersion.client.projection.ProjectionGuiGraphics;
import io.github.alvano.tetraimmersion.client.projection.ProjectionScreenContents;
import io.github.alvano.tetraimmersion.client.projection.ProjectionScreenContentsHolder;
import io.github.alvano.tetraimmersion.client.projection.ProjectionWidgetScope;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public abstract class ScreenMixin implements ProjectionScreenContentsHolder {
    /**
     * Each Screen instance has its own sets, and every set is only ever given its matching
     * accessor list.
     */
    @Unique
    private final ProjectionContentSet<GuiEventListener> tetraImmersion$nativeChildren = new ProjectionContentSet<>();

    @Unique
    private final ProjectionContentSet<Renderable> tetraImmersion$nativeRenderables = new ProjectionContentSet<>();

    @Unique
    private final ProjectionContentSet<NarratableEntry> tetraImmersion$nativeNarratables = new ProjectionContentSet<>();

    /**
     * ordinal = 1 selects the second IEventBus.post call in init, and shift BEFORE runs the
     * capture just before it. require = 1 makes loading fail rather than skip silently if that
     * call is not found. remap = false on the At because the target is the Forge event bus, not
     * Minecraft.
     */
    @Inject(method = "init(Lnet/minecraft/client/Minecraft;II)V", at = @At(value = "INVOKE", target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z", ordinal = 1, shift = At.Shift.BEFORE, remap = false), require = 1)
    private void tetraImmersion$captureBeforeInitPost(final Minecraft minecraft, final int width, final int height, final CallbackInfo callback) {
        ProjectionScreenContents.captureNative((Screen) (Object) this);
    }

    /**
     * rebuildWidgets uses the same capture point, so a rebuilt screen goes through the same
     * capture as a freshly initialised one.
     */
    @Inject(method = "rebuildWidgets()V", at = @At(value = "INVOKE", target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z", ordinal = 1, shift = At.Shift.BEFORE, remap = false), require = 1)
    private void tetraImmersion$captureBeforeRebuildPost(final CallbackInfo callback) {
        ProjectionScreenContents.captureNative((Screen) (Object) this);
    }

    /**
     * shift AFTER runs once that post call has returned, so each capture above is paired with a
     * follow-up on the same screen.
     */
    @Inject(method = "init(Lnet/minecraft/client/Minecraft;II)V", at = @At(value = "INVOKE", target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z", ordinal = 1, shift = At.Shift.AFTER, remap = false), require = 1)
    private void tetraImmersion$finishInitPost(final Minecraft minecraft, final int width, final int height, final CallbackInfo callback) {
        ProjectionScreenContents.afterExternalInitialization((Screen) (Object) this);
    }

    @Inject(method = "rebuildWidgets()V", at = @At(value = "INVOKE", target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z", ordinal = 1, shift = At.Shift.AFTER, remap = false), require = 1)
    private void tetraImmersion$finishRebuildPost(final CallbackInfo callback) {
        ProjectionScreenContents.afterExternalInitialization((Screen) (Object) this);
    }

    /**
     * The screen background is left out of projection graphics, and ordinary GuiGraphics draws
     * keep it.
     */
    @Inject(method = "renderBackground", at = @At("HEAD"), cancellable = true)
    private void tetraImmersion$skipProjectedBackground(final GuiGraphics guiGraphics, final CallbackInfo callback) {
        if (guiGraphics instanceof ProjectionGuiGraphics) callback.cancel();
    }

    /**
     * The order of the three captures does not matter, since each set only touches its own list.
     */
    @Override
    public void tetraImmersion$captureNativeContents() {
        final var accessor = (ScreenContentsAccessor) this;
        tetraImmersion$nativeChildren.capture(accessor.tetraImmersion$getChildren());
        tetraImmersion$nativeRenderables.capture(accessor.tetraImmersion$getRenderables());
        tetraImmersion$nativeNarratables.capture(accessor.tetraImmersion$getNarratables());
    }

    /**
     * Gives each set its list as it stands after the post call, which may now hold entries that
     * were not there at capture.
     */
    @Override
    public void tetraImmersion$afterExternalInitialization() {
        final var accessor = (ScreenContentsAccessor) this;
        tetraImmersion$nativeChildren.afterExternalInitialization(accessor.tetraImmersion$getChildren());
        tetraImmersion$nativeRenderables.afterExternalInitialization(accessor.tetraImmersion$getRenderables());
        tetraImmersion$nativeNarratables.afterExternalInitialization(accessor.tetraImmersion$getNarratables());
    }

    /**
     * All three enters run before any result is checked, so one failing set does not stop the
     * others from being entered. Those others are exited again below. When all three succeed, the
     * returned scope exits them in reverse order: narratables, renderables, then children.
     */
    @Override
    public ProjectionWidgetScope tetraImmersion$enterNativeContents() {
        final var accessor = (ScreenContentsAccessor) this;
        final boolean childrenEntered = tetraImmersion$nativeChildren.enter(accessor.tetraImmersion$getChildren());
        final boolean renderablesEntered = tetraImmersion$nativeRenderables.enter(accessor.tetraImmersion$getRenderables());
        final boolean narratablesEntered = tetraImmersion$nativeNarratables.enter(accessor.tetraImmersion$getNarratables());
        if (childrenEntered && renderablesEntered && narratablesEntered) {
            return ProjectionWidgetScope.open(() -> {
                tetraImmersion$nativeNarratables.exit(accessor.tetraImmersion$getNarratables());
                tetraImmersion$nativeRenderables.exit(accessor.tetraImmersion$getRenderables());
                tetraImmersion$nativeChildren.exit(accessor.tetraImmersion$getChildren());
            });
        }
        // Example: children and renderables enter but narratables does not. Children and
        // renderables are exited here, and the caller gets a no-op scope, so every successful
        // enter is matched by an exit.
        if (childrenEntered) tetraImmersion$nativeChildren.exit(accessor.tetraImmersion$getChildren());
        if (renderablesEntered) tetraImmersion$nativeRenderables.exit(accessor.tetraImmersion$getRenderables());
        if (narratablesEntered) tetraImmersion$nativeNarratables.exit(accessor.tetraImmersion$getNarratables());
        return ProjectionWidgetScope.noop();
    }
}
