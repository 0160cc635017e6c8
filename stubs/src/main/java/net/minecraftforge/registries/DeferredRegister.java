// Stand-in for Forge's DeferredRegister: entries are created, in order, when the registry event fires on the
// mod bus it was registered to.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class DeferredRegister<T> {
    private final ForgeRegistry<T> registry;
    private final String modId;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registeredToBus;

    private DeferredRegister(ForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modId) {
        return new DeferredRegister<>((ForgeRegistry<T>) registry, modId);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modId) {
        return new DeferredRegister<>(ForgeRegistries.byKey(key), modId);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registeredToBus && entries.keySet().stream().anyMatch(RegistryObject::isPresent)) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modId, name));
        entries.put((RegistryObject<T>) object, supplier);
        return object;
    }

    public void register(IEventBus bus) {
        if (registeredToBus) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        registeredToBus = true;
        bus.addListener(this::addEntries);
    }

    private void addEntries(RegisterEvent event) {
        if (event.getForgeRegistry() != registry) {
            return;
        }
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> entry : entries.entrySet()) {
            T value = entry.getValue().get();
            registry.register(entry.getKey().getId(), value);
            if (value instanceof net.minecraft.world.item.Item item) {
                item.setRegistryName(entry.getKey().getId());
            }
            entry.getKey().bind(value);
        }
    }

    /**
     * This returns a copy, so entries registered afterwards are missing from it, whereas Forge
     * returns a live unmodifiable view.
     */
    public Collection<RegistryObject<T>> getEntries() {
        return List.copyOf(new ArrayList<>(entries.keySet()));
    }
}
