/*
 * Entry point that the mod loader constructs once. It attaches lifecycle listeners to the mod
 * event bus and hands the same bus to client-only setup when running on a client. It also
 * registers the item, creative tab and sound registries, declares seven config files and puts the
 * player handler on the global game bus. Network registration is deferred to the common setup
 * event and queued onto the main thread. ClientEvents is an empty holder annotated for automatic
 * subscription on the client game bus.
 */
package io.github.zenritor.crysismod;

import io.github.zenritor.crysismod.client.CrysisModClientBootstrap;
import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitArmorIdentityConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitServerConfig;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.handler.NanosuitPlayerHandler;
import io.github.zenritor.crysismod.nanosuit.network.NanosuitNetwork;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorClientConfig;
import io.github.zenritor.crysismod.registry.ModCreativeTabs;
import io.github.zenritor.crysismod.registry.ModItems;
import io.github.zenritor.crysismod.registry.ModSounds;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(CrysisMod.MODID)
public class CrysisMod {
    public static final String MODID = "crysismod";

    public CrysisMod(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(NanosuitCapabilities::register);
        // The bootstrap class is referenced only inside the nested supplier, so it and the client
        // classes it touches are not loaded on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            CrysisModClientBootstrap.init(modEventBus);
        });

        // Deferred registers attach to the mod bus so their entries are created during the
        // registry phase, which comes before common setup runs.
        ModItems.ITEMS.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);

        // These six specs are registered with the COMMON type, which Forge loads at startup on
        // both physical sides; each SPEC must already be built when this constructor runs.
        context.registerConfig(ModConfig.Type.COMMON, NanosuitClientConfig.SPEC, "nanosuit-client.toml");
        context.registerConfig(ModConfig.Type.COMMON, NanoVisorClientConfig.SPEC, "nanovisor-client.toml");
        context.registerConfig(ModConfig.Type.COMMON, NanovisionConfig.SPEC, "nanovision-client.toml");
        context.registerConfig(ModConfig.Type.COMMON, NanoMinimapClientConfig.SPEC, "nano-minimap-client.toml");
        context.registerConfig(ModConfig.Type.COMMON, NanoGeoClientConfig.SPEC, "nanogeo-client.toml");
        context.registerConfig(ModConfig.Type.COMMON, NanosuitArmorIdentityConfig.SPEC, "nanosuit-armor-identity.toml");
        // A SERVER type config is loaded per world when a server starts, so its values are not
        // available during startup.
        context.registerConfig(ModConfig.Type.SERVER, NanosuitServerConfig.SPEC, "nanosuit-server.toml");

        // Registered as an instance on the global game bus rather than the mod bus, so its
        // handlers receive in-game events rather than lifecycle ones.
        MinecraftForge.EVENT_BUS.register(new NanosuitPlayerHandler());
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Common setup may run in parallel with other mods; enqueueWork defers channel
        // registration to the main thread after that parallel phase.
        event.enqueueWork(NanosuitNetwork::register);
    }

    @Mod.EventBusSubscriber(modid = MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ClientEvents {

    }
}
