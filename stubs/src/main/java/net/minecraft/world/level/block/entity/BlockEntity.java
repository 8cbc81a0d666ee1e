// Stand-in for Minecraft's BlockEntity: the data of a placed block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    private Level level;
    private boolean removed;

    /**
     * Takes no block entity type, unlike Minecraft's constructor, which needs one.
     */
    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos.m_7949_();
        this.state = state;
    }

    public BlockPos m_58899_() {
        return pos;
    }

    public BlockState m_58900_() {
        return state;
    }

    public Level m_58904_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean m_58901_() {
        return removed;
    }

    public void setRemoved() {
        removed = true;
    }
}
