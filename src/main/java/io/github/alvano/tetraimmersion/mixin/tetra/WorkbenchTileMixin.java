/*
 * Hooks Tetra's workbench tile to pass crafting and action events to the process effects code, but
 * only when the tile's level is non-null and its f_46443_ flag is set. initiateCrafting is
 * bracketed: HEAD stores a ProcessAttempt in a per-tile field, and RETURN hands it to
 * ProcessEffects.completePredictedCraft. performAction queues its action key at HEAD. require = 0
 * lets loading continue if a method is not found.
 */
package io.github.alvano.tetraimmersion.mixin.tetra;

import io.github.alvano.tetraimmersion.client.process.ProcessAttempt;
import io.github.alvano.tetraimmersion.client.process.ProcessEffects;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import se.mickelus.tetra.blocks.workbench.WorkbenchTile;

@Mixin(WorkbenchTile.class)
public abstract class WorkbenchTileMixin {
    /**
     * Set at the HEAD of initiateCrafting and cleared at its RETURN.
     */
    @Unique
    private ProcessAttempt tetraImmersion$craftAttempt;

    @Inject(method = "initiateCrafting(Lnet/minecraft/world/entity/player/Player;)V",
            at = @At("HEAD"), remap = false, require = 0)
    private void tetraImmersion$captureCraft(final Player player, final CallbackInfo ci) {
        final var tile = (WorkbenchTile) (Object) this;
        // Checking for a null level first keeps the flag read from failing on a tile that has no
        // level.
        if (tile.m_58904_() != null && tile.m_58904_().f_46443_)
            tetraImmersion$craftAttempt = ProcessAttempt.captureCraft(tile, player);
    }

    @Inject(method = "initiateCrafting(Lnet/minecraft/world/entity/player/Player;)V",
            at = @At("RETURN"), remap = false, require = 0)
    private void tetraImmersion$finishCraft(final Player player, final CallbackInfo ci) {
        final var tile = (WorkbenchTile) (Object) this;
        // The field is read and cleared before the guard, so a captured attempt never carries over
        // to the next call even if the guard now fails. If HEAD captured nothing, null is passed
        // on.
        final var attempt = tetraImmersion$craftAttempt;
        tetraImmersion$craftAttempt = null;
        if (tile.m_58904_() != null && tile.m_58904_().f_46443_)
            ProcessEffects.completePredictedCraft(tile, attempt);
    }

    @Inject(method = "performAction(Lnet/minecraft/world/entity/player/Player;Ljava/lang/String;)V",
            at = @At("HEAD"), remap = false, require = 0)
    private void tetraImmersion$captureAction(final Player player, final String actionKey, final CallbackInfo ci) {
        final var tile = (WorkbenchTile) (Object) this;
        // Only the action key and player are passed on here, and nothing is done once
        // performAction returns.
        if (tile.m_58904_() != null && tile.m_58904_().f_46443_)
            ProcessEffects.queueAction(tile, player, actionKey);
    }
}
