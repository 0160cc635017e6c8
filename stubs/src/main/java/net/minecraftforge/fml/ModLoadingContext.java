// Stand-in for Forge's ModLoadingContext: the mod being loaded, its configs and extension points.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeNamespace = "minecraft";
    private final Map<String, Map<Class<?>, Supplier<?>>> extensionPoints = new HashMap<>();

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public String getActiveNamespace() {
        return activeNamespace;
    }

    public void setActiveNamespace(String namespace) {
        activeNamespace = namespace;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        FMLJavaModLoadingContext.forMod(activeNamespace).registerConfig(type, spec, fileName);
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        FMLJavaModLoadingContext.forMod(activeNamespace).registerConfig(type, spec);
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.computeIfAbsent(activeNamespace, k -> new HashMap<>()).put(point, extension);
    }

    @SuppressWarnings("unchecked")
    public <T> T getExtensionPoint(String modId, Class<T> point) {
        Supplier<?> supplier = extensionPoints.getOrDefault(modId, Map.of()).get(point);
        return supplier == null ? null : (T) supplier.get();
    }
}
