/*
 * Draws a custom weapon panel for guns from the TaCZ mod when the local player wears a full
 * nanosuit set, and can hide TaCZ's own overlays while it does so. TaCZ is reached only through
 * reflection: TaczReflectionBridge looks up its classes and members once, and its helpers turn
 * missing members or failed calls into null, zero, false or an EMPTY state instead of exceptions.
 * On the post event of the hotbar overlay, renderHotbarOverlay reads a WeaponHudState from the
 * bridge. It then draws an icon, a divider and two zero-padded ammo counters inside one
 * transformed group placed relative to NanosuitHudOverlay's right HUD group. The bridge keeps a
 * HUD texture cache, a singleton cache and a 50 ms inventory ammo cache, and a client resource
 * reload empties all three.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * Holds only static handlers and state; the Forge bus delivers the overlay render events handled
 * here, while the nested class covers the mod bus.
 */
@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanosuitTaczHudOverlay {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Set once by ensureInitialized; until then taczPresent reads false, so every handler calls
     * ensureInitialized before testing it.
     */
    private static boolean configInitialized;
    private static boolean taczPresent;

    /**
     * The single bridge instance; the static invoke helper reaches it directly to look up
     * singletons, so only one bridge may exist.
     */
    private static final TaczReflectionBridge BRIDGE = new TaczReflectionBridge();

    private NanosuitTaczHudOverlay() {
    }

    /**
     * RegisterClientReloadListenersEvent is posted on the mod bus, so it needs this separate
     * subscriber rather than the Forge-bus one above.
     */
    @Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ClientModEvents {
        private ClientModEvents() {
        }

        @SubscribeEvent
        public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
            // After every resource reload the texture and singleton caches are dropped, so HUD
            // paths resolve again against the new packs; the reflected members from init are kept.
            event.registerReloadListener((ResourceManagerReloadListener) resourceManager -> BRIDGE.clearCaches());
        }
    }

    /**
     * Cancels TaCZ overlays only when the override and hide settings are both on; this check does
     * not test whether a TaCZ gun is held, so with a full set the original overlays stay hidden
     * even when the replacement panel draws nothing.
     */
    @SubscribeEvent
    public static void onPreOverlay(RenderGuiOverlayEvent.Pre event) {
        ensureInitialized();
        // ensureInitialized must run first because taczPresent stays false until it has.
        if (!taczPresent || !NanosuitClientConfig.taczHudOverrideEnabled() || !NanosuitClientConfig.taczHideOriginalHud()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // The same player, f_92062_ and full-set checks as in renderHotbarOverlay, so hiding and
        // drawing follow the same gating.
        if (player == null || minecraft.f_91066_.f_92062_ || !NanosuitArmorUtil.hasFullSet(player)) {
            return;
        }

        // Matches every overlay whose id namespace is "tacz"; non-cancelable events are left alone
        // because setCanceled would throw on them.
        if (event.getOverlay().id().m_135827_().equals("tacz") && event.isCancelable()) {
            event.setCanceled(true);
        }
    }

    /**
     * Draws here only while NanosuitHudMasterCompositor.shouldLegacyRenderTaczHud is true;
     * otherwise drawing is expected to come through renderFromMaster.
     */
    @SubscribeEvent
    public static void onRenderHud(RenderGuiOverlayEvent.Post event) {
        if (!NanosuitHudMasterCompositor.shouldLegacyRenderTaczHud()) {
            return;
        }
        renderHotbarOverlay(event);
    }

    /**
     * Entry point for another caller to drive the same drawing without the compositor check; it
     * still needs a hotbar Post event to pass the filter below.
     */
    public static void renderFromMaster(RenderGuiOverlayEvent.Post event) {
        renderHotbarOverlay(event);
    }

    private static void renderHotbarOverlay(RenderGuiOverlayEvent.Post event) {
        // Post fires once for each overlay, so filtering on the hotbar id makes the panel draw
        // only once per frame.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }

        ensureInitialized();
        if (!taczPresent || !NanosuitClientConfig.taczHudOverrideEnabled()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91066_.f_92062_ || !NanosuitArmorUtil.hasFullSet(player)) {
            return;
        }

        // readWeaponState never throws; any failure returns EMPTY, whose false flag ends drawing
        // here.
        WeaponHudState state = BRIDGE.readWeaponState(player);
        if (!state.isHoldingTaczGun) {
            return;
        }

        GuiGraphics gui = event.getGuiGraphics();
        int screenW = event.getWindow().m_85445_();
        int screenH = event.getWindow().m_85446_();
        int centerX = screenW / 2;
        int centerY = screenH / 2;

        // Prepared before the right-group center and inertia transform are read below, so those
        // values belong to the current frame.
        NanosuitHudMasterCompositor.prepareSharedHudFrame(event);
        // The config offsets are added to the right HUD group's center, so a zero offset puts the
        // group origin at that center.
        float baseX = NanosuitHudOverlay.getRightHudGroupCenterX(screenW) + NanosuitClientConfig.taczHudGroupOffsetX();
        float baseY = NanosuitHudOverlay.getRightHudGroupCenterY(screenH) + NanosuitClientConfig.taczHudGroupOffsetY();

        // Everything pushed after this point is undone by the single matching call at the end, so
        // the element draws below see translation, rotation, scale and skew in that order and each
        // element offset is measured in the transformed group space.
        gui.m_280168_().m_85836_();
        NanosuitHudOverlay.applySharedRightHudInertiaTransform(gui, centerX, centerY);
        gui.m_280168_().m_252880_(baseX, baseY, 0.0F);
        gui.m_280168_().m_252781_(Axis.f_252403_.m_252977_(NanosuitClientConfig.taczHudGroupRotation()));
        gui.m_280168_().m_85841_(NanosuitClientConfig.taczHudGroupScaleX(), NanosuitClientConfig.taczHudGroupScaleY(), 1.0F);
        // Applied last, so the skew acts on coordinates before the scale and rotation above.
        applyVerticalSkew(gui, NanosuitClientConfig.taczHudGroupVerticalSkewDown());

        // Icon, divider and counters all share one group origin; their own offsets come from
        // config, apart from the fixed separator.
        drawWeaponIcon(gui, state);
        drawSeparator(gui);
        drawAmmoInGun(gui, minecraft.f_91062_, state);
        drawAmmoInInventory(gui, minecraft.f_91062_, state);

        gui.m_280168_().m_85849_();
    }

    /**
     * Draws in a local space shifted by the icon offset and scaled evenly by the icon scale,
     * restored before returning so the counters are unaffected.
     */
    private static void drawWeaponIcon(GuiGraphics gui, WeaponHudState state) {
        float x = NanosuitClientConfig.taczHudIconOffsetX();
        float y = NanosuitClientConfig.taczHudIconOffsetY();
        float scale = NanosuitClientConfig.taczHudIconScale();

        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(x, y, 0.0F);
        gui.m_280168_().m_85841_(scale, scale, 1.0F);

        int iconX = 0;
        int iconY = 0;
        // The HUD texture is stretched to exactly this 39 by 13 box; the separator at x 43 sits
        // just right of it at unit scale.
        int iconW = 39;
        int iconH = 13;

        // Three cases in order: the resolved HUD texture, then the held stack passed to m_280480_
        // at (30, 4), then a plain bar when the stack is empty.
        if (state.hudTexture != null) {
            drawHudTexture(gui, state.hudTexture, iconX, iconY, iconW, iconH);
        } else if (!state.weaponStack.m_41619_()) {
            gui.m_280480_(state.weaponStack, 30, 4);
        } else {
            // With iconW 39 this fills from (8, 11) to (31, 13), a 23 by 2 bar in the divider
            // color.
            gui.m_280509_(8, 11, iconW - 8, 13, NanosuitClientConfig.taczHudDividerColor());
        }

        gui.m_280168_().m_85849_();
    }

    private static void drawSeparator(GuiGraphics gui) {
        // A one-unit-wide line from y 0 to 16 at x 43, drawn in group space without its own offset
        // or scale.
        int x = 43;
        int yTop = 0;
        int yBottom = 16;
        gui.m_280509_(x, yTop, x + 1, yBottom, NanosuitClientConfig.taczHudDividerColor());
    }

    private static void drawHudTexture(GuiGraphics gui, ResourceLocation texture, int x, int y, int areaW, int areaH) {
        // The shader color is global render state, so it tints this draw and must be reset to
        // opaque white right after or later draws would inherit the tint.
        applyShaderColor(NanosuitClientConfig.taczHudIconColor());
        gui.m_280163_(texture, x, y, 0.0F, 0.0F, areaW, areaH, areaW, areaH);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void drawAmmoInGun(GuiGraphics gui, Font font, WeaponHudState state) {
        float x = NanosuitClientConfig.taczHudAmmoGunOffsetX();
        float y = NanosuitClientConfig.taczHudAmmoGunOffsetY();
        float scale = NanosuitClientConfig.taczHudAmmoGunScale();
        // Three digits for the loaded count, so 7 shows as 007 and 120 as 120.
        String value = formatAmmo(state.ammoInGun, 3);
        drawCounter(gui, font, x, y, scale, value, NanosuitClientConfig.taczHudAmmoGunColor());
    }

    private static void drawAmmoInInventory(GuiGraphics gui, Font font, WeaponHudState state) {
        float x = NanosuitClientConfig.taczHudAmmoInvOffsetX();
        float y = NanosuitClientConfig.taczHudAmmoInvOffsetY();
        float scale = NanosuitClientConfig.taczHudAmmoInvScale();
        // Four digits for the reserve count; the 9999 cap used by resolveInventoryAmmoCount fits
        // without growing the field.
        String value = formatAmmo(state.ammoInInventory, 4);
        drawCounter(gui, font, x, y, scale, value, NanosuitClientConfig.taczHudAmmoInvColor());
    }

    /**
     * Clamps negatives to zero and left-pads with zeros up to minDigits; longer values are never
     * cut, so 12345 with minDigits 4 stays 12345 and -5 with minDigits 3 becomes 000.
     */
    private static String formatAmmo(int value, int minDigits) {
        int safe = Math.max(0, value);
        String raw = Integer.toString(safe);
        if (raw.length() >= minDigits) {
            return raw;
        }
        StringBuilder sb = new StringBuilder(minDigits);
        for (int i = raw.length(); i < minDigits; i++) {
            sb.append('0');
        }
        sb.append(raw);
        return sb.toString();
    }

    /**
     * Each counter gets its own translate and uniform scale inside the group, drawn at local (0,
     * 0) and restored afterwards.
     */
    private static void drawCounter(GuiGraphics gui, Font font, float x, float y, float scale, String value, int color) {
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(x, y, 0.0F);
        gui.m_280168_().m_85841_(scale, scale, 1.0F);
        gui.m_280056_(font, value, 0, 0, color, false);
        gui.m_280168_().m_85849_();
    }

    /**
     * Unpacks a packed ARGB int into 0..1 floats; for example 0x80FF0000 gives a of 128/255, about
     * 0.502, r 1.0, g 0 and b 0.
     */
    private static void applyShaderColor(int argb) {
        float a = ((argb >>> 24) & 0xFF) / 255.0F;
        float r = ((argb >>> 16) & 0xFF) / 255.0F;
        float g = ((argb >>> 8) & 0xFF) / 255.0F;
        float b = (argb & 0xFF) / 255.0F;
        RenderSystem.setShaderColor(r, g, b, a);
    }

    /**
     * ConcurrentHashMap rejects null keys, so callers test the returned key for null before using
     * it with the texture cache.
     */
    private static String cacheKey(ResourceLocation id) {
        return id == null ? null : id.toString();
    }

    /**
     * Skews by values of magnitude below 0.0001 count as zero and add no matrix at all.
     */
    private static void applyVerticalSkew(GuiGraphics gui, float skewDown) {
        if (Math.abs(skewDown) < 0.0001F) {
            return;
        }
        // In JOML m01 is column 0, row 1, so every point moves skewDown units along y for each
        // unit of x; with 0.1, a point at x 40 drops by 4.
        Matrix4f shear = new Matrix4f().identity().m01(skewDown);
        gui.m_280168_().m_252931_(shear);
    }

    /**
     * Runs the mod check and bridge setup only once per session; later calls return at the flag
     * test.
     */
    private static void ensureInitialized() {
        if (configInitialized) {
            return;
        }
        // If the mod is absent, the bridge is never initialized and no reflection runs.
        taczPresent = ModList.get().isLoaded("tacz");
        if (taczPresent) {
            BRIDGE.init();
        }
        configInitialized = true;
    }

    /**
     * A snapshot of what one frame draws, built fresh by readWeaponState on every call.
     */
    private record WeaponHudState(
            boolean isHoldingTaczGun,
            int ammoInGun,
            int ammoInInventory,
            ItemStack weaponStack,
            ResourceLocation hudTexture
    ) {
        /**
         * isHoldingTaczGun false makes renderHotbarOverlay stop before drawing; ItemStack.f_41583_
         * stands in for the stack so the field is never null.
         */
        private static final WeaponHudState EMPTY = new WeaponHudState(false, 0, 0, ItemStack.f_41583_, null);
    }

    /**
     * Resolves TaCZ members by name and wraps every call so missing members or thrown exceptions
     * become null, 0 or false; it holds per-session lookup results and small caches.
     */
    private static final class TaczReflectionBridge {

        /**
         * Class handles needed for isInstance tests and member lookups; each stays null if its
         * class was not found.
         */
        private Class<?> iGunClass;
        private Class<?> iAmmoClass;
        private Class<?> iAmmoBoxClass;
        private Class<?> clientAssetsManagerClass;
        private Class<?> clientIndexManagerClass;

        /**
         * Each reflected method may be null when missing; invoke returns null for a null method,
         * so callers need not check all of them.
         */
        private Method getIGunOrNull;
        private Method getGunId;
        private Method getGunDisplayId;
        private Method getCurrentAmmoCount;
        private Method useDummyAmmo;
        private Method getDummyAmmoAmount;
        private Method isAmmoOfGun;
        private Method isAmmoBoxOfGun;
        private Method getAmmoBoxCount;
        private Method isAmmoBoxCreative;
        private Method isAmmoBoxAllTypeCreative;
        private Method getClientGunDisplay;
        private Method getHudTextureLocation;
        /**
         * Receiver for getClientGunDisplay, read from a static INSTANCE or instance field of the
         * assets manager class.
         */
        private Object clientAssetsInstance;
        private Method getClientGunDisplayInstance;
        private Method getGunDisplayInstanceHudTexture;
        /**
         * Used together to let TaCZ compute reserve ammo and then read its static cached count; if
         * either is null the manual scan is used.
         */
        private Method gunHudHandleInventoryAmmo;
        private Field gunHudCacheInventoryAmmoCount;

        /**
         * Maps a gun id or display id string to its resolved HUD texture; cleared on resource
         * reload.
         */
        private final Map<String, ResourceLocation> hudTextureCache = new ConcurrentHashMap<>();
        private final Map<Class<?>, Object> singletonInstanceCache = new ConcurrentHashMap<>();
        /**
         * Reserve ammo is recounted at most once every 50 ms for the same gun id; the three fields
         * below hold the last result.
         */
        private static final long AMMO_REFRESH_INTERVAL_MS = 50L;
        private long ammoCacheTimestampMs = 0L;
        private String ammoCacheGunKey = null;
        private int ammoCacheValue = 0;

        /**
         * Each warning flag makes its message log only once per session.
         */
        private boolean warnedMissingCoreApi;
        private boolean warnedTaczAmmoBridgeUnavailable;
        private boolean warnedReadStateError;
        /**
         * Set even when lookups fail, so init never retries; clearCaches does not reset it.
         */
        private boolean initialized;

        /**
         * Looks up everything in one try block, so the first missing class stops the sequence and
         * leaves only later members null; findMethod and findField return null rather than throw,
         * so only Class.forName can end it early.
         */
        private void init() {
            if (initialized) {
                return;
            }
            try {
                // IGun comes first, so a missing display or overlay class later still leaves the
                // core gun API usable.
                iGunClass = Class.forName("com.tacz.guns.api.item.IGun");
                iAmmoClass = Class.forName("com.tacz.guns.api.item.IAmmo");
                iAmmoBoxClass = Class.forName("com.tacz.guns.api.item.IAmmoBox");
                clientAssetsManagerClass = Class.forName("com.tacz.guns.client.resource.ClientAssetsManager");
                clientIndexManagerClass = Class.forName("com.tacz.guns.client.resource.ClientIndexManager");

                getIGunOrNull = findMethod(iGunClass, "getIGunOrNull", ItemStack.class);
                getGunId = findMethod(iGunClass, "getGunId", ItemStack.class);
                getGunDisplayId = findMethod(iGunClass, "getGunDisplayId", ItemStack.class);
                getCurrentAmmoCount = findMethod(iGunClass, "getCurrentAmmoCount", ItemStack.class);
                useDummyAmmo = findMethod(iGunClass, "useDummyAmmo", ItemStack.class);
                getDummyAmmoAmount = findMethod(iGunClass, "getDummyAmmoAmount", ItemStack.class);

                isAmmoOfGun = findMethod(iAmmoClass, "isAmmoOfGun", ItemStack.class, ItemStack.class);
                isAmmoBoxOfGun = findMethod(iAmmoBoxClass, "isAmmoBoxOfGun", ItemStack.class, ItemStack.class);
                getAmmoBoxCount = findMethod(iAmmoBoxClass, "getAmmoCount", ItemStack.class);
                isAmmoBoxCreative = findMethod(iAmmoBoxClass, "isCreative", ItemStack.class);
                isAmmoBoxAllTypeCreative = findMethod(iAmmoBoxClass, "isAllTypeCreative", ItemStack.class);

                getClientGunDisplay = findMethod(clientAssetsManagerClass, "getGunDisplay", ResourceLocation.class);
                // Read right after its class resolves; it may stay null, in which case the
                // assets-manager step of resolveHudTexture is skipped.
                clientAssetsInstance = findSingletonInstance(clientAssetsManagerClass);
                Class<?> gunDisplayClass = Class.forName("com.tacz.guns.client.resource.pojo.display.gun.GunDisplay");
                getHudTextureLocation = findMethod(gunDisplayClass, "getHudTextureLocation");
                getClientGunDisplayInstance = findMethod(clientIndexManagerClass, "getGunDisplay", ItemStack.class);
                Class<?> gunDisplayInstanceClass = Class.forName("com.tacz.guns.client.resource.GunDisplayInstance");
                getGunDisplayInstanceHudTexture = findMethod(gunDisplayInstanceClass, "getHUDTexture");

                Class<?> gunHudOverlayClass = Class.forName("com.tacz.guns.client.gui.overlay.GunHudOverlay");
                gunHudHandleInventoryAmmo = findMethod(gunHudOverlayClass, "handleInventoryAmmo", ItemStack.class, Inventory.class);
                gunHudCacheInventoryAmmoCount = findField(gunHudOverlayClass, "cacheInventoryAmmoCount");
            } catch (Throwable ignored) {
                // Some TaCZ classes or members may be missing; keep whatever was resolved.
            }

            // getIGunOrNull is the one member readWeaponState requires; without it every frame
            // returns EMPTY.
            if (getIGunOrNull == null && !warnedMissingCoreApi) {
                warnedMissingCoreApi = true;
                LOGGER.warn("[{}] TaCZ detected but core API bridge is unavailable. HUD integration will stay disabled.", "crysismod");
            }

            initialized = true;
        }

        /**
         * Returns EMPTY when setup failed, the stack from m_21205_ is empty, the item is not a
         * TaCZ gun, or anything throws.
         */
        private WeaponHudState readWeaponState(LocalPlayer player) {
            try {
                if (!initialized) {
                    init();
                }
                if (getIGunOrNull == null) {
                    return WeaponHudState.EMPTY;
                }

                ItemStack gunStack = player.m_21205_();
                if (gunStack.m_41619_()) {
                    return WeaponHudState.EMPTY;
                }

                // A null receiver works here because invoke passes null for static methods and
                // looks up a singleton for instance ones.
                Object iGun = invoke(getIGunOrNull, null, gunStack);
                if (iGun == null) {
                    return WeaponHudState.EMPTY;
                }

                int ammoInGun = asInt(invoke(getCurrentAmmoCount, iGun, gunStack));
                int ammoInInv = resolveInventoryAmmoCount(player, iGun, gunStack);
                // A separate stack is prepared for the icon so the held stack is not changed when
                // m_41764_(1) runs.
                ItemStack iconStack = gunStack.m_41777_();
                iconStack.m_41764_(1);

                // May be null, in which case drawWeaponIcon renders the icon stack instead.
                ResourceLocation hudTexture = resolveHudTexture(iGun, gunStack);
                return new WeaponHudState(true, ammoInGun, ammoInInv, iconStack, hudTexture);
            } catch (Throwable ignored) {
                if (!warnedReadStateError) {
                    warnedReadStateError = true;
                    LOGGER.warn("[{}] Failed reading TaCZ weapon HUD state via reflection. Using safe EMPTY state.", "crysismod");
                }
                return WeaponHudState.EMPTY;
            }
        }

        /**
         * Tries cheaper sources first: cached results by gun id and display id, then file
         * conventions for each, then TaCZ's runtime display instance, and last the client assets
         * manager. Only the convention and assets-manager results are stored in the cache.
         */
        private ResourceLocation resolveHudTexture(Object iGun, ItemStack gunStack) {
            ResourceLocation gunId = asResourceLocation(invoke(getGunId, iGun, gunStack));
            ResourceLocation displayId = asResourceLocation(invoke(getGunDisplayId, iGun, gunStack));
            // When no display id is reported the gun id stands in, so the display convention and
            // assets lookup still have a key.
            if (displayId == null) {
                displayId = gunId;
            }
            String gunKey = cacheKey(gunId);
            // Gun-id entries are checked before display-id entries, matching the order results are
            // written below.
            if (gunKey != null) {
                ResourceLocation cached = hudTextureCache.get(gunKey);
                if (cached != null) {
                    return cached;
                }
            }
            String displayKey = cacheKey(displayId);
            if (displayKey != null) {
                ResourceLocation cached = hudTextureCache.get(displayKey);
                if (cached != null) {
                    return cached;
                }
            }

            // A texture named after the gun id wins over any display-based one.
            ResourceLocation directFromGunId = resolveHudByGunIdConvention(gunId);
            if (directFromGunId != null) {
                if (gunKey != null) {
                    hudTextureCache.put(gunKey, directFromGunId);
                }
                return directFromGunId;
            }

            ResourceLocation directFromDisplay = resolveHudByDisplayConvention(displayId);
            if (directFromDisplay != null) {
                if (displayKey != null) {
                    hudTextureCache.put(displayKey, directFromDisplay);
                }
                return directFromDisplay;
            }

            // This result is not cached, so when it is the first success the runtime lookup
            // repeats on every call.
            ResourceLocation runtimeHudTexture = resolveRuntimeHudTexture(gunStack);
            if (runtimeHudTexture != null) {
                ResourceLocation preferred = preferHudTexture(runtimeHudTexture, displayId);
                if (preferred != null) {
                    return preferred;
                }
            }

            // All three reflected pieces and a display id are needed; this also makes displayKey
            // non-null for the cache calls below.
            if (displayId == null || getClientGunDisplay == null || clientAssetsInstance == null || getHudTextureLocation == null) {
                return null;
            }

            // Checked again because a display-convention miss above does not rule out an earlier
            // assets-manager result stored under the same key.
            ResourceLocation cached = hudTextureCache.get(displayKey);
            if (cached != null) {
                return cached;
            }

            Object gunDisplay = invoke(getClientGunDisplay, clientAssetsInstance, displayId);
            if (gunDisplay == null) {
                return null;
            }

            ResourceLocation rawHud = asResourceLocation(invoke(getHudTextureLocation, gunDisplay));
            // Normalizes the raw path and prefers an existing HUD variant, falling back to the
            // display convention.
            ResourceLocation resolved = preferHudTexture(rawHud, displayId);
            if (resolved != null) {
                hudTextureCache.put(displayKey, resolved);
            }
            return resolved;
        }

        /**
         * Any failure here yields null so resolveHudTexture continues to its next source.
         */
        private ResourceLocation resolveRuntimeHudTexture(ItemStack gunStack) {
            if (getClientGunDisplayInstance == null || getGunDisplayInstanceHudTexture == null) {
                return null;
            }
            try {
                // TaCZ may return the display instance wrapped in an Optional, which
                // unwrapOptional strips.
                Object displayOptional = invoke(getClientGunDisplayInstance, null, gunStack);
                Object displayInstance = unwrapOptional(displayOptional);
                if (displayInstance == null) {
                    return null;
                }

                return asResourceLocation(invoke(getGunDisplayInstanceHudTexture, displayInstance));
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * Turns a possibly short texture id into one that exists by probing likely file paths in
         * order.
         */
        private static ResourceLocation resolveTexturePath(ResourceLocation raw) {
            if (raw == null) {
                return null;
            }

            // Insertion order fixes the probe order and duplicates are dropped, so a raw path that
            // already has both prefix and suffix yields only itself plus the mirror path.
            LinkedHashSet<ResourceLocation> candidates = new LinkedHashSet<>();
            candidates.add(raw);

            String path = raw.m_135815_();
            boolean hasTexturesPrefix = path.startsWith("textures/");
            boolean hasPngSuffix = path.endsWith(".png");
            // Always has both the textures/ prefix and the .png suffix, used for the custom mirror
            // path.
            String normalizedTexturePath = hasTexturesPrefix ? path : "textures/" + path;
            if (!normalizedTexturePath.endsWith(".png")) {
                normalizedTexturePath = normalizedTexturePath + ".png";
            }
            if (!hasPngSuffix) {
                candidates.add(new ResourceLocation(raw.m_135827_(), path + ".png"));
            }
            if (!hasTexturesPrefix) {
                candidates.add(new ResourceLocation(raw.m_135827_(), "textures/" + path));
                if (!hasPngSuffix) {
                    candidates.add(new ResourceLocation(raw.m_135827_(), "textures/" + path + ".png"));
                }
            }

            // Also probe the TaCZ default gun pack's custom assets mirror.
            candidates.add(new ResourceLocation(raw.m_135827_(),
                    "custom/tacz_default_gun/assets/" + raw.m_135827_() + "/" + normalizedTexturePath));

            // For tacz:gun/hud/rifle the probes are gun/hud/rifle, gun/hud/rifle.png,
            // textures/gun/hud/rifle, textures/gun/hud/rifle.png, then
            // custom/tacz_default_gun/assets/tacz/textures/gun/hud/rifle.png; the first that
            // exists is returned.
            for (ResourceLocation candidate : candidates) {
                try {
                    if (Minecraft.m_91087_().m_91098_().m_213713_(candidate).isPresent()) {
                        return candidate;
                    }
                } catch (Throwable ignored) {
                    // Keep probing other candidates if lookup fails.
                }
            }

            // When nothing exists, a path missing both parts is completed to textures/...png and
            // any other path comes back unchanged, so the result is non-null but may not exist.
            if (!hasTexturesPrefix && !hasPngSuffix) {
                return new ResourceLocation(raw.m_135827_(), "textures/" + path + ".png");
            }
            return raw;
        }

        /**
         * A null candidate goes straight to the display convention; paths containing /slot/ first
         * try the same path with /hud/ instead.
         */
        private static ResourceLocation preferHudTexture(ResourceLocation rawCandidate, ResourceLocation displayId) {
            ResourceLocation resolved = resolveTexturePath(rawCandidate);
            if (resolved == null) {
                return resolveHudByDisplayConvention(displayId);
            }

            String path = resolved.m_135815_();
            // For tacz:textures/gun/slot/rifle.png this probes tacz:textures/gun/hud/rifle.png,
            // then the display convention, and only then the slot texture itself.
            if (path.contains("/slot/")) {
                ResourceLocation hudVariant = new ResourceLocation(resolved.m_135827_(), path.replace("/slot/", "/hud/"));
                ResourceLocation normalizedHud = resolveTexturePath(hudVariant);
                if (normalizedHud != null && resourceExists(normalizedHud)) {
                    return normalizedHud;
                }
                ResourceLocation byDisplay = resolveHudByDisplayConvention(displayId);
                if (byDisplay != null) {
                    return byDisplay;
                }
            }

            if (resourceExists(resolved)) {
                return resolved;
            }
            return resolveHudByDisplayConvention(displayId);
        }

        /**
         * Strips a trailing _display from the display path, so tacz:rifle_display becomes rifle
         * and probes tacz:gun/hud/rifle through resolveTexturePath, then the custom mirror path.
         */
        private static ResourceLocation resolveHudByDisplayConvention(ResourceLocation displayId) {
            if (displayId == null) {
                return null;
            }
            String gunName = displayId.m_135815_();
            if (gunName.endsWith("_display")) {
                gunName = gunName.substring(0, gunName.length() - "_display".length());
            }
            if (gunName.isBlank()) {
                return null;
            }

            ResourceLocation direct = new ResourceLocation(displayId.m_135827_(), "gun/hud/" + gunName);
            ResourceLocation resolvedDirect = resolveTexturePath(direct);
            if (resolvedDirect != null && resourceExists(resolvedDirect)) {
                return resolvedDirect;
            }

            ResourceLocation taczCustom = new ResourceLocation(displayId.m_135827_(),
                    "custom/tacz_default_gun/assets/" + displayId.m_135827_() + "/textures/gun/hud/" + gunName + ".png");
            if (resourceExists(taczCustom)) {
                return taczCustom;
            }

            return null;
        }

        /**
         * Same probing as the display convention but uses the gun id path unchanged, with no
         * suffix stripping.
         */
        private static ResourceLocation resolveHudByGunIdConvention(ResourceLocation gunId) {
            if (gunId == null || gunId.m_135815_().isBlank()) {
                return null;
            }
            String gunName = gunId.m_135815_();

            ResourceLocation direct = new ResourceLocation(gunId.m_135827_(), "gun/hud/" + gunName);
            ResourceLocation resolvedDirect = resolveTexturePath(direct);
            if (resolvedDirect != null && resourceExists(resolvedDirect)) {
                return resolvedDirect;
            }

            ResourceLocation taczCustom = new ResourceLocation(gunId.m_135827_(),
                    "custom/tacz_default_gun/assets/" + gunId.m_135827_() + "/textures/gun/hud/" + gunName + ".png");
            if (resourceExists(taczCustom)) {
                return taczCustom;
            }
            return null;
        }

        /**
         * A lookup that throws counts as missing, so texture probing never raises.
         */
        private static boolean resourceExists(ResourceLocation id) {
            if (id == null) {
                return false;
            }
            try {
                return Minecraft.m_91087_().m_91098_().m_213713_(id).isPresent();
            } catch (Throwable ignored) {
                return false;
            }
        }

        /**
         * Returns 9999 when the f_35937_ flag of m_150110_ is set, the dummy ammo amount when the
         * gun uses it, a recent cached count for the same gun, TaCZ's own count, or else a manual
         * inventory scan.
         */
        private int resolveInventoryAmmoCount(LocalPlayer player, Object iGun, ItemStack gunStack) {
            if (player != null && player.m_150110_().f_35937_) {
                return 9999;
            }
            // Dummy ammo bypasses both the cache and the scan and is clamped to at least zero.
            boolean usesDummyAmmo = asBoolean(invoke(useDummyAmmo, iGun, gunStack));
            if (usesDummyAmmo) {
                return Math.max(0, asInt(invoke(getDummyAmmoAmount, iGun, gunStack)));
            }

            String gunKey = cacheKey(asResourceLocation(invoke(getGunId, iGun, gunStack)));
            long now = System.currentTimeMillis();
            // Example: counted at time 1000 for one gun, a call at 1040 returns the cached value
            // and one at 1060 recounts; a null gun key never matches, so it always recounts.
            if (gunKey != null && gunKey.equals(ammoCacheGunKey) && (now - ammoCacheTimestampMs) <= AMMO_REFRESH_INTERVAL_MS) {
                return ammoCacheValue;
            }

            // TaCZ's own count is preferred; null means the bridge is missing or threw, and the
            // scan below runs instead.
            Integer taczCount = resolveInventoryAmmoCountViaTacz(gunStack, player.m_150109_());
            if (taczCount != null) {
                int value = Math.max(0, taczCount);
                ammoCacheGunKey = gunKey;
                ammoCacheTimestampMs = now;
                ammoCacheValue = value;
                return value;
            }

            // Adds stack sizes of matching loose ammo and the stored counts of matching ammo boxes
            // over every slot.
            int total = 0;
            int size = player.m_150109_().m_6643_();
            for (int slot = 0; slot < size; slot++) {
                ItemStack stack = player.m_150109_().m_8020_(slot);
                if (stack.m_41619_()) {
                    continue;
                }

                Object itemObj = stack.m_41720_();
                // The isInstance test comes before the reflective call, so the item is a valid
                // receiver for isAmmoOfGun.
                if (isAmmoOfGun != null && iAmmoClass != null && iAmmoClass.isInstance(itemObj)
                        && asBoolean(invoke(isAmmoOfGun, itemObj, gunStack, stack))) {
                    total += stack.m_41613_();
                }
                if (isAmmoBoxOfGun != null && getAmmoBoxCount != null && iAmmoBoxClass != null && iAmmoBoxClass.isInstance(stack.m_41720_())
                        && asBoolean(invoke(isAmmoBoxOfGun, itemObj, gunStack, stack))) {
                    // Any matching creative box ends the scan at once with 9999, and that result
                    // is not cached.
                    boolean creative = asBoolean(invoke(isAmmoBoxAllTypeCreative, itemObj, stack))
                            || asBoolean(invoke(isAmmoBoxCreative, itemObj, stack));
                    if (creative) {
                        return 9999;
                    }
                    total += Math.max(0, asInt(invoke(getAmmoBoxCount, itemObj, stack)));
                }
            }

            // Stored even when the total is zero, so an empty inventory is not rescanned within
            // the interval.
            ammoCacheGunKey = gunKey;
            ammoCacheTimestampMs = now;
            ammoCacheValue = total;
            return total;
        }

        /**
         * Logs the missing-member warning once and returns null so the caller scans instead.
         */
        private Integer resolveInventoryAmmoCountViaTacz(ItemStack gunStack, Inventory inventory) {
            if (gunHudHandleInventoryAmmo == null || gunHudCacheInventoryAmmoCount == null) {
                if (!warnedTaczAmmoBridgeUnavailable) {
                    warnedTaczAmmoBridgeUnavailable = true;
                    LOGGER.warn("[{}] TaCZ internal ammo bridge is unavailable; using fallback ammo scan.", "crysismod");
                }
                return null;
            }
            try {
                // Let TaCZ refresh its cached inventory ammo count, then read it.
                invoke(gunHudHandleInventoryAmmo, null, gunStack, inventory);
                // getInt(null) only succeeds on a static int field; otherwise it throws and this
                // returns null.
                return gunHudCacheInventoryAmmoCount.getInt(null);
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * Static methods get a null receiver; instance methods with a null receiver fall back to a
         * singleton of the declaring class, and without one the call is skipped. Every failure,
         * including a null method, becomes null.
         */
        private static Object invoke(Method method, Object receiver, Object... args) {
            if (method == null) {
                return null;
            }
            try {
                Object target = Modifier.isStatic(method.getModifiers()) ? null : receiver;
                if (target == null && !Modifier.isStatic(method.getModifiers())) {
                    target = BRIDGE.findSingletonInstance(method.getDeclaringClass());
                }
                if (target == null && !Modifier.isStatic(method.getModifiers())) {
                    return null;
                }
                return method.invoke(target, args);
            } catch (Throwable ignored) {
                return null;
            }
        }

        /**
         * Any non-Number, including null from a failed call, counts as 0.
         */
        private static int asInt(Object value) {
            if (value instanceof Number number) {
                return number.intValue();
            }
            return 0;
        }

        /**
         * Any non-Boolean, including null, counts as false, so a failed check reads as no match.
         */
        private static boolean asBoolean(Object value) {
            if (value instanceof Boolean bool) {
                return bool;
            }
            return false;
        }

        /**
         * Strings are parsed as ids; blank or unparsable strings and other types become null.
         */
        private static ResourceLocation asResourceLocation(Object value) {
            if (value instanceof ResourceLocation resourceLocation) {
                return resourceLocation;
            }
            if (value instanceof String str && !str.isBlank()) {
                try {
                    return new ResourceLocation(str);
                } catch (Throwable ignored) {
                    return null;
                }
            }
            return null;
        }

        /**
         * Resets the texture and singleton caches and empties the ammo cache, so the next frame
         * recounts ammo.
         */
        private void clearCaches() {
            hudTextureCache.clear();
            singletonInstanceCache.clear();
            ammoCacheTimestampMs = 0L;
            ammoCacheGunKey = null;
            ammoCacheValue = 0;
        }

        /**
         * Non-Optional values pass through unchanged, and an empty Optional becomes null.
         */
        private static Object unwrapOptional(Object value) {
            if (value instanceof Optional<?> optional) {
                return optional.orElse(null);
            }
            return value;
        }

        /**
         * Tries public methods, including inherited ones, first, then methods declared on the
         * class itself; an accessibility failure in the first try also falls through to the
         * second.
         */
        private Method findMethod(Class<?> owner, String name, Class<?>... params) {
            try {
                Method method = owner.getMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (Throwable ignored) {
                try {
                    Method method = owner.getDeclaredMethod(name, params);
                    method.setAccessible(true);
                    return method;
                } catch (Throwable ignored2) {
                    return null;
                }
            }
        }

        /**
         * Probes static fields named INSTANCE and then instance; non-static or missing fields
         * throw and are skipped.
         */
        private Object findSingletonInstance(Class<?> owner) {
            Object cached = singletonInstanceCache.get(owner);
            if (cached != null) {
                return cached;
            }

            String[] fieldCandidates = new String[]{"INSTANCE", "instance"};
            for (String fieldName : fieldCandidates) {
                try {
                    Field field = owner.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    Object value = field.get(null);
                    // Null values are not cached, so a singleton that is set later is found on a
                    // later call.
                    if (value == null) {
                        continue;
                    }
                    singletonInstanceCache.put(owner, value);
                    return value;
                } catch (Throwable ignored) {
                    // Keep trying other names.
                }
            }
            return null;
        }

        /**
         * Unlike findMethod, a failed accessibility change does not discard the found field.
         */
        private Field findField(Class<?> owner, String name) {
            try {
                Field field = owner.getField(name);
                setAccessibleSafely(field);
                return field;
            } catch (Throwable ignored) {
                try {
                    Field field = owner.getDeclaredField(name);
                    setAccessibleSafely(field);
                    return field;
                } catch (Throwable ignored2) {
                    return null;
                }
            }
        }

        /**
         * Failures are ignored, leaving the object as it was; a later read can still fail and is
         * caught by its caller.
         */
        private void setAccessibleSafely(AccessibleObject object) {
            try {
                object.setAccessible(true);
            } catch (Throwable ignored) {
                // Best effort; keep going if this fails.
            }
        }
    }
}
