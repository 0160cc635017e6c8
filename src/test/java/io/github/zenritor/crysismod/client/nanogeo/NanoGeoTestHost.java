/*
 * Shared setup for the NanoGeo tests. start() boots TestHost's world once, bakes the shipped suit
 * model and loads the pulse centres; later tests call reloadModels to restore that model after
 * baking their own. It also builds a suited LocalPlayer, sets nanosuit mode and energy through the
 * energy capability, and writes client config values by path.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.authlib.GameProfile;

import io.github.zenritor.crysismod.TestHost;
import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.registry.ModItems;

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

/**
 * The shared launcher world of TestHost, plus the resource reload that bakes the shipped NanoGeo
 * model and reads the pulse centres.
 */
final class NanoGeoTestHost {
    static final ResourceLocation MODEL = new ResourceLocation("crysismod", "nanogeo/nanosuit_armor.json");
    /**
     * Read and written only inside the synchronized start(); it is set before the work, so repeat
     * calls return at once.
     */
    private static boolean started;
    /**
     * Hands each value straight back as a completed future, so a reload never waits on other
     * listeners.
     */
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
        TestHost.get();
        reloadModels(ResourceManager.CLASSPATH);
        NanoGeoArmorModePulseCenters.INSTANCE.reload(ResourceManager.CLASSPATH);
    }

    /** The resource reload the game runs for NanoGeoBakedModelCache, done in place. */
    static void reloadModels(ResourceManager manager) {
        // Puts the suit model on the list to bake before the reload runs.
        NanoGeoBakedModelCache.INSTANCE.setPreloadModels(List.of(MODEL));
        // join() blocks until baking finishes and rethrows any loader failure wrapped in
        // CompletionException.
        NanoGeoBakedModelCache.INSTANCE.m_5540_(NOW, manager, null, null, Runnable::run, Runnable::run).join();
    }

    /** A client player wearing the four NanoGeo pieces, with the given mode and energy. */
    static LocalPlayer suitedPlayer(NanosuitMode mode, float energy) {
        // Built against the running Minecraft instance, so start() must have run first.
        LocalPlayer player = new LocalPlayer((ClientLevel) Minecraft.m_91087_().f_91073_, new GameProfile(UUID.randomUUID(), "Tester"), new Input());
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.NANOGEO_NANOSUIT_HELMET.get()));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.NANOGEO_NANOSUIT_CHESTPLATE.get()));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModItems.NANOGEO_NANOSUIT_LEGGINGS.get()));
        player.m_8061_(EquipmentSlot.FEET, new ItemStack(ModItems.NANOGEO_NANOSUIT_BOOTS.get()));
        setSuit(player, mode, energy);
        return player;
    }

    static void setSuit(LocalPlayer player, NanosuitMode mode, float energy) {
        // If the player has no energy capability, nothing is set and no error is raised.
        player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).ifPresent(data -> {
            data.setEnergy(energy);
            data.setMode(mode);
        });
    }

    /** Sets one NanoGeo client config value by its dotted path, as editing the TOML would. */
    @SuppressWarnings("unchecked")
    static <T> void config(String path, T value) {
        // A path such as a.b becomes the list [a, b], the key form that the spec's value map uses.
        ForgeConfigSpec.ConfigValue<T> configValue = (ForgeConfigSpec.ConfigValue<T>) NanoGeoClientConfig.SPEC.getValues().get(Arrays.asList(path.split("\\.")));
        // An unknown path fails loudly instead of letting the test run on defaults.
        if (configValue == null) {
            throw new IllegalArgumentException("No NanoGeo config value " + path);
        }
        configValue.set(value);
    }
}
