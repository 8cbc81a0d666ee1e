// Stand-in for Tetra's HoloGui: the holosphere screen (320x240, centred); closing runs its closeCallback instead when it has one.
package se.mickelus.tetra.items.modular.impl.holo.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class HoloGui extends Screen {
    private Runnable closeCallback;

    public HoloGui() {
        super(Component.m_237113_("Holosphere"));
    }

    /** Opens a new HoloGui; the callback runs in place of closing it. */
    public static void openGui(Runnable closeCallback) {
        HoloGui gui = new HoloGui();
        gui.closeCallback = closeCallback;
        Minecraft.m_91087_().m_91152_(gui);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = (f_96543_ - 320) / 2;
        int top = (f_96544_ - 240) / 2;
        graphics.m_280509_(left, top, left + 320, top + 240, 0xC0102030);
        graphics.m_280509_(left + 4, top + 4, left + 20, top + 20, 0xFFA04040);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /** The close button at the top left of the holosphere frame. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        double x = mouseX - (f_96543_ - 320) / 2.0;
        double y = mouseY - (f_96544_ - 240) / 2.0;
        if (x >= 4 && x < 20 && y >= 4 && y < 20) {
            onClose();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        Runnable callback = closeCallback;
        if (callback != null) callback.run();
        else super.onClose();
    }
}
