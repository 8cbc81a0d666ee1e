// Stand-in for Minecraft's GuiGraphics (with Forge's tooltip events): fills, gradients, text, items, scissors and tooltips, written into its buffer source.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;
import org.joml.Vector2ic;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() {
        return minecraft.m_91268_().m_85445_();
    }

    public int guiHeight() {
        return minecraft.m_91268_().m_85446_();
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280262_() {
        bufferSource.m_109911_();
    }

    /**
     * Corners go straight to the gradient fill in this stub; Minecraft's fill first orders each
     * pair of coordinates, so either corner order works.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        m_280120_(x1, y1, x2, y2, 0, color, color);
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        m_280120_(x1, y1, x2, y2, 0, colorFrom, colorTo);
    }

    public void m_280120_(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {
        Matrix4f matrix = pose.m_85850_().m_252922_();
        VertexConsumer buffer = bufferSource.getBuffer();
        vertex(buffer, matrix, x1, y1, z, colorFrom);
        vertex(buffer, matrix, x1, y2, z, colorTo);
        vertex(buffer, matrix, x2, y2, z, colorTo);
        vertex(buffer, matrix, x2, y1, z, colorFrom);
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, float x, float y, float z, int argb) {
        buffer.m_252986_(matrix, x, y, z).m_6122_(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24).m_5752_();
    }

    public void m_280588_(int left, int top, int right, int bottom) {
        int[] region = {left, top, right, bottom};
        int[] outer = scissors.peek();
        if (outer != null) {
            region = new int[] {Math.max(left, outer[0]), Math.max(top, outer[1]), Math.min(right, outer[2]), Math.min(bottom, outer[3])};
        }
        scissors.push(region);
        applyScissor(region);
    }

    public void m_280618_() {
        scissors.pop();
        applyScissor(scissors.peek());
    }

    private void applyScissor(int[] region) {
        m_280262_();
        if (region == null) {
            RenderSystem.disableScissor();
            return;
        }
        double scale = minecraft.m_91268_().m_85449_();
        int height = minecraft.m_91268_().m_85442_();
        RenderSystem.enableScissor((int) (region[0] * scale), (int) (height - region[3] * scale),
                Math.max(0, (int) ((region[2] - region[0]) * scale)), Math.max(0, (int) ((region[3] - region[1]) * scale)));
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return font.draw(text.text(), x, y, color, shadow);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        pose.m_85836_();
        pose.m_85837_(x + 8, y + 8, 150);
        pose.m_85841_(16.0F, -16.0F, 16.0F);
        minecraft.m_91291_().m_269128_(stack, ItemDisplayContext.GUI, 0xF000F0, OverlayTexture.f_118083_, pose, bufferSource,
                minecraft.f_91073_, 0);
        pose.m_85849_();
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        List<Component> lines = stack.m_41720_().tooltipLines(stack);
        renderTooltipInternal(font, stack, ForgeHooksClient.gatherTooltipComponents(stack, lines, mouseX, guiWidth(), guiHeight(), font),
                mouseX, mouseY, DefaultTooltipPositioner.f_262752_);
    }

    private void renderTooltipInternal(Font font, ItemStack stack, List<ClientTooltipComponent> components, int mouseX, int mouseY,
            ClientTooltipPositioner positioner) {
        if (components.isEmpty()) return;
        RenderTooltipEvent.Pre pre = new RenderTooltipEvent.Pre(stack, this, mouseX, mouseY, guiWidth(), guiHeight(), components, font, positioner);
        if (MinecraftForge.EVENT_BUS.post(pre)) return;
        int width = 0;
        int height = components.size() == 1 ? -2 : 0;
        for (ClientTooltipComponent component : components) {
            width = Math.max(width, component.m_142069_(pre.getFont()));
            height += component.m_142103_();
        }
        Vector2ic position = positioner.m_262814_(guiWidth(), guiHeight(), pre.getX(), pre.getY(), width, height);
        RenderTooltipEvent.Color color = new RenderTooltipEvent.Color(stack, this, position.x(), position.y(), pre.getFont(), components);
        MinecraftForge.EVENT_BUS.post(color);
        pose.m_85836_();
        pose.m_85837_(0, 0, 400);
        // The Color event's colours are never read: the background here is one flat fill, whereas
        // Minecraft draws the tooltip background and border in the colours the event holds.
        m_280509_(position.x() - 3, position.y() - 3, position.x() + width + 3, position.y() + height + 3, 0xF0100010);
        int y = position.y();
        // Only each component's text is drawn, with no extra spacing; Minecraft also draws each
        // component's image and leaves 2 pixels below the first line.
        for (ClientTooltipComponent component : components) {
            component.renderText(pre.getFont(), position.x(), y, this);
            y += component.m_142103_();
        }
        pose.m_85849_();
    }
}
