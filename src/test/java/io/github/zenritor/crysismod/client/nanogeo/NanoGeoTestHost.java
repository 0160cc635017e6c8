package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.authlib.GameProfile;

import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitArmorIdentityConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitServerConfig;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.handler.NanosuitPlayerHandler;
import io.github.zenritor.crysismod.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Does the host's part once per test JVM, as the game does at start-up: config files loaded, the
 * item registry filled, the nanosuit capability attached to players, a client level, and the
 * resource reload that bakes the shipped NanoGeo model.
 */
final class NanoGeoTestHost {
    static final ResourceLocation MODEL = new ResourceLocation("crysismod", "nanogeo/nanosuit_armor.json");
    private static boolean started;
    static final PreparableReloadListener.PreparationBarrier NOW = new PreparableReloadListener.PreparationBarrier() {
        @Override
        public <T> CompletableFuture<T> m_6769_(T value) {
            return CompletableFuture.completedFuture(value);
        }
    };

    private NanoGeoTestHost() {
    }

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        Path gameDir = Files.createTempDirectory("crysismod-nanogeo-test");
        FMLPaths.setGameDir(gameDir);
        new ModConfig(ModConfig.Type.COMMON, NanoGeoClientConfig.SPEC, "crysismod", "nanogeo-client.toml", null).load();
        new ModConfig(ModConfig.Type.COMMON, NanosuitArmorIdentityConfig.SPEC, "crysismod", "nanosuit-armor-identity.toml", null).load();
        new ModConfig(ModConfig.Type.COMMON, NanosuitClientConfig.SPEC, "crysismod", "nanosuit-client.toml", null).load();
        new ModConfig(ModConfig.Type.SERVER, NanosuitServerConfig.SPEC, "crysismod", "nanosuit-server.toml", null).load();

        IEventBus modBus = BusBuilder.builder().build();
        ModItems.ITEMS.register(modBus);
        modBus.post(new RegisterEvent((ForgeRegistry<?>) ForgeRegistries.ITEMS));
        MinecraftForge.EVENT_BUS.register(new NanosuitPlayerHandler());

        Minecraft.m_91087_().f_91073_ = new ClientLevel();
        reloadModels(ResourceManager.CLASSPATH);
        NanoGeoArmorModePulseCenters.INSTANCE.reload(ResourceManager.CLASSPATH);
    }

    /** The resource reload the game runs for NanoGeoBakedModelCache, done in place. */
    static void reloadModels(ResourceManager manager) {
        NanoGeoBakedModelCache.INSTANCE.setPreloadModels(List.of(MODEL));
        NanoGeoBakedModelCache.INSTANCE.m_5540_(NOW, manager, null, null, Runnable::run, Runnable::run).join();
    }

    /** A client player wearing the four NanoGeo pieces, with the given mode and energy. */
    static LocalPlayer suitedPlayer(NanosuitMode mode, float energy) {
        LocalPlayer player = new LocalPlayer((ClientLevel) Minecraft.m_91087_().f_91073_, new GameProfile(UUID.randomUUID(), "Tester"), new Input());
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.NANOGEO_NANOSUIT_HELMET.get()));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.NANOGEO_NANOSUIT_CHESTPLATE.get()));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModItems.NANOGEO_NANOSUIT_LEGGINGS.get()));
        player.m_8061_(EquipmentSlot.FEET, new ItemStack(ModItems.NANOGEO_NANOSUIT_BOOTS.get()));
        setSuit(player, mode, energy);
        return player;
    }

    static void setSuit(LocalPlayer player, NanosuitMode mode, float energy) {
        player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).ifPresent(data -> {
            data.setEnergy(energy);
            data.setMode(mode);
        });
    }

    /** Sets one NanoGeo client config value by its dotted path, as editing the TOML would. */
    @SuppressWarnings("unchecked")
    static <T> void config(String path, T value) {
        ForgeConfigSpec.ConfigValue<T> configValue = (ForgeConfigSpec.ConfigValue<T>) NanoGeoClientConfig.SPEC.getValues().get(Arrays.asList(path.split("\\.")));
        if (configValue == null) {
            throw new IllegalArgumentException("No NanoGeo config value " + path);
        }
        configValue.set(value);
    }
}
