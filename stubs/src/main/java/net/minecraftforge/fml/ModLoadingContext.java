// Stand-in for Forge's ModLoadingContext: knows the mod being constructed and records the configs it registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeModId;
    private final List<ModConfig> configs = new ArrayList<>();

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Set by the launcher around the construction of a mod; null when no mod is being constructed. */
    public synchronized void setActiveMod(String modId) {
        this.activeModId = modId;
    }

    public synchronized void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        if (activeModId == null) throw new IllegalStateException("registerConfig(" + fileName + ") called while no mod is being constructed");
        configs.add(new ModConfig(type, spec, activeModId, fileName));
    }

    /** The configs the given mod registered, in registration order. */
    public synchronized List<ModConfig> getConfigs(String modId) {
        return configs.stream().filter(config -> config.getModId().equals(modId)).toList();
    }
}
