package io.github.zenritor.crysismod;

import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientConfig;
import io.github.zenritor.crysismod.client.nanogeo.NanoGeoClientHooks;
import io.github.zenritor.crysismod.client.nanovision.NanovisionClientEvents;
import io.github.zenritor.crysismod.client.nanovision.NanovisionConfig;
import io.github.zenritor.crysismod.client.nanovision.NanovisionKeybinds;
import io.github.zenritor.crysismod.nanosuit.client.render.NanosuitArmRenderHandler;
import io.github.zenritor.crysismod.nanosuit.client.NanosuitKeyMappings;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitArmorIdentityConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitServerConfig;
import io.github.zenritor.crysismod.nanosuit.energy.INanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.handler.NanosuitPlayerHandler;
import io.github.zenritor.crysismod.nanosuit.network.NanosuitNetwork;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorKeyMappings;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorClientConfig;
import io.github.zenritor.crysismod.registry.ModCreativeTabs;
import io.github.zenritor.crysismod.registry.ModItems;
import io.github.zenritor.crysismod.registry.ModSounds;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * One launcher world shared by the tests. Until the mod class itself compiles, the parts it wires
 * are joined here the way its constructor joins them.
 */
public final class TestHost {
    private static Main host;

    private TestHost() {
    }

    public static synchronized Main get() {
        if (host == null) {
            FMLJavaModLoadingContext context = FMLJavaModLoadingContext.forMod("crysismod");
            IEventBus modEventBus = context.getModEventBus();
            modEventBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(NanosuitNetwork::register));
            modEventBus.addListener(NanosuitCapabilities::register);
            ModItems.ITEMS.register(modEventBus);
            ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
            ModSounds.SOUND_EVENTS.register(modEventBus);
            context.registerConfig(ModConfig.Type.COMMON, NanosuitClientConfig.SPEC, "nanosuit-client.toml");
            context.registerConfig(ModConfig.Type.COMMON, NanoVisorClientConfig.SPEC, "nanovisor-client.toml");
            context.registerConfig(ModConfig.Type.COMMON, NanovisionConfig.SPEC, "nanovision-client.toml");
            context.registerConfig(ModConfig.Type.COMMON, NanoMinimapClientConfig.SPEC, "nano-minimap-client.toml");
            context.registerConfig(ModConfig.Type.COMMON, NanoGeoClientConfig.SPEC, "nanogeo-client.toml");
            context.registerConfig(ModConfig.Type.COMMON, NanosuitArmorIdentityConfig.SPEC, "nanosuit-armor-identity.toml");
            context.registerConfig(ModConfig.Type.SERVER, NanosuitServerConfig.SPEC, "nanosuit-server.toml");
            MinecraftForge.EVENT_BUS.register(new NanosuitPlayerHandler());
            // The client bootstrap (CrysisModClientBootstrap.init), part by part.
            modEventBus.addListener(NanosuitKeyMappings::register);
            modEventBus.addListener(NanoVisorKeyMappings::register);
            modEventBus.addListener(NanovisionKeybinds::register);
            NanovisionClientEvents.init(modEventBus);
            NanoGeoClientHooks.init(modEventBus);
            MinecraftForge.EVENT_BUS.register(new NanosuitArmRenderHandler());
            host = new Main();
            try {
                host.boot(Files.createTempDirectory("crysismod-test-run"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return host;
    }

    /** Runs input lines as the launcher would and returns everything answered. */
    public static List<String> run(String... lines) {
        Main main = get();
        List<String> out = new java.util.ArrayList<>();
        for (String line : lines) {
            out.addAll(main.run(line));
        }
        return out;
    }

    public static INanosuitEnergy energy(Player player) {
        return player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).orElseThrow();
    }

    /** Puts the full suit on and resets energy and mode. */
    public static void suitUp() {
        run("equip crysismod:nanogeo_nanosuit_helmet", "equip crysismod:nanogeo_nanosuit_chestplate",
                "equip crysismod:nanogeo_nanosuit_leggings", "equip crysismod:nanogeo_nanosuit_boots",
                "/nanosuit refill", "/nanosuit set_mode none");
    }
}
