/*
 * Returns true only if all of the following hold: the config enables the minimap, the client
 * option flag tested second is off, the LocalPlayer and the second client field are both non-null,
 * and the player wears the full nanosuit set according to NanosuitArmorUtil. The checks run in
 * that order and stop at the first failure, so the armour check never runs with a null player.
 */
package io.github.zenritor.crysismod.client.minimap;

import io.github.zenritor.crysismod.client.minimap.config.NanoMinimapClientConfig;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class NanoMinimapVisibility {
    private NanoMinimapVisibility() {
    }

    public static boolean shouldRender(Minecraft minecraft) {
        if (!NanoMinimapClientConfig.minimapEnabled()) {
            return false;
        }
        if (minecraft.f_91066_.f_92062_) {
            return false;
        }
        LocalPlayer player = minecraft.f_91074_;
        return player != null && minecraft.f_91073_ != null && NanosuitArmorUtil.hasFullSet(player);
    }
}
