// Stand-in for Forge's CapabilityProvider: the capabilities attached to an object through AttachCapabilitiesEvent.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final Class<B> baseClass;
    private Map<ResourceLocation, ICapabilityProvider> providers = new LinkedHashMap<>();
    private final List<Runnable> invalidationListeners = new ArrayList<>();
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) {
        this.baseClass = baseClass;
    }

    @SuppressWarnings("unchecked")
    protected final void gatherCapabilities() {
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        providers = new LinkedHashMap<>(event.getCapabilities());
        invalidationListeners.addAll(event.getListeners());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!valid) {
            return LazyOptional.empty();
        }
        for (ICapabilityProvider provider : providers.values()) {
            LazyOptional<T> result = provider.getCapability(cap, side);
            if (result.isPresent()) {
                return result;
            }
        }
        return LazyOptional.empty();
    }

    public void invalidateCaps() {
        valid = false;
        invalidationListeners.forEach(Runnable::run);
    }

    /**
     * Unlike Forge, whose reviveCaps only sets the flag back and leaves invalidated LazyOptionals
     * invalid, this stub also pokes each provider and revives every LazyOptional field it finds by
     * reflection.
     */
    public void reviveCaps() {
        valid = true;
        for (ICapabilityProvider provider : providers.values()) {
            provider.getCapability(null, null);
        }
        reviveProviders();
    }

    private void reviveProviders() {
        for (ICapabilityProvider provider : providers.values()) {
            for (java.lang.reflect.Field field : provider.getClass().getDeclaredFields()) {
                if (field.getType() == LazyOptional.class) {
                    try {
                        field.setAccessible(true);
                        ((LazyOptional<?>) field.get(provider)).revive();
                    } catch (ReflectiveOperationException | RuntimeException ignored) {
                    }
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final CompoundTag serializeCaps() {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> entry : providers.entrySet()) {
            if (entry.getValue() instanceof INBTSerializable serializable) {
                tag.m_128365_(entry.getKey().toString(), (Tag) serializable.serializeNBT());
            }
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final void deserializeCaps(CompoundTag tag) {
        for (Map.Entry<ResourceLocation, ICapabilityProvider> entry : providers.entrySet()) {
            if (entry.getValue() instanceof INBTSerializable serializable && tag.m_128441_(entry.getKey().toString())) {
                serializable.deserializeNBT(tag.m_128423_(entry.getKey().toString()));
            }
        }
    }
}
