/*
 * Drives client marks from Forge events: each client tick it ticks NanoVisorClientMarkedTargets at
 * the END phase only, so the update runs once per tick rather than for both phases, and on logout
 * it clears all marks.
 */
package io.github.zenritor.crysismod.nanovisor.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side NanoVisor mark frame driver.
 */
@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanoVisorClientMarkEvents {
    private NanoVisorClientMarkEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        NanoVisorClientMarkedTargets.tick(Minecraft.m_91087_());
    }

    /**
     * Clearing on logout releases glow and keeps marks from carrying into the next session.
     */
    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        NanoVisorClientMarkedTargets.clear();
    }
}
