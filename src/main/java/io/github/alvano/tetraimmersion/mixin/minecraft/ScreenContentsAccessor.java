/*
 * Exposes Screen's private children, renderables and narratables lists to mixin code. Each getter
 * returns the screen's own list object, so ScreenMixin can pass those lists to
 * ProjectionContentSet to capture, enter and exit them.
 */
package io.github.alvano.tetraimmersion.mixin.minecraft;

import java.util.List;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Screen.class)
public interface ScreenContentsAccessor {
    @Accessor("children")
    List<GuiEventListener> tetraImmersion$getChildren();

    @Accessor("renderables")
    List<Renderable> tetraImmersion$getRenderables();

    @Accessor("narratables")
    List<NarratableEntry> tetraImmersion$getNarratables();
}
