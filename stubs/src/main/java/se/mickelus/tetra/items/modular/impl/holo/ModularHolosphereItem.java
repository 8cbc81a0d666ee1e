// Stand-in for Tetra's ModularHolosphereItem: the holosphere item; using it opens HoloGui.
package se.mickelus.tetra.items.modular.impl.holo;

import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import se.mickelus.tetra.items.modular.ItemModular;
import se.mickelus.tetra.items.modular.impl.holo.gui.HoloGui;

public class ModularHolosphereItem extends ItemModular {
    public ModularHolosphereItem() {
        super("Holosphere", Map.of());
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.m_5776_()) HoloGui.openGui(null);
        return InteractionResult.SUCCESS;
    }
}
