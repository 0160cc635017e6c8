/*
 * Registers one creative mode tab under the "crysismod" namespace through a deferred register. The
 * tab reads the four nanosuit armor items from ModItems through their registry objects. Those are
 * resolved only when the builder's suppliers and callbacks run, so the items must be registered by
 * then.
 */
package io.github.zenritor.crysismod.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "crysismod");

    /**
     * The builder chain takes a component made from the literal text "Nanosuit", a supplier that
     * builds a helmet ItemStack, and a callback that adds the four armor pieces from helmet to
     * boots, which fixes their order in the tab.
     */
    public static final RegistryObject<CreativeModeTab> NANOSUIT_TAB = CREATIVE_MODE_TABS.register("nanosuit_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237113_("Nanosuit"))
                    .m_257737_(() -> new ItemStack(ModItems.NANOGEO_NANOSUIT_HELMET.get()))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_(ModItems.NANOGEO_NANOSUIT_HELMET.get());
                        output.m_246326_(ModItems.NANOGEO_NANOSUIT_CHESTPLATE.get());
                        output.m_246326_(ModItems.NANOGEO_NANOSUIT_LEGGINGS.get());
                        output.m_246326_(ModItems.NANOGEO_NANOSUIT_BOOTS.get());
                    })
                    .m_257652_());

    private ModCreativeTabs() {
    }
}
