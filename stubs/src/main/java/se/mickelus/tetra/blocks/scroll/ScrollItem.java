// Stand-in for Tetra's ScrollItem: a schematic scroll; used on a block's face it is placed there as a scroll block.
package se.mickelus.tetra.blocks.scroll;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

public class ScrollItem extends Item {
    public static final Block SCROLL_BLOCK = new Block();

    public ScrollItem() {
        super(64, "Scroll");
    }

    @Override
    public InteractionResult useOn(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_().relative(hit.getDirection());
        if (!level.m_8055_(pos).m_60734_().isAir()) return InteractionResult.FAIL;
        level.setBlock(pos, SCROLL_BLOCK.defaultBlockState());
        player.m_21120_(hand).split(1);
        return InteractionResult.SUCCESS;
    }
}
