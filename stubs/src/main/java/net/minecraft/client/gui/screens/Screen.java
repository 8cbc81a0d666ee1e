// Stand-in for Minecraft's Screen (with Forge's init events): widgets, focus, dragging, rendering and closing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.glfw.GLFW;

public abstract class Screen implements ContainerEventHandler, Renderable {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int f_96543_;
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<NarratableEntry> narratables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this))) {
            clearWidgets();
            m_7522_(null);
            init();
        }
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
    }

    protected void rebuildWidgets() {
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this))) {
            clearWidgets();
            m_7522_(null);
            init();
        }
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
    }

    /** The screen's own widgets. */
    protected void init() {
    }

    public void m_6574_(Minecraft minecraft, int width, int height) {
        init(minecraft, width, height);
    }

    /** Forge: adds a listener from outside the screen (ScreenEvent.Init), with whatever roles it has. */
    public void addEventWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) renderables.add(renderable);
        if (listener instanceof NarratableEntry narratable) narratables.add(narratable);
        children.add(listener);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
        narratables.clear();
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return children;
    }

    public List<Renderable> renderables() {
        return renderables;
    }

    public void m_280264_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderBackground(GuiGraphics graphics) {
        // Always draws the translucent gradient in this stub; Minecraft draws it only while a
        // level is loaded and draws the dirt background otherwise.
        graphics.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.BackgroundRendered(this, graphics));
    }

    public void m_86600_() {
    }

    public void m_7861_() {
    }

    /**
     * Only Escape is handled here; Minecraft's screen also moves focus with Tab and the arrow keys
     * and passes other keys to the focused widget.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return false;
    }

    /**
     * Always false here; Minecraft passes typed characters to the focused widget.
     */
    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.m_91152_(null);
    }

    @Override
    public GuiEventListener m_7222_() {
        return focused;
    }

    @Override
    public void m_7522_(GuiEventListener focused) {
        this.focused = focused;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void m_7897_(boolean dragging) {
        this.dragging = dragging;
    }

    public static boolean m_96638_() {
        return keyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || keyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /**
     * Checks only the Control keys; on macOS Minecraft checks the Command keys instead.
     */
    public static boolean m_96637_() {
        return keyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || keyDown(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean m_96639_() {
        return keyDown(GLFW.GLFW_KEY_LEFT_ALT) || keyDown(GLFW.GLFW_KEY_RIGHT_ALT);
    }

    private static boolean keyDown(int key) {
        return GLFW.glfwGetKey(Minecraft.m_91087_().m_91268_().m_85439_(), key) == GLFW.GLFW_PRESS;
    }
}
