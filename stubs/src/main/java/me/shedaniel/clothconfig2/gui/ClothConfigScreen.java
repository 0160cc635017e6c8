// Stand-in for Cloth Config's config screen: shows the categories' entries; "Save" (or "Save & Quit") runs each
// entry's save consumer, then the saving runnable.
package me.shedaniel.clothconfig2.gui;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class ClothConfigScreen extends Screen {
    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final boolean transparentBackground;
    private final Runnable savingRunnable;

    public ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, boolean transparentBackground,
                             Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = List.copyOf(categories);
        this.transparentBackground = transparentBackground;
        this.savingRunnable = savingRunnable;
    }

    public List<ConfigCategory> getCategories() {
        return categories;
    }

    public List<AbstractConfigListEntry<?>> allEntries() {
        List<AbstractConfigListEntry<?>> entries = new ArrayList<>();
        for (ConfigCategory category : categories) {
            entries.addAll(category.getEntries());
        }
        return entries;
    }

    public boolean isTransparentBackground() {
        return transparentBackground;
    }

    public void saveAll() {
        for (AbstractConfigListEntry<?> entry : allEntries()) {
            entry.save();
        }
        if (savingRunnable != null) {
            savingRunnable.run();
        }
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), button -> m_7379_()).m_252987_(f_96543_ / 2 - 154, f_96544_ - 26, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Save & Quit"), button -> {
            saveAll();
            m_7379_();
        }).m_252987_(f_96543_ / 2 + 4, f_96544_ - 26, 150, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!transparentBackground) {
            m_280273_(guiGraphics);
        }
        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        int y = 24;
        for (ConfigCategory category : categories) {
            guiGraphics.m_280056_(f_96547_, "[" + category.getCategoryKey().getString() + "]", 8, y, 0xFFFFFF, false);
            y += 10;
        }
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Cloth Config asks for confirmation before leaving with unsaved edits; this stub always
        // returns straight to the parent screen and drops them.
        if (f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }
}
