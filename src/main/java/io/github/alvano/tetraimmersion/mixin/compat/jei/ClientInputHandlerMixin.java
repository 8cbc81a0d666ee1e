/*
 * Keeps JEI's client input handlers from acting while ProjectionInputForwarding is active or while
 * ProjectionManager.isRetainedController accepts the value read from the Minecraft client. @Pseudo
 * with require = 0 lets the game load when JEI or any listed method is absent.
 */
package io.github.alvano.tetraimmersion.mixin.compat.jei;

import io.github.alvano.tetraimmersion.client.projection.ProjectionInputForwarding;
import io.github.alvano.tetraimmersion.client.projection.ProjectionManager;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "mezz.jei.gui.input.ClientInputHandler", remap = false)
public abstract class ClientInputHandlerMixin {
    /**
     * The listed handlers return Boolean. setReturnValue(false) at HEAD cancels each one, so JEI's
     * body never runs and the caller sees false.
     */
    @Inject(method = {
            "onKeyboardKeyPressedPre",
            "onKeyboardKeyPressedPost",
            "onKeyboardCharTypedPre",
            "onGuiMouseClicked",
            "onGuiMouseReleased",
            "onGuiMouseScroll"
    }, at = @At("HEAD"), cancellable = true, require = 0)
    private void tetraImmersion$skipProjectedInput(final CallbackInfoReturnable<Boolean> callback) {
        if (shouldSkipJeiInput()) callback.setReturnValue(false);
    }

    /**
     * onKeyboardCharTypedPost returns nothing, so it needs its own injector that cancels the
     * method instead of setting a return value.
     */
    @Inject(method = "onKeyboardCharTypedPost", at = @At("HEAD"), cancellable = true, require = 0)
    private void tetraImmersion$skipProjectedCharacterPost(final CallbackInfo callback) {
        if (shouldSkipJeiInput()) callback.cancel();
    }

    /**
     * Forwarding is checked first, and the retained-controller lookup only runs when forwarding is
     * inactive.
     */
    private static boolean shouldSkipJeiInput() {
        return ProjectionInputForwarding.isActive()
                || ProjectionManager.isRetainedController(Minecraft.m_91087_().f_91080_);
    }
}
