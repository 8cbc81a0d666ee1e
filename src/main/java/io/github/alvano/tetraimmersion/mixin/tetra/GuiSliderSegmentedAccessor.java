/*
 * Reads the private isDragging flag of Tetra's segmented slider. remap = false because the field
 * name is Tetra's own.
 */
package io.github.alvano.tetraimmersion.mixin.tetra;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import se.mickelus.tetra.gui.GuiSliderSegmented;

@Mixin(GuiSliderSegmented.class)
public interface GuiSliderSegmentedAccessor {
    @Accessor(value = "isDragging", remap = false)
    boolean tetraImmersion$isDragging();
}
