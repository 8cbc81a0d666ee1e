// Stand-in for Forge's ForgeRegistries: the sound, particle and item registries, holding the vanilla entries the stand-ins know.
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ForgeRegistries {
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new IForgeRegistry<>();
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new IForgeRegistry<>();
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>();

    static {
        for (String sound : new String[] {"block.smithing_table.use", "block.anvil.use", "block.anvil.place",
                "block.grindstone.use", "item.axe.strip", "block.enchantment_table.use", "ui.stonecutter.take_result"}) {
            // Only these seven sounds, four particles and three items are registered, whereas
            // Forge's registries hold every vanilla entry.
            SOUND_EVENTS.register("minecraft:" + sound, new SoundEvent(new ResourceLocation("minecraft", sound)));
        }
        PARTICLE_TYPES.register("minecraft:end_rod", ParticleTypes.f_123810_);
        PARTICLE_TYPES.register("minecraft:electric_spark", ParticleTypes.ELECTRIC_SPARK);
        PARTICLE_TYPES.register("minecraft:crit", ParticleTypes.CRIT);
        PARTICLE_TYPES.register("minecraft:smoke", ParticleTypes.SMOKE);
        ITEMS.register("minecraft:air", Items.AIR);
        ITEMS.register("minecraft:iron_ingot", Items.IRON_INGOT);
        ITEMS.register("minecraft:stick", Items.STICK);
    }

    private ForgeRegistries() {
    }
}
