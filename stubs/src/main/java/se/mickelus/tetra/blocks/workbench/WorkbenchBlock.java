// Stand-in for Tetra's workbench block: its block entity is a WorkbenchTile; using it opens the workbench menu and screen.
package se.mickelus.tetra.blocks.workbench;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import se.mickelus.tetra.blocks.workbench.gui.WorkbenchScreen;

public class WorkbenchBlock extends Block implements EntityBlock {
    static {
        BlockEntityRenderers.register(WorkbenchTile.class, new WorkbenchTESR());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WorkbenchTile(pos, state);
    }

    @Override
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.m_7702_(pos) instanceof WorkbenchTile tile)) return InteractionResult.PASS;
        WorkbenchContainer menu = new WorkbenchContainer(tile, player.m_150109_());
        player.f_36096_ = menu;
        // The menu and screen are set up directly here, with no server side; Tetra opens the menu
        // on the server, and the client screen follows from that.
        Minecraft.m_91087_().m_91152_(new WorkbenchScreen(menu, player.m_150109_(), Component.m_237113_("Workbench")));
        return InteractionResult.SUCCESS;
    }
}
