// Stand-in for Forge's ModConfig: one TOML file under the run folder's config/, read and written through
// night-config; loading it fires ModConfigEvent.Loading on the owning mod's bus, a reload fires Reloading.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private static final List<ModConfig> ALL = new ArrayList<>();

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private final IEventBus modBus;
    private CommentedFileConfig configData;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName, IEventBus modBus) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
        this.modBus = modBus;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public static List<ModConfig> all() {
        synchronized (ALL) {
            return List.copyOf(ALL);
        }
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Every type lands under config/ here; Forge keeps SERVER configs in each world's serverconfig
     * folder.
     */
    public Path getFullPath() {
        return FMLPaths.CONFIGDIR.get().resolve(fileName);
    }

    /** Reads the file (creating it with the defaults), corrects it against the spec, saves it and fires Loading. */
    public void load() {
        try {
            Files.createDirectories(getFullPath().getParent());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        CommentedFileConfig data = CommentedFileConfig.builder(getFullPath(), TomlFormat.instance()).sync().preserveInsertionOrder().build();
        data.load();
        spec.setConfig(data);
        data.save();
        boolean reload = configData != null;
        configData = data;
        for (ForgeConfigSpec.ConfigValue<?> value : spec.getValues().values()) {
            value.clearCache();
        }
        if (modBus != null) {
            modBus.post(reload ? new ModConfigEvent.Reloading(this) : new ModConfigEvent.Loading(this));
        }
    }

    /** Re-reads the file after it changed on disk and fires Reloading. */
    public void reload() {
        load();
    }

    public void save() {
        if (configData != null) {
            configData.save();
        }
    }

    /**
     * Posts no Unloading event here, unlike Forge when it closes a config.
     */
    public void unload() {
        spec.setConfig(null);
        configData = null;
    }
}
