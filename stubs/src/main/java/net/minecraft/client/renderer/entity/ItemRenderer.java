// Stand-in for Minecraft's ItemRenderer: keeps every item it was asked to render, with its pose; draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;

/**
 * Skips empty stacks and stores copies of each stack and pose matrix, so later changes leave
 * records intact.
 */
public class ItemRenderer {
    private final List<RenderedItem> rendered = new ArrayList<>();

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
            MultiBufferSource buffer, Level level, int seed) {
        if (!stack.m_41619_()) {
            rendered.add(new RenderedItem(stack.m_41777_(), context, new Matrix4f(poseStack.m_85850_().m_252922_()), light));
        }
    }

    public List<RenderedItem> rendered() {
        return List.copyOf(rendered);
    }

    public void clearRendered() {
        rendered.clear();
    }

    public record RenderedItem(ItemStack stack, ItemDisplayContext context, Matrix4f pose, int light) {
    }
}
