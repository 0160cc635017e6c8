// Stand-in for Forge's FMLJavaModLoadingContext: one mod event bus per mod id; the launcher sets which mod
// is loading while it constructs that mod and registers its subscribers.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.BusBuilder;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class FMLJavaModLoadingContext {
    private static final Map<String, FMLJavaModLoadingContext> CONTEXTS = new LinkedHashMap<>();

    private final String modId;
    private final IEventBus modEventBus = BusBuilder.builder().build();

    private FMLJavaModLoadingContext(String modId) {
        this.modId = modId;
    }

    public static synchronized FMLJavaModLoadingContext forMod(String modId) {
        return CONTEXTS.computeIfAbsent(modId, FMLJavaModLoadingContext::new);
    }

    public static synchronized Map<String, FMLJavaModLoadingContext> all() {
        return new LinkedHashMap<>(CONTEXTS);
    }

    public static FMLJavaModLoadingContext get() {
        return forMod(ModLoadingContext.get().getActiveNamespace());
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        new ModConfig(type, spec, modId, fileName, modEventBus);
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml");
    }
}
