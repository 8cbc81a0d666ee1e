// Stand-in for Minecraft's BlockPos: a block position in the world.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos m_7949_() {
        return this;
    }

    public BlockPos m_7494_() {
        return relative(Direction.UP);
    }

    public BlockPos relative(Direction direction) {
        return new BlockPos(m_123341_() + direction.stepX(), m_123342_() + direction.stepY(), m_123343_() + direction.stepZ());
    }
}
