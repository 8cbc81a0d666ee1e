// Stand-in for Tetra's WorkbenchScreen: the workbench GUI (320x240) with its slots and a defaultGui tree holding a segmented slider and the holosphere button.
package se.mickelus.tetra.blocks.workbench.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import se.mickelus.mutil.gui.GuiElement;
import se.mickelus.tetra.blocks.workbench.WorkbenchContainer;
import se.mickelus.tetra.gui.GuiSliderSegmented;
import se.mickelus.tetra.items.modular.impl.holo.gui.HoloGui;

public class WorkbenchScreen extends AbstractContainerScreen<WorkbenchContainer> {
    private final GuiElement defaultGui = new GuiElement(0, 0, 320, 240);
    private final GuiSliderSegmented slider = new GuiSliderSegmented(40, 20, 100, 5);

    public WorkbenchScreen(WorkbenchContainer menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        imageWidth = 320;
        imageHeight = 240;
        defaultGui.addChild(slider);
        defaultGui.addChild(new GuiElement(292, 4, 24, 24) {
            @Override
            public boolean onMouseClick(int mouseX, int mouseY, int button) {
                if (!contains(mouseX, mouseY)) return false;
                HoloGui.openGui(() -> minecraft.m_91152_(WorkbenchScreen.this));
                return true;
            }

            @Override
            public void draw(GuiGraphics graphics, int refX, int refY, int mouseX, int mouseY) {
                graphics.m_280509_(refX + x, refY + y, refX + x + width, refY + y + height, 0xFF3A6EA5);
            }
        });
    }

    public GuiSliderSegmented slider() {
        return slider;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280509_(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF1E1E1E);
        defaultGui.draw(graphics, leftPos, topPos, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return defaultGui.onMouseClick((int) mouseX - leftPos, (int) mouseY - topPos, button) || super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return defaultGui.onMouseDrag((int) mouseX - leftPos, (int) mouseY - topPos, button)
                || super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        defaultGui.onMouseRelease((int) mouseX - leftPos, (int) mouseY - topPos, button);
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return defaultGui.onMouseScroll((int) mouseX - leftPos, (int) mouseY - topPos, delta) || super.m_6050_(mouseX, mouseY, delta);
    }
}
