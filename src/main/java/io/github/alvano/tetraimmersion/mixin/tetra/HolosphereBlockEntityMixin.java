package io.github.alvano.tetraimmersion.mixin.tetra;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import se.mickelus.tetra.blocks.holo.HolosphereBlockEntity;

/**
 * Gives a newly constructed holosphere block entity an empty item tag when it
 * has none, so code reading the tag never sees null.
 */
@Mixin(HolosphereBlockEntity.class)
public abstract class HolosphereBlockEntityMixin {
    /**
     * require = 0: if the constructor cannot be matched, the tag is simply left as Tetra sets it.
     */
    @Inject(method = "<init>", at = @At("RETURN"), require = 0)
    private void tetraImmersion$initializeMissingItemTag(final CallbackInfo ci) {
        final var holosphere = (HolosphereBlockEntity) (Object) this;
        // An existing tag is kept. Only a null tag is replaced.
        if (holosphere.getItemTag() == null) holosphere.setItemTag(new CompoundTag());
    }
}
