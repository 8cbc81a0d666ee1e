// Stand-in for Minecraft's PauseScreen: the game menu ESC opens.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Adds no buttons, unlike Minecraft's game menu.
 */
public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.m_237113_("Game Menu"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
