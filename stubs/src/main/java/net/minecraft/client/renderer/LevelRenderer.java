// Stand-in for Minecraft's LevelRenderer: packed light at a block (sky light where the sky is open; no block light sources exist here).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;

public final class LevelRenderer {
    private LevelRenderer() {
    }

    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        // Sky light is 0 or 15 only, unlike Minecraft, which reads 0 to 15 from the level.
        int skyLight = level instanceof Level world && !world.canSeeSky(pos) ? 0 : 15;
        int blockLight = 0;
        return skyLight << 20 | blockLight << 4;
    }
}
