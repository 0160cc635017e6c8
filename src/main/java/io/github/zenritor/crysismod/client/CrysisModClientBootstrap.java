/*
 * Performs client-only wiring at most once per run. Key mappings and the nanovision and geo hooks
 * are attached to the mod bus, and the arm render handler is registered on the game bus. A static
 * flag turns repeat calls into no-ops, so listeners are not added twice.
 */
package io.github.zenritor.crysismod.client;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientHooks;
import io.github.zenritor.crysismod.client.nanovision.NanovisionClientEvents;
import io.github.zenritor.crysismod.client.nanovision.NanovisionKeybinds;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitKeyMappings;
import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmRenderHandler;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorKeyMappings;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;

public final class CrysisModClientBootstrap {
    /**
     * Guards against a second init call and is set only after every registration has been made.
     */
    private static boolean initialized;

    private CrysisModClientBootstrap() {
    }

    public static void init(IEventBus modEventBus) {
        if (initialized) {
            return;
        }
        modEventBus.addListener(NanosuitKeyMappings::register);
        modEventBus.addListener(NanoVisorKeyMappings::register);
        modEventBus.addListener(NanovisionKeybinds::register);
        NanovisionClientEvents.init(modEventBus);
        NanoGeoClientHooks.init(modEventBus);
        MinecraftForge.EVENT_BUS.register(new NanosuitArmRenderHandler());
        initialized = true;
    }
}
