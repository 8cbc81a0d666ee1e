// Stand-in for JEI's mod: when installed, joins its input handler and its GUI event handler to the Forge bus.
package mezz.jei.forge;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import mezz.jei.gui.events.GuiEventHandler;
import mezz.jei.gui.input.ClientInputHandler;

import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

public final class JustEnoughItems {
    private final ClientInputHandler inputHandler = new ClientInputHandler();
    private final GuiEventHandler guiEventHandler = new GuiEventHandler();
    private final List<Consumer<?>> listeners = new ArrayList<>();

    public JustEnoughItems() {
        listen(ScreenEvent.KeyPressed.Pre.class, e -> cancelIf(e, inputHandler.onKeyboardKeyPressedPre(e.getScreen(), e.getKeyCode(), e.getScanCode(), e.getModifiers())));
        listen(ScreenEvent.KeyPressed.Post.class, e -> cancelIf(e, inputHandler.onKeyboardKeyPressedPost(e.getScreen(), e.getKeyCode(), e.getScanCode(), e.getModifiers())));
        listen(ScreenEvent.CharacterTyped.Pre.class, e -> cancelIf(e, inputHandler.onKeyboardCharTypedPre(e.getScreen(), e.getCodePoint(), e.getModifiers())));
        listen(ScreenEvent.CharacterTyped.Post.class, e -> inputHandler.onKeyboardCharTypedPost(e.getScreen(), e.getCodePoint(), e.getModifiers()));
        listen(ScreenEvent.MouseButtonPressed.Pre.class, e -> cancelIf(e, inputHandler.onGuiMouseClicked(e.getScreen(), e.getMouseX(), e.getMouseY(), e.getButton())));
        listen(ScreenEvent.MouseButtonReleased.Pre.class, e -> cancelIf(e, inputHandler.onGuiMouseReleased(e.getScreen(), e.getMouseX(), e.getMouseY(), e.getButton())));
        listen(ScreenEvent.MouseScrolled.Pre.class, e -> cancelIf(e, inputHandler.onGuiMouseScroll(e.getScreen(), e.getMouseX(), e.getMouseY(), e.getScrollDelta())));
        listen(ScreenEvent.BackgroundRendered.class, e -> guiEventHandler.onDrawBackgroundPost(e.getScreen(), e.getGuiGraphics()));
        listen(ContainerScreenEvent.Render.Foreground.class,
                e -> guiEventHandler.onDrawForeground(e.getContainerScreen(), e.getGuiGraphics(), e.getMouseX(), e.getMouseY()));
        listen(ScreenEvent.Render.Post.class, e -> guiEventHandler.onDrawScreenPost(e.getScreen(), e.getGuiGraphics(), e.getMouseX(), e.getMouseY()));
    }

    private <T extends Event> void listen(Class<T> type, Consumer<T> listener) {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, type, listener);
        listeners.add(listener);
    }

    private static void cancelIf(Event event, boolean taken) {
        if (taken) event.setCanceled(true);
    }

    public ClientInputHandler inputHandler() {
        return inputHandler;
    }

    /** Leaves the Forge bus, as if JEI were not installed. */
    public void uninstall() {
        listeners.forEach(MinecraftForge.EVENT_BUS::unregister);
    }
}
