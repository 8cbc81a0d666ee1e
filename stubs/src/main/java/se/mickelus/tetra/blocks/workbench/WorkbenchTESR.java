// Stand-in for Tetra's WorkbenchTESR: draws the workbench's target item lying on its top, through the item renderer.
package se.mickelus.tetra.blocks.workbench;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class WorkbenchTESR implements BlockEntityRenderer<WorkbenchTile> {
    @Override
    public void render(WorkbenchTile tile, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        ItemStack target = tile.getTargetItemStack();
        if (target.m_41619_()) return;
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 1.02, 0.5);
        poseStack.m_252781_(Axis.XP.m_252977_(90.0F));
        poseStack.m_85841_(0.5F, 0.5F, 0.5F);
        Minecraft.m_91087_().m_91291_().m_269128_(target, ItemDisplayContext.FIXED, packedLight, packedOverlay, poseStack, buffer,
                tile.m_58904_(), tile.m_58899_().hashCode());
        poseStack.m_85849_();
    }
}
