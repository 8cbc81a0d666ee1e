// Stand-in for Tetra's HolosphereBlockEntity: the placed holosphere's item tag, null until one is set.
package se.mickelus.tetra.blocks.holo;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class HolosphereBlockEntity extends BlockEntity {
    private CompoundTag itemTag;

    public HolosphereBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public CompoundTag getItemTag() {
        return itemTag;
    }

    public void setItemTag(CompoundTag itemTag) {
        this.itemTag = itemTag;
    }
}
