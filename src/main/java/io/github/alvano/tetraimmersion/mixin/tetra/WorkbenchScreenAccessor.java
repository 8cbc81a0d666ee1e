/*
 * Returns the GuiElement held in WorkbenchScreen's private defaultGui field to mixin code. remap =
 * false because the field name is Tetra's own, not Minecraft's.
 */
package io.github.alvano.tetraimmersion.mixin.tetra;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import se.mickelus.mutil.gui.GuiElement;
import se.mickelus.tetra.blocks.workbench.gui.WorkbenchScreen;

@Mixin(WorkbenchScreen.class)
public interface WorkbenchScreenAccessor {
    @Accessor(value = "defaultGui", remap = false)
    GuiElement tetraImmersion$getDefaultGui();
}
