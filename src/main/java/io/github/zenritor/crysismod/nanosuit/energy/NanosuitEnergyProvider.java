/*
 * Attaches one NanosuitEnergy instance to its host as a Forge capability and forwards saving and
 * loading of its tag to that same instance.
 */
package io.github.zenritor.crysismod.nanosuit.energy;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NanosuitEnergyProvider implements ICapabilitySerializable<CompoundTag> {

    private final NanosuitEnergy nanosuitEnergy = new NanosuitEnergy();
    private final LazyOptional<INanosuitEnergy> optional = LazyOptional.of(() -> nanosuitEnergy);

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Only the nanosuit energy capability is answered, and any other capability yields an
        // empty optional.
        return cap == NanosuitCapabilities.NANOSUIT_ENERGY ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return nanosuitEnergy.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        nanosuitEnergy.deserializeNBT(nbt);
    }

    /**
     * Invalidates the shared optional so that cached references to the energy data stop resolving.
     */
    public void invalidate() {
        optional.invalidate();
    }
}
