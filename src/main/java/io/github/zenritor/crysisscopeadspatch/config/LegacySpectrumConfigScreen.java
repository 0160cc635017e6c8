/*
 * Builds a Cloth Config screen that returns to the given parent screen. It has one category with
 * two entries. Each entry opens on the current value from LegacySpectrumConfig. When the user
 * saves, the entry hands its value to the matching setter, which applies the value at once and
 * rewrites the config file.
 */
package io.github.zenritor.crysisscopeadspatch.config;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class LegacySpectrumConfigScreen {
    private LegacySpectrumConfigScreen() {
    }

    public static Screen create(Screen parent) {
        ConfigBuilder builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(Component.m_237113_("Crysis Scope NanoVision Fix"));
        ConfigCategory category = builder.getOrCreateCategory(
            Component.m_237113_("Legacy first-person spectrum"));
        ConfigEntryBuilder entries = builder.entryBuilder();

        // The toggle's reset button restores DEFAULT_OPTIMIZED_TACZ_CAPTURE. Its save consumer
        // runs only when the screen is saved, not on each click.
        category.addEntry(entries.startBooleanToggle(
                Component.m_237113_("Optimized TACZ thermal capture"), LegacySpectrumConfig.optimizedTaczCapture())
            .setDefaultValue(LegacySpectrumConfig.DEFAULT_OPTIMIZED_TACZ_CAPTURE)
            .setTooltip(
                Component.m_237113_("Reduces TACZ held-weapon capture bandwidth."),
                Component.m_237113_("Scope/ocular passes and unsupported formats stay on legacy."),
                Component.m_237113_("Applies immediately; disable to return to legacy capture."))
            .setSaveConsumer(LegacySpectrumConfig::setOptimizedTaczCapture)
            .build());
        // The field's 0.0 to 1.0 limits are the same range that setHeldItemOpacity clamps to.
        // Out-of-range input is therefore stopped in the UI instead of being silently adjusted.
        category.addEntry(entries.startDoubleField(
                Component.m_237113_("Held-item thermal opacity"), LegacySpectrumConfig.heldItemOpacity())
            .setDefaultValue(LegacySpectrumConfig.DEFAULT_HELD_ITEM_OPACITY)
            .setMin(0.0D)
            .setMax(1.0D)
            .setTooltip(Component.m_237113_("Controls only first-person item and weapon spectrum."),
                Component.m_237113_("Mob spectrum and first-person arms keep their existing opacity."),
                Component.m_237113_("Applies immediately when saved."))
            .setSaveConsumer(LegacySpectrumConfig::setHeldItemOpacity)
            .build());
        // Each call builds a fresh screen, so the initial values are read again every time it
        // opens.
        return builder.build();
    }
}
