// Stand-in for Minecraft's MultiPlayerGameMode: container clicks, using items on blocks or in the air, and attacking blocks.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private final List<BlockPos> attackedBlocks = new ArrayList<>();

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.f_36096_.f_38840_ == containerId) player.f_36096_.clicked(slotId, button, type, player);
    }

    /**
     * Posts no Forge right-click event and skips the item's use-first hook and the cooldown check
     * that Forge and Minecraft run.
     */
    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        boolean secondaryUse = player.m_6144_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
        if (!secondaryUse) {
            BlockState state = minecraft.f_91073_.m_8055_(hit.m_82425_());
            InteractionResult result = state.m_60734_().use(state, minecraft.f_91073_, hit.m_82425_(), player, hand, hit);
            if (result.consumesAction()) return result;
        }
        ItemStack stack = player.m_21120_(hand);
        return stack.m_41619_() ? InteractionResult.PASS : stack.m_41720_().useOn(minecraft.f_91073_, player, hand, hit);
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        return stack.m_41619_() ? InteractionResult.PASS : stack.m_41720_().use(minecraft.f_91073_, player, hand);
    }

    /**
     * Only records the position; Minecraft's starts breaking the block.
     */
    public void startDestroyBlock(BlockPos pos) {
        attackedBlocks.add(pos);
    }

    public List<BlockPos> attackedBlocks() {
        return List.copyOf(attackedBlocks);
    }
}
