// Stand-in for Minecraft's Block: a block kind, used by players through use().
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class Block {
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();

    private final BlockState defaultState = new BlockState(this);

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The item that places this block. */
    public Item asItem() {
        // Always AIR in this stub; Minecraft returns the item registered for this block.
        return Items.AIR;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
}
