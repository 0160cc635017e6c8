/*
 * Refreshes HUD overlay settings whenever a config loads or reloads on the client mod bus. Both
 * events go through one method, which ignores any config whose spec is not
 * NanosuitClientConfig.SPEC, so other configs don't trigger a refresh.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "crysismod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NanosuitClientConfigSync {
    private NanosuitClientConfigSync() {
    }

    @SubscribeEvent
    public static void onConfigLoading(ModConfigEvent.Loading event) {
        syncHudSettings(event);
    }

    @SubscribeEvent
    public static void onConfigReloading(ModConfigEvent.Reloading event) {
        syncHudSettings(event);
    }

    private static void syncHudSettings(ModConfigEvent event) {
        // This compares spec instances by identity, not by content.
        if (event.getConfig().getSpec() != NanosuitClientConfig.SPEC) {
            return;
        }

        NanosuitHudOverlay.loadFromConfig();
    }
}
