// Stand-in for Forge's ForgeHooksClient: the GUI far plane and the gathering of tooltip lines.
package net.minecraftforge.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;

public final class ForgeHooksClient {
    private ForgeHooksClient() {
    }

    public static float getGuiFarPlane() {
        // Fixed at the depth of two layers here; Forge adds 10000 for each screen on its layer
        // stack.
        return 1000.0F + 10000.0F * 2;
    }

    /** Posts GatherComponents and lays the lines out, wrapping them to the event's maximum width or the screen. */
    public static List<ClientTooltipComponent> gatherTooltipComponents(ItemStack stack, List<Component> lines, int mouseX,
            int screenWidth, int screenHeight, Font font) {
        RenderTooltipEvent.GatherComponents event = new RenderTooltipEvent.GatherComponents(stack, screenWidth, screenHeight, new ArrayList<>(lines), -1);
        if (MinecraftForge.EVENT_BUS.post(event)) return List.of();
        int textWidth = event.getTooltipElements().stream().mapToInt(line -> font.width(line.getString())).max().orElse(0);
        boolean wrap = false;
        if (mouseX + 12 + textWidth + 4 > screenWidth && mouseX - 16 - textWidth < 4) {
            textWidth = mouseX > screenWidth / 2 ? mouseX - 20 : screenWidth - 16 - mouseX;
            wrap = true;
        }
        if (event.getMaxWidth() > 0 && textWidth > event.getMaxWidth()) {
            textWidth = event.getMaxWidth();
            wrap = true;
        }
        List<ClientTooltipComponent> components = new ArrayList<>();
        for (Component line : event.getTooltipElements()) {
            if (wrap) font.m_92923_(line, textWidth).forEach(part -> components.add(ClientTooltipComponent.create(part)));
            else components.add(ClientTooltipComponent.create(FormattedCharSequence.forward(line.getString())));
        }
        return components;
    }
}
