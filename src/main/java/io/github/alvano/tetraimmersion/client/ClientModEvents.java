/*
 * Registers the single process profile manager instance as a client reload listener when the
 * client-side mod bus fires its registration event, so it takes part in client resource reloads.
 * The class is a static holder and is never instantiated.
 */
package io.github.alvano.tetraimmersion.client;

import io.github.alvano.tetraimmersion.TetraImmersion;
import io.github.alvano.tetraimmersion.client.process.ProcessProfileManager;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = TetraImmersion.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(ProcessProfileManager.INSTANCE);
    }
}
