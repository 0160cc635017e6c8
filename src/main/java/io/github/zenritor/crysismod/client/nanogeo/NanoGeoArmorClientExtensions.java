/*
 * Supplies the client item extension that returns the NanoGeo armor renderer as the humanoid armor
 * model. Each call to getHumanoidArmorModel reuses one lazily built renderer per extension
 * instance and re-prepares it with the current entity, stack, slot and vanilla model. It also
 * flags the renderer to suppress its own drawing when the base armor is being replaced by the
 * armor-mode composite. A static flag limits the config-gated info log to once per run.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import com.mojang.logging.LogUtils;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.slf4j.Logger;

public final class NanoGeoArmorClientExtensions {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static boolean logShown;

    private NanoGeoArmorClientExtensions() {
    }

    public static void initialize(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private NanoGeoArmorRenderer renderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(
                    LivingEntity livingEntity,
                    ItemStack itemStack,
                    EquipmentSlot equipmentSlot,
                    HumanoidModel<?> original
            ) {
                // The renderer is built on first use rather than in initialize, and every entity
                // this extension handles then shares that one instance, so prepForRender has to
                // run on every call.
                if (this.renderer == null) {
                    this.renderer = new NanoGeoArmorRenderer();
                }
                this.renderer.prepForRender(livingEntity, itemStack, equipmentSlot, original);
                this.renderer.setSuppressRender(
                        livingEntity instanceof Player player
                                && NanoGeoArmorModeBaseCompositeCompat.shouldReplaceBaseArmor(player)
                );
                if (NanoGeoClientConfig.nanoGeoLogModelLoad() && !logShown) {
                    logShown = true;
                    LOGGER.info("[CrysisMod][NanoGeo] Using NanoGeo experimental armor renderer for test items");
                }
                return this.renderer;
            }
        });
    }
}
