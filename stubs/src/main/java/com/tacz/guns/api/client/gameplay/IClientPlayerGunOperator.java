// Stand-in for TACZ's IClientPlayerGunOperator: the client player's gun state; its aim comes from the stand-in mod.
package com.tacz.guns.api.client.gameplay;

import com.tacz.guns.GunMod;
import net.minecraft.client.player.LocalPlayer;

public interface IClientPlayerGunOperator {
    static IClientPlayerGunOperator fromLocalPlayer(LocalPlayer player) {
        // The player is ignored; TACZ casts the player itself to this interface.
        return GunMod::aimingProgress;
    }

    /** How far the aim-down-sights animation has gone, 0 to 1. */
    float getClientAimingProgress(float partialTicks);
}
