// Stand-in for Minecraft's Level: dimension, blocks, block entities and loaded chunks (what was placed in it).
package net.minecraft.world.level;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(new ResourceLocation("dimension"), new ResourceLocation("overworld"));

    /**
     * Seeded with 0 here, so every run draws the same numbers; Minecraft's level random is not
     * created with a fixed seed.
     */
    public final RandomSource f_46441_ = RandomSource.create(0L);
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Block.AIR.defaultBlockState());
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Collection<BlockEntity> blockEntities() {
        return List.copyOf(blockEntities.values());
    }

    public boolean m_46805_(BlockPos pos) {
        // Here a chunk counts as loaded only once setBlock has put a block in it; Minecraft asks
        // its chunk source.
        return loadedChunks.contains(chunkKey(pos));
    }

    /** Places a block (loading its chunk); an entity block gets a new block entity. */
    public void setBlock(BlockPos pos, BlockState state) {
        // No flags, neighbour updates or success result here, unlike Minecraft's setBlock.
        removeBlock(pos);
        loadedChunks.add(chunkKey(pos));
        blocks.put(pos, state);
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            blockEntity.setLevel(this);
            blockEntities.put(pos, blockEntity);
        }
    }

    public void removeBlock(BlockPos pos) {
        blocks.remove(pos);
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    /** True when no block stands above pos. */
    public boolean canSeeSky(BlockPos pos) {
        // Any stored block above counts here, even air or glass; Minecraft instead checks whether
        // the sky light at pos is at its maximum.
        return blocks.keySet().stream().noneMatch(other -> other.m_123341_() == pos.m_123341_()
                && other.m_123343_() == pos.m_123343_() && other.m_123342_() > pos.m_123342_());
    }

    private static long chunkKey(BlockPos pos) {
        return ((long) (pos.m_123341_() >> 4) << 32) ^ ((pos.m_123343_() >> 4) & 0xffffffffL);
    }

    public abstract void m_7106_(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);

    public abstract void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay);
}
