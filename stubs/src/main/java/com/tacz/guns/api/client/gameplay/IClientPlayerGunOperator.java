// Stand-in for TACZ's IClientPlayerGunOperator: the client player's gun state. No gun is ever held or aimed here.
package com.tacz.guns.api.client.gameplay;

import net.minecraft.client.player.LocalPlayer;

public interface IClientPlayerGunOperator {
    static IClientPlayerGunOperator fromLocalPlayer(LocalPlayer player) {
        return partialTicks -> 0.0F;
    }

    /** How far the aim-down-sights animation has gone, 0 to 1. */
    float getClientAimingProgress(float partialTicks);
}
