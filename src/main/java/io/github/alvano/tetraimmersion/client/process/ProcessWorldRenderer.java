/*
 * Draws the tool item of each active process visual at the visual's position, lifted and rotated
 * by a swing curve, during the after-particles render stage unless ClientConfig.SHADER_SAFE is on.
 * ProcessEffects supplies the visuals and their tool stacks. Every item goes into one buffer
 * source wrapping the shared BUFFER, which is finished once at the end if anything was drawn.
 */
package io.github.alvano.tetraimmersion.client.process;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.alvano.tetraimmersion.client.config.ClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

public final class ProcessWorldRenderer {
    private static final BufferBuilder BUFFER = new BufferBuilder(256);

    private ProcessWorldRenderer() {
    }

    public static void render(final RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || ClientConfig.SHADER_SAFE.get()) {
            return;
        }
        final Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        final PoseStack poseStack = event.getPoseStack();
        final Vec3 camera = event.getCamera().m_90583_();
        final MultiBufferSource.BufferSource buffer = MultiBufferSource.m_109898_(BUFFER);
        boolean rendered = false;

        for (final ActiveProcessVisual visual : ProcessEffects.activeVisuals()) {
            // Visuals from a dimension other than the one of f_91073_, or with no positive tool
            // arc, are skipped.
            if (!visual.context().dimension().equals(minecraft.f_91073_.m_46472_())
                    || visual.profile().toolArcDegrees() <= 0.0F) {
                continue;
            }
            final ItemStack stack = ProcessEffects.resolveToolStack(visual);
            if (stack.m_41619_()) {
                continue;
            }

            final Vec3 pos = Vec3.m_82512_(visual.context().pos());
            // Visuals whose m_82557_ value against the camera exceeds 64 * 64 = 4096 are skipped.
            if (pos.m_82557_(camera) > 64.0 * 64.0) {
                continue;
            }

            final float progress = visual.progress();
            // Below progress 0.45 the swing is Mth.m_14207_ of progress / 0.45; after that it
            // falls linearly from 1.0 to 0.65, e.g. progress 0.725 gives 1 - 0.5 * 0.35 = 0.825.
            final float swing = progress < 0.45F
                    ? Mth.m_14207_(progress / 0.45F)
                    : 1.0F - ((progress - 0.45F) / 0.55F) * 0.35F;
            // The pop in finally keeps the shared pose stack balanced even if item rendering
            // throws.
            poseStack.m_85836_();
            try {
                // Offsets are relative to the camera; the height is 1.1 plus 0.62 * (1 - swing),
                // e.g. swing 0.65 gives about 1.317.
                poseStack.m_85837_(
                        pos.f_82479_ - camera.f_82479_,
                        pos.f_82480_ - camera.f_82480_ + 1.1 + (1.0F - swing) * 0.62,
                        pos.f_82481_ - camera.f_82481_);
                poseStack.m_252781_(Axis.f_252436_.m_252977_(-event.getCamera().m_90590_()));
                // This angle runs from -arc at swing 0 to 0.55 * arc at swing 1, e.g. from -90 to
                // 49.5 degrees for a 90 degree arc.
                poseStack.m_252781_(Axis.f_252403_.m_252977_(
                        -visual.profile().toolArcDegrees()
                                + visual.profile().toolArcDegrees() * 1.55F * swing));
                poseStack.m_85841_(0.42F, 0.42F, 0.42F);
                minecraft.m_91291_().m_269128_(
                        stack,
                        ItemDisplayContext.FIXED,
                        LevelRenderer.m_109541_(
                                minecraft.f_91073_,
                                visual.context().pos().m_7494_()),
                        OverlayTexture.f_118083_,
                        poseStack,
                        buffer,
                        minecraft.f_91073_,
                        visual.context().pos().hashCode());
                rendered = true;
            } finally {
                poseStack.m_85849_();
            }
        }

        if (rendered) {
            buffer.m_109911_();
        }
    }
}
