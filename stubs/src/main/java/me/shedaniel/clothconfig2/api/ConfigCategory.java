// Stand-in for Cloth Config's ConfigCategory: a titled list of entries.
package me.shedaniel.clothconfig2.api;

import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class ConfigCategory {
    private final Component title;
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

    public ConfigCategory(Component title) {
        this.title = title;
    }

    public Component getCategoryKey() {
        return title;
    }

    public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
        entries.add(entry);
        return this;
    }

    public List<AbstractConfigListEntry<?>> getEntries() {
        return List.copyOf(entries);
    }
}
