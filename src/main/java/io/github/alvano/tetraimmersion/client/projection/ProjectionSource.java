package io.github.alvano.tetraimmersion.client.projection;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import se.mickelus.tetra.blocks.holo.HolosphereBlock;
import se.mickelus.tetra.blocks.workbench.WorkbenchTile;
import se.mickelus.tetra.items.modular.impl.holo.ModularHolosphereItem;

/**
 * Immutable source identity for a projection panel.
 *
 * <p>The source is stored by dimension and logical block or hand.
 * World placement and source validity are queried from the current client state.
 */
public final class ProjectionSource {
    /**
     * Reference up direction used to derive the side vector for held-item placement.
     */
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);

    /**
     * HELD sources carry a hand and no block position, the two block kinds carry a position and no
     * hand, and UNAVAILABLE carries neither.
     */
    public enum Kind {
        WORKBENCH,
        HOLOSPHERE_BLOCK,
        HELD,
        UNAVAILABLE
    }

    private final Kind kind;
    private final BlockPos blockPos;
    private final InteractionHand hand;
    private final ResourceKey<Level> dimension;

    /**
     * The dimension is captured once at construction. When no client level exists it is null, and
     * such a source never resolves a position or counts as valid.
     */
    private ProjectionSource(Kind kind, BlockPos blockPos, InteractionHand hand, ResourceKey<Level> dimension) {
        this.kind = kind;
        this.blockPos = blockPos == null ? null : blockPos.m_7949_();
        this.hand = hand;
        this.dimension = dimension;
    }

    public static ProjectionSource workbench(Minecraft minecraft, BlockPos pos) {
        return new ProjectionSource(Kind.WORKBENCH, pos, null, currentDimension(minecraft));
    }

    public static ProjectionSource holosphereBlock(Minecraft minecraft, BlockPos pos) {
        return new ProjectionSource(Kind.HOLOSPHERE_BLOCK, pos, null, currentDimension(minecraft));
    }

    public static ProjectionSource held(Minecraft minecraft, InteractionHand hand) {
        return new ProjectionSource(Kind.HELD, null, hand, currentDimension(minecraft));
    }

    public static ProjectionSource unavailable(Minecraft minecraft) {
        return new ProjectionSource(Kind.UNAVAILABLE, null, null, currentDimension(minecraft));
    }

    private static ResourceKey<Level> currentDimension(Minecraft minecraft) {
        return minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_46472_();
    }

    /**
     * Resolves the source's current world-space anchor from client state.
     *
     * <p>Block-sourced panels are anchored above the block centre, 1.04 blocks for a
     * workbench and 0.62 blocks otherwise. Held-item panels are anchored 1.25 blocks in
     * front of the local camera, 0.4 blocks towards the chosen hand's side, then lowered
     * by 0.24 blocks.
     *
     * @param minecraft the current client instance
     * @return the current world-space anchor, or empty when the source is gone or invalid
     * @throws NullPointerException thrown when minecraft is null
     */
    public Optional<Vec3> worldPosition(Minecraft minecraft) {
        // A source only resolves inside the dimension it was created in, so changing dimension
        // makes every kind empty.
        if (minecraft.f_91073_ == null || dimension == null || !dimension.equals(minecraft.f_91073_.m_46472_())) {
            return Optional.empty();
        }
        if (kind == Kind.HELD) {
            if (minecraft.f_91074_ == null || hand == null) {
                return Optional.empty();
            }
            Camera camera = minecraft.f_91063_.m_109153_();
            Vec3 forward = Vec3.m_82498_(camera.m_90589_(), camera.m_90590_()).m_82541_();
            Vec3 right = forward.m_82537_(WORLD_UP);
            // Falls back to a fixed +X side vector when the derived one is near zero, so the
            // sideways offset stays defined.
            if (right.m_82556_() < 1.0E-7) {
                right = new Vec3(1.0, 0.0, 0.0);
            } else {
                right = right.m_82541_();
            }
            // The main hand follows the player's main arm and the off hand takes the other side,
            // so a left-armed player gets main-hand panels on the left.
            boolean mainArmRight = minecraft.f_91074_.m_5737_() == HumanoidArm.RIGHT;
            boolean rightHand = hand == InteractionHand.MAIN_HAND ? mainArmRight : !mainArmRight;
            return Optional.of(
                    camera.m_90583_()
                            .m_82549_(forward.m_82490_(1.25))
                            .m_82549_(right.m_82490_(rightHand ? 0.4 : -0.4))
                            .m_82520_(0.0, -0.24, 0.0));
        }
        // Reached by the block kinds and by UNAVAILABLE. UNAVAILABLE never has a position, so it
        // always resolves empty here.
        if (blockPos == null) {
            return Optional.empty();
        }
        double height = kind == Kind.WORKBENCH ? 1.04 : 0.62;
        return Optional.of(Vec3.m_82539_(blockPos).m_82520_(0.0, height, 0.0));
    }

    /**
     * Held sources stay valid while that hand holds a ModularHolosphereItem, with no distance
     * limit. Block sources also need the expected tile or block at the position and the player
     * within range.
     */
    public boolean isStillValid(Minecraft minecraft) {
        if (minecraft.f_91074_ == null
                || minecraft.f_91073_ == null
                || dimension == null
                || !dimension.equals(minecraft.f_91073_.m_46472_())) {
            return false;
        }
        if (kind == Kind.HELD) {
            return hand != null && minecraft.f_91074_.m_21120_(hand).m_41720_() instanceof ModularHolosphereItem;
        }
        if (kind == Kind.UNAVAILABLE || blockPos == null || !minecraft.f_91073_.m_46805_(blockPos)) {
            return false;
        }
        if (kind == Kind.WORKBENCH && !(minecraft.f_91073_.m_7702_(blockPos) instanceof WorkbenchTile)) {
            return false;
        }
        if (kind == Kind.HOLOSPHERE_BLOCK
                && !(minecraft.f_91073_.m_8055_(blockPos).m_60734_() instanceof HolosphereBlock)) {
            return false;
        }
        // The player must stay within twelve blocks of the source block's centre.
        return minecraft.f_91074_.m_20238_(Vec3.m_82512_(blockPos)) <= 12.0 * 12.0;
    }

    /**
     * Only block-sourced panels can match, because held and unavailable sources have no position.
     */
    public boolean isSourceBlock(BlockHitResult hit) {
        return blockPos != null && blockPos.equals(hit.m_82425_());
    }

    public Optional<BlockPos> blockPos() {
        return Optional.ofNullable(blockPos);
    }

    /**
     * Empty for non-held sources or when there is no local player. Otherwise the side uses the
     * same main-arm rule as worldPosition.
     */
    public Optional<Boolean> heldOnRight(Minecraft minecraft) {
        if (kind != Kind.HELD || hand == null || minecraft.f_91074_ == null) {
            return Optional.empty();
        }
        boolean mainArmRight = minecraft.f_91074_.m_5737_() == HumanoidArm.RIGHT;
        return Optional.of(hand == InteractionHand.MAIN_HAND ? mainArmRight : !mainArmRight);
    }

    public Kind kind() {
        return kind;
    }
}
