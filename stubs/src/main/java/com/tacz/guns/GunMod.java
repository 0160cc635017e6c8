// Stand-in for TACZ's mod: what loading TACZ gives the game here. Its two items (a gun and its ammo), its HUD
// layer, and the local player's aim, which rises while key.use is held with the gun in the main hand.
package com.tacz.guns;

import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.gui.overlay.GunHudOverlay;
import com.tacz.guns.client.renderer.item.GunItemRendererWrapper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.function.Consumer;

public final class GunMod {
    public static final ResourceLocation GUN_ID = new ResourceLocation("tacz", "gun");
    public static final ResourceLocation GUN_DISPLAY_ID = new ResourceLocation("tacz", "gun_display");
    public static final ResourceLocation HUD_TEXTURE = new ResourceLocation("tacz", "gun/hud/gun");
    /** The stand-in's magazine: a new gun holds this many rounds. */
    public static final int MAGAZINE = 30;
    private static float aim;
    private static float oldAim;

    public GunMod(FMLJavaModLoadingContext context) {
        DeferredRegister<Item> items = DeferredRegister.create(ForgeRegistries.ITEMS, "tacz");
        items.register("gun", Gun::new);
        items.register("ammo", Ammo::new);
        items.register(context.getModEventBus());
        GameRenderer.MOD_OVERLAYS.put(new NamedGuiOverlay(new ResourceLocation("tacz", "gun_hud")), GunHudOverlay::render);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ClientTickEvent.class, GunMod::tickAim);
    }

    /** Each client tick the aim moves a quarter of the way between 0 and 1: up while aiming, down after. */
    private static void tickAim(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || minecraft.f_91074_ == null) {
            return;
        }
        boolean aiming = minecraft.f_91066_.f_92095_.m_90857_() && IGun.getIGunOrNull(minecraft.f_91074_.m_21205_()) != null;
        oldAim = aim;
        aim = Mth.m_14036_(aim + (aiming ? 0.25F : -0.25F), 0.0F, 1.0F);
    }

    public static float aimingProgress(float partialTicks) {
        return Mth.m_14179_(partialTicks, oldAim, aim);
    }

    /** The gun: its rounds are held in the stack's tag; one that holds no count yet is new, with a full magazine. */
    public static final class Gun extends Item implements IGun {
        public Gun() {
            super(new Item.Properties().m_41487_(1));
        }

        @Override
        public void initializeClient(Consumer<IClientItemExtensions> consumer) {
            BlockEntityWithoutLevelRenderer renderer = new GunItemRendererWrapper();
            consumer.accept(new IClientItemExtensions() {
                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    return renderer;
                }
            });
        }

        @Override
        public ResourceLocation getGunId(ItemStack gun) {
            return GUN_ID;
        }

        @Override
        public ResourceLocation getGunDisplayId(ItemStack gun) {
            return GUN_DISPLAY_ID;
        }

        @Override
        public int getCurrentAmmoCount(ItemStack gun) {
            CompoundTag tag = gun.m_41783_();
            return tag != null && tag.m_128441_("GunCurrentAmmoCount") ? tag.m_128451_("GunCurrentAmmoCount") : MAGAZINE;
        }

        @Override
        public boolean useDummyAmmo(ItemStack gun) {
            return gun.m_41783_() != null && gun.m_41783_().m_128441_("DummyAmmo");
        }

        @Override
        public int getDummyAmmoAmount(ItemStack gun) {
            return useDummyAmmo(gun) ? gun.m_41783_().m_128451_("DummyAmmo") : 0;
        }
    }

    /** The ammo, which fits the stand-in's one gun. */
    public static final class Ammo extends Item implements IAmmo {
        public Ammo() {
            super(new Item.Properties());
        }

        @Override
        public boolean isAmmoOfGun(ItemStack gun, ItemStack ammo) {
            return IGun.getIGunOrNull(gun) != null;
        }
    }
}
