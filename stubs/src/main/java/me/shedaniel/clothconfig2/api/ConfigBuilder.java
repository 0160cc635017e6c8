// Stand-in for Cloth Config's ConfigBuilder: categories in the order asked for, built into a screen whose save
// runs every entry's save consumer.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class ConfigBuilder {
    private final List<ConfigCategory> categories = new ArrayList<>();
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();
    private Screen parent;
    private Component title = Component.m_237115_("text.cloth-config.config");
    private boolean transparentBackground;
    private Runnable savingRunnable;

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder setTransparentBackground(boolean transparentBackground) {
        this.transparentBackground = transparentBackground;
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return entryBuilder;
    }

    public ConfigCategory getOrCreateCategory(Component key) {
        for (ConfigCategory category : categories) {
            if (category.getCategoryKey().getString().equals(key.getString())) {
                return category;
            }
        }
        ConfigCategory category = new ConfigCategory(key);
        categories.add(category);
        return category;
    }

    public Screen build() {
        // Cloth Config throws when no category was created; this stub builds a screen with none.
        return new ClothConfigScreen(parent, title, categories, transparentBackground, savingRunnable);
    }
}
