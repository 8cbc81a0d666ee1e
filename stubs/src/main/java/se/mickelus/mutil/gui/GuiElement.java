// Stand-in for mutil's GuiElement: a rectangle of a Tetra GUI tree, positioned in its parent, passing mouse input to its children.
package se.mickelus.mutil.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

public class GuiElement {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected boolean isVisible = true;
    protected final List<GuiElement> elements = new ArrayList<>();

    public GuiElement(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void addChild(GuiElement child) {
        elements.add(child);
    }

    public List<GuiElement> getChildren() {
        return elements;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /** Draws this element at (refX + x, refY + y), then its children relative to it. */
    public void draw(GuiGraphics graphics, int refX, int refY, int mouseX, int mouseY) {
        for (GuiElement child : elements) {
            if (child.isVisible()) child.draw(graphics, refX + x, refY + y, mouseX, mouseY);
        }
    }

    /** A click at (mouseX, mouseY) in the parent's coordinates; the first child that takes it wins. */
    public boolean onMouseClick(int mouseX, int mouseY, int button) {
        if (!contains(mouseX, mouseY)) return false;
        for (GuiElement child : elements) {
            if (child.isVisible() && child.onMouseClick(mouseX - x, mouseY - y, button)) return true;
        }
        return false;
    }

    public void onMouseRelease(int mouseX, int mouseY, int button) {
        elements.forEach(child -> child.onMouseRelease(mouseX - x, mouseY - y, button));
    }

    public boolean onMouseDrag(int mouseX, int mouseY, int button) {
        for (GuiElement child : elements) {
            if (child.isVisible() && child.onMouseDrag(mouseX - x, mouseY - y, button)) return true;
        }
        return false;
    }

    public boolean onMouseScroll(int mouseX, int mouseY, double delta) {
        if (!contains(mouseX, mouseY)) return false;
        for (GuiElement child : elements) {
            if (child.isVisible() && child.onMouseScroll(mouseX - x, mouseY - y, delta)) return true;
        }
        return false;
    }

    protected boolean contains(int mouseX, int mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
