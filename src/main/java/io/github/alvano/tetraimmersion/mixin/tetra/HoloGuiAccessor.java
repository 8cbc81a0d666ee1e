/*
 * Replaces the Runnable stored in HoloGui's private closeCallback field. remap = false because the
 * field belongs to Tetra.
 */
package io.github.alvano.tetraimmersion.mixin.tetra;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import se.mickelus.tetra.items.modular.impl.holo.gui.HoloGui;

@Mixin(HoloGui.class)
public interface HoloGuiAccessor {
    @Accessor(value = "closeCallback", remap = false)
    void tetraImmersion$setCloseCallback(Runnable callback);
}
