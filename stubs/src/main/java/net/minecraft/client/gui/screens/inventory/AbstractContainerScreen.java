// Stand-in for Minecraft's AbstractContainerScreen: a menu's screen; draws its slots and the hovered item's tooltip, clicks slots through the game mode.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Inventory playerInventory;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventory = playerInventory;
    }

    @Override
    protected void init() {
        leftPos = (f_96543_ - imageWidth) / 2;
        topPos = (f_96544_ - imageHeight) / 2;
    }

    public T m_6262_() {
        return menu;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    public int getXSize() {
        return imageWidth;
    }

    public int getYSize() {
        return imageHeight;
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Neither the title labels nor the stack carried on the cursor are drawn in this stub;
        // Minecraft's container screen draws both.
        renderBackground(graphics);
        renderBg(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = null;
        for (Slot slot : menu.f_38839_) {
            graphics.renderItem(slot.m_7993_(), leftPos + slot.x, topPos + slot.y);
            if (isHovering(slot, mouseX, mouseY)) {
                hoveredSlot = slot;
                graphics.m_280509_(leftPos + slot.x, topPos + slot.y, leftPos + slot.x + 16, topPos + slot.y + 16, 0x80FFFFFF);
            }
        }
        MinecraftForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Foreground(this, graphics, mouseX, mouseY));
        if (menu.m_142621_().m_41619_() && hoveredSlot != null && hoveredSlot.m_6657_()) {
            graphics.renderTooltip(font, hoveredSlot.m_7993_(), mouseX, mouseY);
        }
    }

    private boolean isHovering(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - leftPos;
        double y = mouseY - topPos;
        return x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17;
    }

    protected Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.f_38839_) {
            if (isHovering(slot, mouseX, mouseY)) return slot;
        }
        return null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        Slot slot = findSlot(mouseX, mouseY);
        // Clicks outside any slot and buttons above 1 do nothing here; Minecraft throws the
        // carried stack on a click outside the window and also handles dragging across slots and
        // double-click collection.
        if (slot == null || button > 1) return false;
        ClickType type = m_96638_() ? ClickType.QUICK_MOVE : ClickType.PICKUP;
        minecraft.f_91072_.m_171799_(menu.f_38840_, slot.index, button, type, minecraft.f_91074_);
        return true;
    }

    @Override
    public void onClose() {
        minecraft.f_91074_.m_6915_();
        super.onClose();
    }

    @Override
    public void m_7861_() {
        if (minecraft.f_91074_ != null) menu.removed(minecraft.f_91074_);
    }
}
