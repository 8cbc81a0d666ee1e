// Stand-in for Tetra's GuiSliderSegmented: a slider of a few steps, set by clicking and dragging, or the wheel.
package se.mickelus.tetra.gui;

import net.minecraft.client.gui.GuiGraphics;

import se.mickelus.mutil.gui.GuiElement;

public class GuiSliderSegmented extends GuiElement {
    private final int steps;
    private int value;
    private boolean isDragging = false;

    public GuiSliderSegmented(int x, int y, int width, int steps) {
        super(x, y, width, 8);
        this.steps = steps;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void draw(GuiGraphics graphics, int refX, int refY, int mouseX, int mouseY) {
        int left = refX + x;
        graphics.m_280509_(left, refY + y + 3, left + width, refY + y + 5, 0xFF808080);
        int knob = left + value * (width - 4) / Math.max(1, steps - 1);
        graphics.m_280509_(knob, refY + y, knob + 4, refY + y + height, isDragging ? 0xFFFFFFFF : 0xFFC0C0C0);
    }

    @Override
    public boolean onMouseClick(int mouseX, int mouseY, int button) {
        if (!contains(mouseX, mouseY) || button != 0) return false;
        isDragging = true;
        setValueAt(mouseX);
        return true;
    }

    @Override
    public boolean onMouseDrag(int mouseX, int mouseY, int button) {
        if (!isDragging) return false;
        setValueAt(mouseX);
        return true;
    }

    @Override
    public void onMouseRelease(int mouseX, int mouseY, int button) {
        isDragging = false;
    }

    @Override
    public boolean onMouseScroll(int mouseX, int mouseY, double delta) {
        if (!contains(mouseX, mouseY)) return false;
        value = Math.max(0, Math.min(steps - 1, value + (int) Math.signum(delta)));
        return true;
    }

    private void setValueAt(int mouseX) {
        double fraction = (mouseX - x) / (double) Math.max(1, width);
        value = (int) Math.max(0, Math.min(steps - 1, Math.round(fraction * (steps - 1))));
    }
}
