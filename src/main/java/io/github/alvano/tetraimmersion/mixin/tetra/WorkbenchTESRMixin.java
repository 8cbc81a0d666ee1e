/*
 * Hooks Tetra's workbench renderer just before its item renderer draws the item, and hands the
 * tile and the current pose stack to the process effects. Whatever transform they push onto that
 * stack is therefore applied to the item drawn by the very next call.
 */
package io.github.alvano.tetraimmersion.mixin.tetra;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.alvano.tetraimmersion.client.process.ProcessEffects;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import se.mickelus.tetra.blocks.workbench.WorkbenchTESR;
import se.mickelus.tetra.blocks.workbench.WorkbenchTile;

/**
 * Moves the item on a working workbench with the process effect, just before Tetra's renderer draws it.
 */
@Mixin(WorkbenchTESR.class)
public abstract class WorkbenchTESRMixin {
    /**
     * With remap = false, both descriptors are matched exactly as written. With require = 0, the
     * game still loads if no matching call is found, and in that case the item is drawn without
     * the process motion.
     */
    @Inject(method = "render(Lse/mickelus/tetra/blocks/workbench/WorkbenchTile;FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;II)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/entity/ItemRenderer;m_269128_(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemDisplayContext;IILcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/world/level/Level;I)V"),
            remap = false, require = 0)
    private void tetraImmersion$applyProcessMotion(final WorkbenchTile tile, final float partialTicks, final PoseStack poseStack,
            final MultiBufferSource buffer, final int light, final int overlay, final CallbackInfo ci) {
        // The transform has to go onto this same poseStack, because the intercepted item draw
        // reads that stack next.
        ProcessEffects.applyWorkbenchItemTransform(tile, poseStack);
    }
}
