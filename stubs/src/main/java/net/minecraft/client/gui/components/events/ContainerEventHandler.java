// Stand-in for Minecraft's ContainerEventHandler: passes mouse input to its children, tracking focus and dragging.
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;

/**
 * Takes only mouse input, unlike Minecraft's, which also routes keys and focus navigation.
 */
public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();

    GuiEventListener m_7222_();

    void m_7522_(GuiEventListener focused);

    boolean isDragging();

    void m_7897_(boolean dragging);

    default Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children()) {
            if (child.isMouseOver(mouseX, mouseY)) return Optional.of(child);
        }
        return Optional.empty();
    }

    @Override
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        // Loops over a copy, unlike Minecraft, so children may change during a click.
        for (GuiEventListener child : List.copyOf(children())) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) m_7897_(true);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean m_6348_(double mouseX, double mouseY, int button) {
        m_7897_(false);
        return getChildAt(mouseX, mouseY).filter(child -> child.m_6348_(mouseX, mouseY, button)).isPresent();
    }

    @Override
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return m_7222_() != null && isDragging() && button == 0 && m_7222_().m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return getChildAt(mouseX, mouseY).filter(child -> child.m_6050_(mouseX, mouseY, delta)).isPresent();
    }
}
