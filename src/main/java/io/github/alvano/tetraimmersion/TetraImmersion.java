/*
 * Forge mod entry point, found through the @Mod id; its constructor registers the client config
 * spec.
 */
package io.github.alvano.tetraimmersion;

import com.mojang.logging.LogUtils;

import io.github.alvano.tetraimmersion.client.config.ClientConfig;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(TetraImmersion.MOD_ID)
public final class TetraImmersion {
    public static final String MOD_ID = "tetra_immersion";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TetraImmersion() {
        // The file name is built from MOD_ID, which gives tetra_immersion-client.toml.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, MOD_ID + "-client.toml");
    }
}
