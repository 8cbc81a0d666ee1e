/*
 * Describes one workbench process for profile selection and rendering. The constructor passes pos
 * through m_7949_ and toolStack through m_41777_ before storing them, so neither may be null.
 */
package io.github.alvano.tetraimmersion.client.process;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record ProcessContext(String schematicKey, OperationType operation, String toolAction, BlockPos pos,
        ResourceKey<Level> dimension, ItemStack toolStack) {
    public ProcessContext {
        pos = pos.m_7949_();
        toolStack = toolStack.m_41777_();
    }
}
