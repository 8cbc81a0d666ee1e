// Stand-in for JEI's GuiEventHandler: draws JEI's ingredient overlay after a screen's background, its slot highlights
// over a container's foreground, and its overlay's hovered entry after the screen, all in JEI's colour.
package mezz.jei.gui.events;

import mezz.jei.gui.input.ClientInputHandler;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public class GuiEventHandler {
    public static final int OVERLAY_COLOR = 0xC0304050;

    public void onDrawBackgroundPost(Screen screen, GuiGraphics guiGraphics) {
        guiGraphics.m_280509_(screen.f_96543_ - ClientInputHandler.OVERLAY_WIDTH, 0, screen.f_96543_, screen.f_96544_, OVERLAY_COLOR);
    }

    public void onDrawForeground(AbstractContainerScreen<?> screen, GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.m_280509_(screen.getGuiLeft(), screen.getGuiTop(), screen.getGuiLeft() + 18, screen.getGuiTop() + 18, OVERLAY_COLOR);
    }

    public void onDrawScreenPost(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (ClientInputHandler.isOverOverlay(screen, mouseX, mouseY)) {
            guiGraphics.m_280509_(mouseX - mouseX % 18, mouseY - mouseY % 18, mouseX - mouseX % 18 + 18, mouseY - mouseY % 18 + 18, OVERLAY_COLOR);
        }
    }
}
