// Stand-in for Forge's ModList: the mods the launcher loaded.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /**
     * Holds just these ids until add is called, while Forge's list holds every loaded mod.
     */
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "forge"));

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    public void add(String modId) {
        loaded.add(modId);
    }
}
