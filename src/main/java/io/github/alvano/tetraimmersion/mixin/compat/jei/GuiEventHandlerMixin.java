/*
 * Stops three of JEI's overlay draw hooks from running when the drawing target is a
 * ProjectionGuiGraphics. Projected screens are then drawn without JEI's background, foreground and
 * post-screen layers, while draws into ordinary GuiGraphics pass through untouched. Each injector
 * cancels at HEAD through one shared check, and @Pseudo with require = 0 keeps loading working
 * when JEI or one of these methods is absent.
 */
package io.github.alvano.tetraimmersion.mixin.compat.jei;

import io.github.alvano.tetraimmersion.client.projection.ProjectionGuiGraphics;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "mezz.jei.gui.events.GuiEventHandler", remap = false)
public abstract class GuiEventHandlerMixin {
    @Inject(method = "onDrawBackgroundPost", at = @At("HEAD"), cancellable = true, require = 0)
    private void tetraImmersion$skipProjectedBackgroundOverlay(
            final Screen screen,
            final GuiGraphics guiGraphics,
            final CallbackInfo callback) {
        cancelForProjection(guiGraphics, callback);
    }

    @Inject(method = "onDrawForeground", at = @At("HEAD"), cancellable = true, require = 0)
    private void tetraImmersion$skipProjectedForegroundOverlay(
            final AbstractContainerScreen<?> screen,
            final GuiGraphics guiGraphics,
            final int mouseX,
            final int mouseY,
            final CallbackInfo callback) {
        cancelForProjection(guiGraphics, callback);
    }

    @Inject(method = "onDrawScreenPost", at = @At("HEAD"), cancellable = true, require = 0)
    private void tetraImmersion$skipProjectedPostOverlay(
            final Screen screen,
            final GuiGraphics guiGraphics,
            final int mouseX,
            final int mouseY,
            final CallbackInfo callback) {
        cancelForProjection(guiGraphics, callback);
    }

    /**
     * The decision rests only on the runtime type of guiGraphics. The screen and mouse arguments
     * of the hooks play no part, so a projected draw is skipped on every screen.
     */
    private static void cancelForProjection(final GuiGraphics guiGraphics, final CallbackInfo callback) {
        if (guiGraphics instanceof ProjectionGuiGraphics) callback.cancel();
    }
}
