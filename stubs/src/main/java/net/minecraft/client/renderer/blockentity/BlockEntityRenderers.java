// Stand-in for Minecraft's BlockEntityRenderers: the renderer registered for each kind of block entity.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Keyed by exact class, not by block entity type as in Minecraft.
 */
public final class BlockEntityRenderers {
    private static final Map<Class<?>, BlockEntityRenderer<?>> RENDERERS = new HashMap<>();

    private BlockEntityRenderers() {
    }

    public static <T extends BlockEntity> void register(Class<T> type, BlockEntityRenderer<T> renderer) {
        RENDERERS.put(type, renderer);
    }

    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> BlockEntityRenderer<T> get(T blockEntity) {
        return (BlockEntityRenderer<T>) RENDERERS.get(blockEntity.getClass());
    }
}
