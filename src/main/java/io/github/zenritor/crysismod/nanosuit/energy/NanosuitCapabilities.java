/*
 * Holds the Forge capability handle for nanosuit energy and its resource id, and registers the
 * INanosuitEnergy type during the capability registration event.
 */
package io.github.zenritor.crysismod.nanosuit.energy;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;

public final class NanosuitCapabilities {

    /**
     * Forge fills in this handle once the type is registered through register, and the token's
     * generic type ties it to INanosuitEnergy.
     */
    public static final Capability<INanosuitEnergy> NANOSUIT_ENERGY =
        CapabilityManager.get(new CapabilityToken<>() {});

    public static final ResourceLocation ID =
        new ResourceLocation("crysismod", "nanosuit_energy");

    private NanosuitCapabilities() {
    }

    public static void register(RegisterCapabilitiesEvent event) {
        event.register(INanosuitEnergy.class);
    }
}
