/*
 * Draws the nanosuit HUD on the client after the vanilla hotbar overlay: a full-screen armor-mode
 * overlay, then an energy bar with an off layer and a segmented active layer, then a three-slot
 * mode strip. Both entry points, the Forge post-overlay handler and renderFromMaster, lead into
 * renderHotbarOverlay. That method loads the config once, refreshes the intro settings on every
 * call, checks the player, the full armor set and the energy capability, and then draws the layers
 * in that order. All state is static: settings mirrored from NanosuitClientConfig, the armor
 * overlay's animation state, a cached warp-grid mesh, and one shared inertia object that supplies
 * a transform to every layer. Callers advance that inertia through beginSharedHudFrame, which
 * skips a frame id it has already seen, or through ensureSharedHudInertiaSynced. Public setters
 * clamp each value, store it and write it back to the config.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitServerConfig;
import io.github.zenritor.crysismod.nanosuit.energy.INanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;
import io.github.zenritor.crysismod.registry.ModSounds;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Subscribed on the Forge bus for the client only, so onRenderGuiOverlay receives the post event
 * of every GUI overlay; the class is a static holder with a private constructor.
 */
@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanosuitHudOverlay {
    /**
     * Energy from 0 to 100 maps onto this many cells, so each cell stands for 5 energy.
     */
    private static final int ENERGY_SEGMENTS = 20;
    /**
     * Source-texture pixels before the first cell; fillWidthForSegments starts every partial fill
     * with this margin.
     */
    private static final int ENERGY_SEGMENTS_LEFT_PADDING_PX = 16;
    private static final int ENERGY_SEGMENTS_RIGHT_PADDING_PX = 17;
    /**
     * Each filled cell advances the clip by width plus gap, 21 source pixels; for example, 10
     * cells give 16 + 180 + 30 = 226 of the 450-pixel texture.
     */
    private static final int ENERGY_SEGMENT_GAP_PX = 3;
    private static final int ENERGY_SEGMENT_WIDTH_PX = 18;

    /**
     * Default offset added to the bottom-right anchor in GUI pixels; negative values move the
     * group left and up.
     */
    private static final int DEFAULT_HUD_OFFSET_X = -28;
    private static final int DEFAULT_HUD_OFFSET_Y = -8;
    /**
     * At 0.20 the 450x180 bar texture covers 90x36 GUI pixels; loadFromConfig and setHudScale
     * clamp the scale to the range below.
     */
    private static final float DEFAULT_HUD_SCALE = 0.20f;
    private static final float MIN_HUD_SCALE = 0.05f;
    private static final float MAX_HUD_SCALE = 5.0f;

    /**
     * Scale of the armor overlay about the screen centre, clamped to 0.25..2.0.
     */
    private static final float DEFAULT_ARMOR_MODE_OVERLAY_SCALE = 1.0f;
    private static final float MIN_ARMOR_MODE_OVERLAY_SCALE = 0.25f;
    private static final float MAX_ARMOR_MODE_OVERLAY_SCALE = 2.0f;
    /**
     * Alpha of the unlit energy bar texture; 0 hides it and 1 draws it opaque.
     */
    private static final float DEFAULT_OFF_LAYER_ALPHA = 1.0f;
    private static final float MIN_OFF_LAYER_ALPHA = 0.0f;
    private static final float MAX_OFF_LAYER_ALPHA = 1.0f;

    /**
     * Clamp bounds that loadFromConfig applies to each inertia and walk-sway setting before it is
     * passed to HUD_INERTIA.
     */
    private static final float MIN_INERTIA_INTENSITY = 0.0f;
    private static final float MAX_INERTIA_INTENSITY = 3.0f;
    private static final float MIN_STEP_AMPLITUDE = 0.0f;
    private static final float MAX_STEP_AMPLITUDE = 12.0f;
    private static final float MIN_INERTIA_STRENGTH = 0.0f;
    private static final float MAX_INERTIA_STRENGTH = 0.20f;
    private static final float MIN_MAX_OFFSET = 0.0f;
    private static final float MAX_MAX_OFFSET = 40.0f;
    private static final float MIN_MAX_ROLL = 0.0f;
    private static final float MAX_MAX_ROLL = 10.0f;
    private static final float MIN_DAMPING = 0.1f;
    private static final float MAX_DAMPING = 60.0f;
    private static final float MIN_RETURN_SPEED = 0.1f;
    private static final float MAX_RETURN_SPEED = 60.0f;
    private static final float MIN_WALK_STEP_DURATION = 0.12f;
    private static final float MAX_WALK_STEP_DURATION = 1.00f;
    private static final float MIN_WALK_SPRING = 1.0f;
    private static final float MAX_WALK_SPRING = 80.0f;
    private static final float MIN_WALK_DAMPING = 0.1f;
    private static final float MAX_WALK_DAMPING = 60.0f;
    private static final float MIN_WALK_RETURN_SPEED = 0.1f;
    private static final float MAX_WALK_RETURN_SPEED = 60.0f;
    /**
     * A sprint multiplier of 1.0 leaves walking sway unchanged while sprinting; 3.0 is the
     * ceiling.
     */
    private static final float MIN_SPRINT_WALK_MULT = 1.0f;
    private static final float MAX_SPRINT_WALK_MULT = 3.0f;
    private static final float MIN_MAX_WALK_OFFSET = 0.0f;
    private static final float MAX_MAX_WALK_OFFSET = 80.0f;
    private static final float MIN_MAX_WALK_ROLL = 0.0f;
    private static final float MAX_MAX_WALK_ROLL = 8.0f;

    // Progress at or above this fraction fills every segment of the bar.
    private static final float FULL_SEGMENT_PROGRESS_THRESHOLD = 0.9975f;
    /**
     * Energy at or above 99.999 counts as full even when float rounding keeps it below 100.
     */
    private static final float FULL_ENERGY_EPSILON = 0.001f;
    private static final float ENERGY_PER_DIVISION = 5.0f;

    /**
     * Clamp bounds for the intro settings, reapplied every frame by
     * refreshArmorOverlayIntroSettingsFromConfig.
     */
    private static final int MIN_ARMOR_OVERLAY_INTRO_DURATION_TICKS = 4;
    private static final int MAX_ARMOR_OVERLAY_INTRO_DURATION_TICKS = 60;
    private static final float MIN_ARMOR_OVERLAY_INTRO_ELASTIC_STRENGTH = 0.0f;
    private static final float MAX_ARMOR_OVERLAY_INTRO_ELASTIC_STRENGTH = 1.0f;
    /**
     * The segment count is only a target; OverlayGridLayout.build turns it into columns and rows,
     * so the real quad count can be a little higher.
     */
    private static final int MIN_ARMOR_OVERLAY_INTRO_SEGMENT_COUNT = 8;
    private static final int MAX_ARMOR_OVERLAY_INTRO_SEGMENT_COUNT = 128;
    private static final float MIN_ARMOR_OVERLAY_INTRO_OVERSHOOT = 0.0f;
    private static final float MAX_ARMOR_OVERLAY_INTRO_OVERSHOOT = 0.30f;
    /**
     * How far, in GUI pixels, vertices start outside their rest position at progress 0 before the
     * 1.0 to 1.3 radius factor is applied.
     */
    private static final int MIN_ARMOR_OVERLAY_INTRO_START_OUTSIDE_DISTANCE = 0;
    private static final int MAX_ARMOR_OVERLAY_INTRO_START_OUTSIDE_DISTANCE = 600;
    private static final float MIN_ARMOR_OVERLAY_INTRO_CENTER_DELAY_BIAS = 0.0f;
    private static final float MAX_ARMOR_OVERLAY_INTRO_CENTER_DELAY_BIAS = 1.0f;
    private static final float MIN_ARMOR_OVERLAY_MOTION_BLUR_STRENGTH = 0.0f;
    private static final float MAX_ARMOR_OVERLAY_MOTION_BLUR_STRENGTH = 1.0f;
    private static final int MIN_ARMOR_OVERLAY_MOTION_BLUR_SAMPLES = 1;
    private static final int MAX_ARMOR_OVERLAY_MOTION_BLUR_SAMPLES = 8;
    /**
     * Each oval radius is this ratio times half the screen size, so the ellipse spans half the
     * screen on each axis.
     */
    private static final float ARMOR_OVERLAY_OVAL_WIDTH_RATIO = 0.50f;
    private static final float ARMOR_OVERLAY_OVAL_HEIGHT_RATIO = 0.50f;
    private static final float ARMOR_OVERLAY_DEBUG_BG_ALPHA = 0.56f;
    /**
     * Small floor shared by several divisions and length checks so that near-zero values never
     * divide or give a direction.
     */
    private static final float MIN_EASING_SOFTNESS = 0.001f;

    /**
     * One inertia state shared by every layer and by outside callers through the public snapshot
     * and transform methods.
     */
    private static final NanosuitHudInertia HUD_INERTIA = new NanosuitHudInertia();
    /**
     * A single Params object, refilled through set before each update.
     */
    private static final NanosuitHudInertia.Params HUD_INERTIA_PARAMS = new NanosuitHudInertia.Params();

    /**
     * Runtime copies of the settings; the defaults here apply only until the first loadFromConfig
     * call.
     */
    private static float hudScale = DEFAULT_HUD_SCALE;
    private static float armorModeOverlayScale = DEFAULT_ARMOR_MODE_OVERLAY_SCALE;
    private static float offLayerAlpha = DEFAULT_OFF_LAYER_ALPHA;
    private static boolean hudEnabled = true;

    /**
     * Inertia and walk-sway tunables, all passed together to HUD_INERTIA on each sync.
     */
    private static boolean inertiaEnabled = true;
    private static float inertiaIntensity = 1.0f;
    private static float walkSideAmplitude = 2.4f;
    private static float walkVerticalAmplitude = 2.8f;
    private static float walkRollAmplitude = 0.95f;
    private static float walkStepDuration = 0.34f;
    private static float walkSpringStrength = 28.0f;
    private static float walkDamping = 11.5f;
    private static float walkReturnToCenterSpeed = 8.5f;
    private static float sprintWalkMultiplier = 1.30f;
    private static float maxWalkOffsetX = 55.377357f;
    private static float maxWalkOffsetY = 64.245285f;
    private static float maxWalkRoll = 2.0f;
    private static float yawInertiaStrength = 0.015f;
    private static float pitchInertiaStrength = 0.010f;
    private static float maxViewOffset = 6.0f;
    private static float maxRollDegrees = 1.2f;
    private static float dampingStrength = 12.0f;
    private static float returnSpeed = 8.0f;
    /**
     * Filter mode for the five HUD textures; the dirty flag makes the next render pass reapply it.
     */
    private static boolean textureSmooth = false;
    private static boolean textureMipmap = false;
    private static boolean textureFilterDirty = true;
    /**
     * False until loadFromConfig has run; the render and sync paths check it to load the config
     * lazily.
     */
    private static boolean configInitialized = false;
    /**
     * Long.MIN_VALUE acts as the "no frame yet" marker, so the first real frame id always triggers
     * a sync.
     */
    private static long lastSharedInertiaFrameId = Long.MIN_VALUE;

    /**
     * Intro settings, reread from the config at the start of every hotbar render; glow pulse and
     * motion blur values are shown in the debug panel.
     */
    private static boolean armorOverlayIntroEnabled = true;
    private static int armorOverlayIntroDurationTicks = 18;
    private static float armorOverlayIntroElasticStrength = 0.35f;
    private static int armorOverlayIntroSegmentCount = 48;
    private static float armorOverlayIntroOvershoot = 0.08f;
    private static int armorOverlayIntroStartOutsideDistance = 260;
    private static float armorOverlayIntroCenterDelayBias = 0.35f;
    private static boolean armorOverlayIntroAlphaFade = true;
    private static boolean armorOverlayIntroGlowPulse = true;
    private static boolean armorOverlayMotionBlurEnabled = true;
    private static float armorOverlayMotionBlurStrength = 0.35f;
    private static int armorOverlayMotionBlurSamples = 3;
    private static boolean armorOverlayIntroDebug = false;
    /**
     * Armor-mode state from the previous frame, used to detect the switch that starts an intro or
     * an outro.
     */
    private static boolean armorOverlayWasActiveLastFrame = false;
    private static boolean armorOverlayAnimPlaying = false;
    /**
     * +1 while the overlay moves in and -1 while it moves out; elapsed ticks run between 0 and the
     * intro duration in that direction.
     */
    private static int armorOverlayAnimDirection = 1;
    private static float armorOverlayAnimElapsedTicks = 0.0f;
    /**
     * NaN means no time sample yet; the first delta becomes non-finite and is then treated as
     * zero.
     */
    private static float armorOverlayLastSampleTicks = Float.NaN;
    /**
     * EMPTY never matches a real screen, so the first animated frame always builds a mesh.
     */
    private static OverlayGridLayout armorOverlayGridLayout = OverlayGridLayout.EMPTY;

    private static int hudOffsetX = DEFAULT_HUD_OFFSET_X;
    private static int hudOffsetY = DEFAULT_HUD_OFFSET_Y;

    private NanosuitHudOverlay() {
    }

    /**
     * Runs for every overlay post event; it steps aside when the master compositor does not ask
     * for the legacy path.
     */
    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        if (!NanosuitHudMasterCompositor.shouldLegacyRenderNanosuitHud()) {
            return;
        }
        renderHotbarOverlay(event);
    }

    /**
     * Entry used by the master compositor; it skips the legacy check but still filters on the
     * hotbar overlay.
     */
    public static void renderFromMaster(RenderGuiOverlayEvent.Post event) {
        renderHotbarOverlay(event);
    }

    /**
     * Draws the whole nanosuit HUD once per frame, and resets the armor intro state on each path
     * that draws nothing.
     */
    private static void renderHotbarOverlay(RenderGuiOverlayEvent.Post event) {
        // The post event fires once per overlay, so keeping only the hotbar id makes the HUD draw
        // once per frame and above the hotbar.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }

        if (!configInitialized) {
            loadFromConfig();
        }
        // Refreshed every frame so that intro edits take effect without a reload; a changed
        // segment count also discards the cached mesh.
        refreshArmorOverlayIntroSettingsFromConfig();

        Minecraft minecraft = Minecraft.getInstance();
        // Called before the early returns, so the shared frame is prepared even when this HUD is
        // hidden or absent.
        NanosuitHudMasterCompositor.prepareSharedHudFrame(event);
        if (!hudEnabled) {
            // The reset clears the last-frame flag, so re-enabling the HUD while armor mode is
            // active is seen as a fresh switch and plays the intro and its sounds again.
            resetArmorOverlayIntroState();
            return;
        }
        Player player = minecraft.player;
        if (player == null || minecraft.options.hideGui) {
            resetArmorOverlayIntroState();
            return;
        }
        if (!NanosuitArmorUtil.hasFullSet(player)) {
            resetArmorOverlayIntroState();
            return;
        }

        LazyOptional<INanosuitEnergy> maybeEnergy = player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY);
        // Checked separately because ifPresent gives no branch for the missing case, and the intro
        // state still has to be reset.
        if (!maybeEnergy.isPresent()) {
            resetArmorOverlayIntroState();
            return;
        }

        maybeEnergy.ifPresent(data -> {
            GuiGraphics guiGraphics = event.getGuiGraphics();
            // Clamped so that later fractions stay within 0..1 even if the capability reports
            // values outside 0..100.
            float targetEnergy = Mth.clamp(data.getEnergy(), 0.0f, 100.0f);
            // Every mode indicator needs energy above zero, so at 0 energy all icons go dark and
            // the armor overlay starts its outro.
            boolean armorModeActive = data.getMode() == NanosuitMode.ARMOR && targetEnergy > 0.0f;
            boolean sprintModeActive = player.isSprinting() && data.isSprintBoostReady() && targetEnergy > 0.0f;
            boolean cloakModeActive = data.getMode() == NanosuitMode.CLOAK && targetEnergy > 0.0f;

            // Bar and mode strip share one group centre taken from the bottom-right corner; for a
            // 480x270 screen, offset (-28,-8) and scale 0.2 the centre is (395,232) and the bar's
            // top-left is (350,214).
            float groupCenterX = RightHud.centerX(event.getWindow().getGuiScaledWidth(), hudOffsetX, hudScale);
            float groupCenterY = RightHud.centerY(event.getWindow().getGuiScaledHeight(), hudOffsetY, hudScale);
            int x = RightHud.topLeftXFromCenter(groupCenterX, RightHud.ACTIVE_SRC_W, hudScale);
            int y = RightHud.topLeftYFromCenter(groupCenterY, RightHud.ACTIVE_SRC_H, hudScale);
            int screenCenterX = event.getWindow().getGuiScaledWidth() / 2;
            int screenCenterY = event.getWindow().getGuiScaledHeight() / 2;
            int screenWidth = event.getWindow().getGuiScaledWidth();
            int screenHeight = event.getWindow().getGuiScaledHeight();

            // The overlay is drawn first so that the energy bar and mode strip lie on top of it.
            renderArmorModeOverlay(guiGraphics, screenWidth, screenHeight, screenCenterX, screenCenterY, event.getPartialTick(), armorModeActive);
            renderEnergyOffLayer(guiGraphics, x, y, screenCenterX, screenCenterY);
            renderEnergyActiveLayer(guiGraphics, x, y, screenCenterX, screenCenterY, targetEnergy);
            renderModesLayer(guiGraphics, groupCenterX, groupCenterY, screenCenterX, screenCenterY, armorModeActive, sprintModeActive, cloakModeActive);

            // The drain panel needs LocalPlayer fields such as walkDist and movement input, hence
            // the pattern match.
            if (NanosuitClientConfig.debugEnergyDrainInfo() && player instanceof LocalPlayer localPlayer) {
                renderEnergyDrainDebug(guiGraphics, localPlayer, data, screenCenterX, screenCenterY);
            }
        });
    }

    /**
     * Drain breakdown: player state, computed drain rate, and client-side movement
     * and input signals.
     */
    private static void renderEnergyDrainDebug(GuiGraphics guiGraphics, LocalPlayer player,
                                               INanosuitEnergy data, int screenCenterX, int screenCenterY) {
        // Uses the same sprint rule as the HUD, so the panel agrees with the lit sprint icon.
        boolean sprint = player.isSprinting() && data.isSprintBoostReady() && data.getEnergy() > 0.0f;
        boolean moving = isMovingClient(player);
        NanosuitMode mode = data.getMode();

        String branch;
        float drainPerTick;
        // Fixed per-tick rates are shown for cloak and armor, while the no-mode branch reads the
        // three server config getters; sprint takes priority over walking, and walking over
        // standing.
        if (mode == NanosuitMode.CLOAK) {
            if (sprint)      { branch = "CLOAK_SPRINT"; drainPerTick = 0.5f; }
            else if (moving) { branch = "CLOAK_WALK";   drainPerTick = 0.25f; }
            else             { branch = "CLOAK_STAND";  drainPerTick = 0.0625f; }
        } else if (mode == NanosuitMode.ARMOR) {
            if (sprint)      { branch = "ARMOR_SPRINT"; drainPerTick = 0.25f; }
            else if (moving) { branch = "ARMOR_WALK";   drainPerTick = 1.0f / 12.0f; }
            else             { branch = "ARMOR_STAND";  drainPerTick = 0.0625f; }
        } else {
            branch = sprint ? "NONE_SPRINT" : (moving ? "NONE_WALK" : "NONE_STAND");
            drainPerTick = sprint
                ? NanosuitServerConfig.sprintingDrainPerTick()
                : (moving ? NanosuitServerConfig.walkingDrainPerTick() : NanosuitServerConfig.standingDrainPerTick());
        }
        // Twenty ticks per second; ARMOR_WALK at 1/12 per tick shows as 1.667 per second, which
        // would empty a full bar in 60 seconds.
        float drainPerSec = drainPerTick * 20f;

        // Raw signals shown on the third row so that the moving flag can be checked against what
        // caused it.
        float walkDistDelta = player.walkDist - player.walkDistO;
        double dx = player.getX() - player.xo;
        double dz = player.getZ() - player.zo;
        double posDelta = Math.sqrt(dx * dx + dz * dz);

        // Panel sits 180 pixels left of centre and 16 from the top; the fill is 334x48 to frame
        // three rows 12 pixels apart.
        int x = screenCenterX - 180;
        int y = 16;
        int bg = 0x90000000;
        guiGraphics.fill(x - 4, y - 4, x + 330, y + 44, bg);
        guiGraphics.drawString(Minecraft.getInstance().font, "Drain: " + branch
            + " | mode=" + mode
            + " | sprint=" + sprint + " | moving=" + moving,
            x, y, 0xFFE8F8FF, false);
        guiGraphics.drawString(Minecraft.getInstance().font, String.format(Locale.ROOT,
            "drain/tick=%.5f  drain/sec=%.3f  energy=%.2f",
            drainPerTick, drainPerSec, data.getEnergy()),
            x, y + 12, 0xFF9AFBFF, false);
        guiGraphics.drawString(Minecraft.getInstance().font, String.format(Locale.ROOT,
            "walkDist\u0394=%.5f  pos\u0394=%.5f  input[xxa=%.3f zza=%.3f]",
            walkDistDelta, posDelta, player.xxa, player.zza),
            x, y + 24, 0xFF8ED0D8, false);
    }

    /**
     * Client-side movement check combining walked distance, movement input,
     * position delta and horizontal velocity.
     */
    private static boolean isMovingClient(LocalPlayer player) {
        // 1. Walked distance changed since the previous tick.
        if (Math.abs(player.walkDist - player.walkDistO) > 0.001f) return true;
        // 2. Movement input is held.
        if (Math.abs(player.xxa) > 0.01f || Math.abs(player.zza) > 0.01f) return true;
        // 3. Horizontal position delta above 0.025 blocks/tick.
        double dx = player.getX() - player.xo;
        double dz = player.getZ() - player.zo;
        // Compared as squares so no square root is needed; 0.025 squared is 0.000625.
        if (dx * dx + dz * dz > (0.025 * 0.025)) return true;
        // 4. Horizontal velocity.
        return player.getDeltaMovement().horizontalDistanceSqr() > 0.0001;
    }

    /**
     * Always draws the full-width unlit bar at offLayerAlpha, under the lit cells.
     */
    private static void renderEnergyOffLayer(GuiGraphics guiGraphics, int x, int y, int screenCenterX, int screenCenterY) {
        // Reapplies the texture filter only after a setting has changed; otherwise the call
        // returns at once.
        applyConfiguredTextureFilterIfNeeded();

        enableDefaultHudBlend();
        renderHudSlice(guiGraphics, RightHud.ENERGY_BAR_OFF, x, y, screenCenterX, screenCenterY, 0, RightHud.OFF_SRC_W, RightHud.OFF_SRC_W, RightHud.OFF_SRC_H, offLayerAlpha, 1.0f, 1.0f);
        // Colour and blend are restored so that drawing after this layer is not tinted or blended.
        guiGraphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
    }

    /**
     * Draws only the lit part of the bar by clipping the active texture to a width that matches
     * the filled cell count.
     */
    private static void renderEnergyActiveLayer(GuiGraphics guiGraphics, int x, int y, int screenCenterX, int screenCenterY, float energy) {
        float progress = Mth.clamp(energy / 100.0f, 0.0f, 1.0f);
        boolean treatAsFull = energy >= (100.0f - FULL_ENERGY_EPSILON);
        // With energy 47.3, progress 0.473 times 20 is 9.46, which floors to 9 cells; the tiny
        // epsilon lets a product that falls a hair short of a whole number still floor up, and
        // 99.75 or more fills all 20 cells.
        int filledSegments = treatAsFull || progress >= FULL_SEGMENT_PROGRESS_THRESHOLD
            ? ENERGY_SEGMENTS
            : Mth.clamp(Mth.floor(progress * ENERGY_SEGMENTS + 1.0e-6f), 0, ENERGY_SEGMENTS);
        // Below 5 energy no cell is lit, so nothing is drawn.
        if (filledSegments <= 0) {
            return;
        }

        int srcFillWidth = fillWidthForSegments(filledSegments);
        if (srcFillWidth <= 0) {
            return;
        }

        applyConfiguredTextureFilterIfNeeded();
        enableDefaultHudBlend();
        // Source and destination both start at column 0, so the clip keeps the left part of the
        // texture in its place.
        renderHudSlice(guiGraphics, RightHud.ENERGY_BAR_ACTIVE, x, y, screenCenterX, screenCenterY, 0, srcFillWidth, RightHud.ACTIVE_SRC_W, RightHud.ACTIVE_SRC_H, 1.0f, 1.0f, 1.0f);
        guiGraphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
    }

    /**
     * Draws the unlit three-slot strip, then lays each active slot's lit column over it; several
     * slots can be lit at once, such as armor with sprint.
     */
    private static void renderModesLayer(GuiGraphics guiGraphics, float groupCenterX, float groupCenterY, int screenCenterX, int screenCenterY,
                                         boolean armorModeActive, boolean sprintModeActive, boolean cloakModeActive) {
        applyConfiguredTextureFilterIfNeeded();

        enableDefaultHudBlend();
        // The 450x300 strip is centred on the same group centre as the bar; at scale 0.2 it covers
        // 90x60 GUI pixels, so its top-left y is 232 - 30 = 202 in the earlier example.
        int modesX = RightHud.topLeftXFromCenter(groupCenterX, RightHud.MODES_SRC_W, hudScale);
        int modesY = RightHud.topLeftYFromCenter(groupCenterY, RightHud.MODES_SRC_H, hudScale);
        renderHudSlice(guiGraphics, RightHud.MODES_OFF, modesX, modesY, screenCenterX, screenCenterY, 0, RightHud.MODES_SRC_W, RightHud.MODES_SRC_W, RightHud.MODES_SRC_H, 1.0f, 1.0f, 1.0f);

        if (armorModeActive) {
            renderModeSegment(guiGraphics, modesX, modesY, screenCenterX, screenCenterY, RightHud.ARMOR_MODE_INDEX);
        }
        if (sprintModeActive) {
            renderModeSegment(guiGraphics, modesX, modesY, screenCenterX, screenCenterY, RightHud.SPRINT_MODE_INDEX);
        }
        if (cloakModeActive) {
            renderModeSegment(guiGraphics, modesX, modesY, screenCenterX, screenCenterY, RightHud.CLOAK_MODE_INDEX);
        }

        guiGraphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
    }

    /**
     * Lights one 150-pixel column of the active strip; the cloak index 2 gives srcX 300 and width
     * min(450 - 300, 150) = 150.
     */
    private static void renderModeSegment(GuiGraphics guiGraphics, int x, int y, int screenCenterX, int screenCenterY, int segmentIndex) {
        int clampedIndex = Mth.clamp(segmentIndex, 0, RightHud.MODES_COUNT - 1);
        int srcX = clampedIndex * RightHud.MODES_SEGMENT_W;
        int srcW = Mth.clamp(RightHud.MODES_SRC_W - srcX, 0, RightHud.MODES_SEGMENT_W);
        if (srcW <= 0) {
            return;
        }
        renderHudSlice(guiGraphics, RightHud.MODES_ACTIVE, x, y, screenCenterX, screenCenterY, srcX, srcW, RightHud.MODES_SRC_W, RightHud.MODES_SRC_H, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Shared blend setup; each layer pairs it with disableBlend once it has drawn.
     */
    private static void enableDefaultHudBlend() {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Asks the animation state whether and how to draw, then draws the overlay either as a static
     * full-screen blit or as the warped intro mesh, under the inertia and scale transforms.
     */
    private static void renderArmorModeOverlay(GuiGraphics guiGraphics, int screenWidth, int screenHeight, int screenCenterX, int screenCenterY,
                                               float partialTick, boolean armorModeActive) {
        OverlayAnimationFrame frame = updateArmorOverlayAnimationFrame(partialTick, armorModeActive);
        if (!frame.shouldRender()) {
            return;
        }

        applyConfiguredTextureFilterIfNeeded();
        enableDefaultHudBlend();
        // The inertia transform is applied first, then scaling about the screen centre by moving
        // there, scaling and moving back, so that a scale below 1 shrinks the overlay toward the
        // middle.
        guiGraphics.pose().pushPose();
        applyVisorInertiaTransform(guiGraphics, screenCenterX, screenCenterY);
        guiGraphics.pose().translate(screenCenterX, screenCenterY, 0.0f);
        guiGraphics.pose().scale(armorModeOverlayScale, armorModeOverlayScale, 1.0f);
        guiGraphics.pose().translate(-screenCenterX, -screenCenterY, 0.0f);
        if (frame.animated()) {
            renderArmorOverlayAnimated(guiGraphics, screenWidth, screenHeight, frame);
        } else {
            guiGraphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            // Passing the screen size as the texture size stretches the whole texture across the
            // screen once.
            guiGraphics.blit(RightHud.ARMOR_MODE_OVERLAY, 0, 0, 0.0f, 0.0f, screenWidth, screenHeight, screenWidth, screenHeight);
            guiGraphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        guiGraphics.pose().popPose();
        // The warp pass sets the shader colour through RenderSystem rather than GuiGraphics, so it
        // is reset here as well.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
        // Drawn after popPose, so the debug text ignores inertia and overlay scale.
        if (armorOverlayIntroDebug) {
            renderArmorOverlayIntroDebug(guiGraphics, screenWidth, screenHeight, frame);
        }
    }

    /**
     * Makes sure the mesh matches the current screen and density, then draws one warp pass with an
     * eased alpha; at progress 0.5 the cubic ease gives alpha 0.875.
     */
    private static void renderArmorOverlayAnimated(GuiGraphics guiGraphics, int screenWidth, int screenHeight, OverlayAnimationFrame frame) {
        ensureArmorOverlayGridLayout(screenWidth, screenHeight, armorOverlayIntroSegmentCount);
        OverlayGridLayout layout = armorOverlayGridLayout;

        float progress = frame.progress();
        float alphaBase = armorOverlayIntroAlphaFade ? easeOutCubic(progress) : 1.0f;
        renderArmorOverlayWarpPass(guiGraphics, layout, progress, alphaBase, false);
    }

    /**
     * Moves every mesh vertex for this progress and submits the grid as textured quads, with the
     * overlay colour and alpha set as the shader colour.
     */
    private static void renderArmorOverlayWarpPass(GuiGraphics guiGraphics, OverlayGridLayout layout, float progress, float alpha, boolean glowTint) {
        layout.ensureWarpCapacity();
        computeArmorOverlayWarpVertices(layout, progress);

        Matrix4f matrix = guiGraphics.pose().last().pose();
        BufferBuilder buffer = Tesselator.getInstance().getBuilder();
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, RightHud.ARMOR_MODE_OVERLAY);
        if (glowTint) {
            RenderSystem.setShaderColor(0.62f, 0.92f, 1.0f, Mth.clamp(alpha, 0.0f, 1.0f));
        } else {
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, Mth.clamp(alpha, 0.0f, 1.0f));
        }

        buffer.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // Vertices are stored row by row with cols + 1 per row; with 9 columns, the quad at row 0,
        // col 0 uses indices 0, 1, 11 and 10.
        for (int row = 0; row < layout.rows; row++) {
            int rowOffset = row * (layout.cols + 1);
            int nextRowOffset = (row + 1) * (layout.cols + 1);
            for (int col = 0; col < layout.cols; col++) {
                int i00 = rowOffset + col;
                int i10 = rowOffset + col + 1;
                int i11 = nextRowOffset + col + 1;
                int i01 = nextRowOffset + col;

                // Corners go bottom-left, bottom-right, top-right, top-left, one fixed cyclic
                // order for every quad.
                buffer.vertex(matrix, layout.warpX[i01], layout.warpY[i01], 0.0f).uv(layout.u[i01], layout.v[i01]).endVertex();
                buffer.vertex(matrix, layout.warpX[i11], layout.warpY[i11], 0.0f).uv(layout.u[i11], layout.v[i11]).endVertex();
                buffer.vertex(matrix, layout.warpX[i10], layout.warpY[i10], 0.0f).uv(layout.u[i10], layout.v[i10]).endVertex();
                buffer.vertex(matrix, layout.warpX[i00], layout.warpY[i00], 0.0f).uv(layout.u[i00], layout.v[i00]).endVertex();
            }
        }
        BufferUploader.drawWithShader(buffer.end());
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Pushes each vertex out from the screen centre along its stored direction by startDistance
     * times (1 - eased); for distance 260, a corner vertex starts 338 pixels out and is 169 out at
     * eased 0.5.
     */
    private static void computeArmorOverlayWarpVertices(OverlayGridLayout layout, float progress) {
        for (int i = 0; i < layout.vertexCount; i++) {
            float localProgress = computeArmorOverlayLocalProgress(layout, i, progress);
            float eased = computeArmorOverlayElasticProgress(localProgress);
            float startDistance = (float) armorOverlayIntroStartOutsideDistance * (1.0f + layout.normalizedRadius[i] * 0.30f);
            // When the elastic curve overshoots past 1, pull turns negative and the vertex briefly
            // moves inward past its rest position.
            float pull = 1.0f - eased;
            float offsetX = layout.dirX[i] * startDistance * pull;
            float offsetY = layout.dirY[i] * startDistance * pull;
            layout.warpX[i] = layout.baseX[i] + offsetX;
            layout.warpY[i] = layout.baseY[i] + offsetY;
        }
    }

    /**
     * Advances the intro or outro by the game-tick time since the last call and returns whether to
     * draw, whether to warp, and the progress from 0 to 1.
     */
    private static OverlayAnimationFrame updateArmorOverlayAnimationFrame(float partialTick, boolean armorModeActive) {
        float now = currentTimeTicks(partialTick);

        // A switch in armor mode resets the time sample so that the first delta after the switch
        // is zero.
        if (armorModeActive != armorOverlayWasActiveLastFrame) {
            armorOverlayWasActiveLastFrame = armorModeActive;
            armorOverlayLastSampleTicks = now;
            if (armorOverlayIntroEnabled) {
                armorOverlayAnimPlaying = true;
                armorOverlayAnimDirection = armorModeActive ? 1 : -1;
                // An intro counts up from 0 and an outro counts down from the full duration; a
                // switch midway jumps to that endpoint instead of reversing from the current
                // point.
                armorOverlayAnimElapsedTicks = armorModeActive ? 0.0f : (float) armorOverlayIntroDurationTicks;
            } else {
                // With the intro disabled the state jumps straight to its end, fully shown when
                // active and at 0 when not.
                armorOverlayAnimPlaying = false;
                armorOverlayAnimDirection = armorModeActive ? 1 : -1;
                armorOverlayAnimElapsedTicks = armorModeActive ? (float) armorOverlayIntroDurationTicks : 0.0f;
            }
            // Deactivation plays one sound, and activation plays two UI sounds together.
            if (armorOverlayAnimDirection < 0) {
                playUiSound(ModSounds.ARMOR_MODE_DISABLE.get(), 1.0f);
            } else {
                playUiSound(ModSounds.ARMOR_MODE_ACTIVATION.get(), 1.0f);
                playUiSound(ModSounds.MAXIMUM_ARMOR.get(), 1.0f);
            }
        }

        // The delta is forced to zero when it is NaN, for the first sample, or negative, when game
        // time moves back, and capped at 4 ticks so that a long stall cannot skip most of the
        // animation at once.
        float delta = now - armorOverlayLastSampleTicks;
        armorOverlayLastSampleTicks = now;
        if (!Float.isFinite(delta) || delta < 0.0f) {
            delta = 0.0f;
        }
        if (delta > 4.0f) {
            delta = 4.0f;
        }

        if (armorOverlayAnimPlaying) {
            if (armorOverlayAnimDirection > 0) {
                armorOverlayAnimElapsedTicks += delta;
                if (armorOverlayAnimElapsedTicks >= (float) armorOverlayIntroDurationTicks) {
                    armorOverlayAnimElapsedTicks = (float) armorOverlayIntroDurationTicks;
                    armorOverlayAnimPlaying = false;
                }
            } else {
                armorOverlayAnimElapsedTicks -= delta;
                if (armorOverlayAnimElapsedTicks <= 0.0f) {
                    armorOverlayAnimElapsedTicks = 0.0f;
                    armorOverlayAnimPlaying = false;
                }
            }
        }

        // The floor of 1 keeps the division safe; the clamp already keeps the duration at 4 or
        // more.
        float duration = Math.max(1.0f, (float) armorOverlayIntroDurationTicks);
        float progress = Mth.clamp(armorOverlayAnimElapsedTicks / duration, 0.0f, 1.0f);
        // Drawn while active, while any progress is left, or while an outro is running; with the
        // intro disabled a deactivation gives progress 0, so the overlay vanishes at once.
        boolean shouldRender = armorModeActive || progress > 0.0001f || (armorOverlayAnimPlaying && armorOverlayAnimDirection < 0);
        // Warping needs the intro enabled; a finished intro at progress 1 is drawn as the cheaper
        // static blit.
        boolean animated = armorOverlayIntroEnabled && (armorOverlayAnimPlaying || (armorOverlayAnimDirection < 0 && progress > 0.0001f));
        return new OverlayAnimationFrame(shouldRender, animated, progress, armorOverlayAnimDirection, armorOverlayAnimPlaying);
    }

    /**
     * Plays a non-positional UI sound, and does nothing when there is no sound manager.
     */
    private static void playUiSound(SoundEvent soundEvent, float pitch) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getSoundManager() == null) {
            return;
        }
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(soundEvent, pitch));
    }

    /**
     * Time in game ticks plus the partial tick, so the animation follows the level's tick counter;
     * without a level only the partial tick is returned.
     */
    private static float currentTimeTicks(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return partialTick;
        }
        return (float) minecraft.level.getGameTime() + partialTick;
    }

    /**
     * Delays vertices outside the central ellipse so that they start moving later; with bias 0.35
     * a screen corner gets delay 0.35, so at global progress 0.5 its local progress is 0.15 /
     * 0.65, about 0.23.
     */
    private static float computeArmorOverlayLocalProgress(OverlayGridLayout layout, int vertexIndex, float globalProgress) {
        // Ellipse distance 1 is the oval's edge; the weight rises from 0 there to 1 at distance
        // 2.6, and vertices inside the oval get no delay.
        float edgeOutside = Mth.clamp((layout.ellipseDistance[vertexIndex] - 1.0f) / 1.60f, 0.0f, 1.0f);
        float outerWeight = 0.30f + 0.70f * layout.normalizedRadius[vertexIndex];
        // Capped at 0.92 so that every vertex keeps at least 8 percent of the timeline for its own
        // motion.
        float delay = Mth.clamp(armorOverlayIntroCenterDelayBias * edgeOutside * outerWeight, 0.0f, 0.92f);
        float denom = Math.max(MIN_EASING_SOFTNESS, 1.0f - delay);
        return Mth.clamp((globalProgress - delay) / denom, 0.0f, 1.0f);
    }

    /**
     * Blends a smooth cubic ease with an overshooting back ease by the elastic strength; at t =
     * 0.5 with strength 0.35 and overshoot 0.08 the cubic ease gives 0.875, the back ease about
     * 1.148, and the blend about 0.970.
     */
    private static float computeArmorOverlayElasticProgress(float t) {
        // The ends are fixed so that vertices begin exactly at their start offset and settle
        // exactly at rest.
        if (t <= 0.0f) {
            return 0.0f;
        }
        if (t >= 1.0f) {
            return 1.0f;
        }

        float smooth = easeOutCubic(t);
        float back = easeOutBack(t, 1.70158f + armorOverlayIntroOvershoot * 6.0f);
        return Mth.lerp(armorOverlayIntroElasticStrength, smooth, back);
    }

    /**
     * Equal to 1 - (1 - t)^3: fast at first and flat near 1, so t = 0.5 gives 0.875.
     */
    private static float easeOutCubic(float t) {
        float oneMinus = 1.0f - t;
        return 1.0f - oneMinus * oneMinus * oneMinus;
    }

    /**
     * At t = 0 the bracket is -(s + 1) + s = -1, giving 0, and at t = 1 it gives 1; between them a
     * positive s pushes the value above 1.
     */
    private static float easeOutBack(float t, float s) {
        float inv = t - 1.0f;
        return 1.0f + inv * inv * ((s + 1.0f) * inv + s);
    }

    /**
     * Rebuilds the cached mesh only when the screen size or the segment count changes.
     */
    private static void ensureArmorOverlayGridLayout(int screenWidth, int screenHeight, int segmentCount) {
        if (armorOverlayGridLayout.matches(screenWidth, screenHeight, segmentCount)) {
            return;
        }
        armorOverlayGridLayout = OverlayGridLayout.build(screenWidth, screenHeight, segmentCount);
    }

    /**
     * Returns the animation to idle with no time sample, so the next active frame counts as a
     * fresh switch.
     */
    private static void resetArmorOverlayIntroState() {
        armorOverlayWasActiveLastFrame = false;
        armorOverlayAnimPlaying = false;
        armorOverlayAnimDirection = 1;
        armorOverlayAnimElapsedTicks = 0.0f;
        armorOverlayLastSampleTicks = Float.NaN;
    }

    /**
     * Rereads and clamps every intro setting; the caller runs this each frame.
     */
    private static void refreshArmorOverlayIntroSettingsFromConfig() {
        armorOverlayIntroEnabled = NanosuitClientConfig.armorOverlayIntroEnabled();
        armorOverlayIntroDurationTicks = Mth.clamp(NanosuitClientConfig.armorOverlayIntroDurationTicks(), MIN_ARMOR_OVERLAY_INTRO_DURATION_TICKS, MAX_ARMOR_OVERLAY_INTRO_DURATION_TICKS);
        armorOverlayIntroElasticStrength = Mth.clamp(NanosuitClientConfig.armorOverlayIntroElasticStrength(), MIN_ARMOR_OVERLAY_INTRO_ELASTIC_STRENGTH, MAX_ARMOR_OVERLAY_INTRO_ELASTIC_STRENGTH);
        int targetSegmentCount = Mth.clamp(NanosuitClientConfig.armorOverlayIntroSegmentCount(), MIN_ARMOR_OVERLAY_INTRO_SEGMENT_COUNT, MAX_ARMOR_OVERLAY_INTRO_SEGMENT_COUNT);
        // A new density invalidates the mesh, so it is rebuilt on the next animated frame.
        if (targetSegmentCount != armorOverlayIntroSegmentCount) {
            armorOverlayGridLayout = OverlayGridLayout.EMPTY;
        }
        armorOverlayIntroSegmentCount = targetSegmentCount;
        armorOverlayIntroOvershoot = Mth.clamp(NanosuitClientConfig.armorOverlayIntroOvershoot(), MIN_ARMOR_OVERLAY_INTRO_OVERSHOOT, MAX_ARMOR_OVERLAY_INTRO_OVERSHOOT);
        armorOverlayIntroStartOutsideDistance = Mth.clamp(NanosuitClientConfig.armorOverlayIntroStartOutsideDistance(), MIN_ARMOR_OVERLAY_INTRO_START_OUTSIDE_DISTANCE, MAX_ARMOR_OVERLAY_INTRO_START_OUTSIDE_DISTANCE);
        armorOverlayIntroCenterDelayBias = Mth.clamp(NanosuitClientConfig.armorOverlayIntroCenterDelayBias(), MIN_ARMOR_OVERLAY_INTRO_CENTER_DELAY_BIAS, MAX_ARMOR_OVERLAY_INTRO_CENTER_DELAY_BIAS);
        armorOverlayIntroAlphaFade = NanosuitClientConfig.armorOverlayIntroAlphaFade();
        armorOverlayIntroGlowPulse = NanosuitClientConfig.armorOverlayIntroGlowPulse();
        armorOverlayMotionBlurEnabled = NanosuitClientConfig.armorOverlayMotionBlurEnabled();
        armorOverlayMotionBlurStrength = Mth.clamp(NanosuitClientConfig.armorOverlayMotionBlurStrength(), MIN_ARMOR_OVERLAY_MOTION_BLUR_STRENGTH, MAX_ARMOR_OVERLAY_MOTION_BLUR_STRENGTH);
        armorOverlayMotionBlurSamples = Mth.clamp(NanosuitClientConfig.armorOverlayMotionBlurSamples(), MIN_ARMOR_OVERLAY_MOTION_BLUR_SAMPLES, MAX_ARMOR_OVERLAY_MOTION_BLUR_SAMPLES);
        armorOverlayIntroDebug = NanosuitClientConfig.armorOverlayIntroDebug();
    }

    /**
     * Text panel in the top-left with the live animation state, the clamped intro settings and the
     * mesh size.
     */
    private static void renderArmorOverlayIntroDebug(GuiGraphics guiGraphics, int screenWidth, int screenHeight, OverlayAnimationFrame frame) {
        int x = 10;
        int y = 10;
        int bg = 0x8E000000;
        guiGraphics.fill(x - 4, y - 4, x + 440, y + 64, bg);
        guiGraphics.drawString(Minecraft.getInstance().font, "Armor Overlay animPlaying=" + frame.playing() + " dir=" + frame.direction()
            + " progress=" + String.format(Locale.ROOT, "%.3f", frame.progress()), x, y, 0xFFE6FFFF, false);
        guiGraphics.drawString(Minecraft.getInstance().font, "dur=" + armorOverlayIntroDurationTicks + " seg=" + armorOverlayIntroSegmentCount
            + " elastic=" + String.format(Locale.ROOT, "%.2f", armorOverlayIntroElasticStrength)
            + " over=" + String.format(Locale.ROOT, "%.2f", armorOverlayIntroOvershoot), x, y + 12, 0xFF9AFBFF, false);
        guiGraphics.drawString(Minecraft.getInstance().font, "outside=" + armorOverlayIntroStartOutsideDistance
            + " delayBias=" + String.format(Locale.ROOT, "%.2f", armorOverlayIntroCenterDelayBias)
            + " alphaFade=" + armorOverlayIntroAlphaFade + " glowPulse=" + armorOverlayIntroGlowPulse, x, y + 24, 0xFF9CD4E0, false);
        guiGraphics.drawString(Minecraft.getInstance().font, "blurEnabled=" + armorOverlayMotionBlurEnabled
            + " blurStrength=" + String.format(Locale.ROOT, "%.2f", armorOverlayMotionBlurStrength)
            + " blurSamples=" + armorOverlayMotionBlurSamples, x, y + 36, 0xFF9CD4E0, false);
        guiGraphics.drawString(Minecraft.getInstance().font, "screen=" + screenWidth + "x" + screenHeight + " grid=" + armorOverlayGridLayout.cols + "x" + armorOverlayGridLayout.rows
            + " vertices=" + armorOverlayGridLayout.vertexCount, x, y + 48, 0xFF8BAEC0, false);
    }

    /**
     * Pushes a pose with inertia, moves to the top-left corner, scales by hudScale times the
     * per-axis factors, and blits the source rectangle at local x = srcX so that a clipped part or
     * column lines up with the full texture.
     */
    private static void renderHudSlice(GuiGraphics guiGraphics, ResourceLocation texture, int x, int y, int screenCenterX, int screenCenterY,
                                       int srcX, int srcFillWidth, int textureW, int textureH, float alpha, float scaleX, float scaleY) {
        guiGraphics.pose().pushPose();
        applyVisorInertiaTransform(guiGraphics, screenCenterX, screenCenterY);
        guiGraphics.pose().translate(x, y, 0.0f);
        guiGraphics.pose().scale(hudScale * scaleX, hudScale * scaleY, 1.0f);
        guiGraphics.setColor(1.0f, 1.0f, 1.0f, alpha);
        guiGraphics.blit(texture, srcX, 0, (float) srcX, 0.0f, srcFillWidth, textureH, textureW, textureH);
        guiGraphics.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        guiGraphics.pose().popPose();
    }


    /**
     * Does nothing when offset and roll are all below 0.001; otherwise rolls the pose about the
     * screen centre and shifts it by the inertia offset.
     */
    private static void applyVisorInertiaTransform(GuiGraphics guiGraphics, int screenCenterX, int screenCenterY) {
        float offsetX = HUD_INERTIA.getOffsetX();
        float offsetY = HUD_INERTIA.getOffsetY();
        float rollDeg = HUD_INERTIA.getRollDeg();
        if (Math.abs(offsetX) < 0.001f && Math.abs(offsetY) < 0.001f && Math.abs(rollDeg) < 0.001f) {
            return;
        }
        // Translating to the shifted centre, rotating, then translating back by the plain centre
        // gives a rotation about the centre followed by the offset.
        guiGraphics.pose().translate(screenCenterX + offsetX, screenCenterY + offsetY, 0.0f);
        guiGraphics.pose().mulPose(Axis.ZP.rotationDegrees(rollDeg));
        guiGraphics.pose().translate(-screenCenterX, -screenCenterY, 0.0f);
    }

    /**
     * Lets other HUD pieces move with the same inertia as this HUD.
     */
    public static void applySharedRightHudInertiaTransform(GuiGraphics guiGraphics, int screenCenterX, int screenCenterY) {
        applyVisorInertiaTransform(guiGraphics, screenCenterX, screenCenterY);
    }

    /**
     * Copies the current offset and roll into an immutable record.
     */
    public static HudInertiaSnapshot sharedRightHudInertiaSnapshot() {
        return new HudInertiaSnapshot(
            HUD_INERTIA.getOffsetX(),
            HUD_INERTIA.getOffsetY(),
            HUD_INERTIA.getRollDeg());
    }

    /**
     * Runs the inertia update at most once per distinct frame id, so several callers in the same
     * frame do not update it more than once.
     */
    public static void beginSharedHudFrame(long frameId, float partialTick) {
        if (frameId == lastSharedInertiaFrameId) {
            return;
        }
        syncSharedHudInertia(partialTick);
        lastSharedInertiaFrameId = frameId;
    }

    /**
     * Always syncs and does not record a frame id, so it bypasses the once-per-frame check.
     */
    public static void ensureSharedHudInertiaSynced(float partialTick) {
        syncSharedHudInertia(partialTick);
    }

    /**
     * Loads the config if needed, then updates the shared inertia from the local player, which can
     * be null, with the current tunables.
     */
    private static void syncSharedHudInertia(float partialTick) {
        if (!configInitialized) {
            loadFromConfig();
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer localPlayer = minecraft.player;
        HUD_INERTIA.update(
            localPlayer,
            partialTick,
            HUD_INERTIA_PARAMS
                .set(
                    inertiaEnabled,
                    inertiaIntensity,
                    yawInertiaStrength,
                    pitchInertiaStrength,
                    maxViewOffset,
                    maxRollDegrees,
                    dampingStrength,
                    returnSpeed,
                    walkSideAmplitude,
                    walkVerticalAmplitude,
                    walkRollAmplitude,
                    walkStepDuration,
                    walkSpringStrength,
                    walkDamping,
                    walkReturnToCenterSpeed,
                    sprintWalkMultiplier,
                    maxWalkOffsetX,
                    maxWalkOffsetY,
                    maxWalkRoll));
    }

    /**
     * Sets the filter on all five HUD textures once after a change, then clears the dirty flag.
     */
    private static void applyConfiguredTextureFilterIfNeeded() {
        if (!textureFilterDirty) {
            return;
        }

        applyTextureFilter(RightHud.ENERGY_BAR_ACTIVE, textureSmooth, textureMipmap);
        applyTextureFilter(RightHud.ENERGY_BAR_OFF, textureSmooth, textureMipmap);
        applyTextureFilter(RightHud.MODES_ACTIVE, textureSmooth, textureMipmap);
        applyTextureFilter(RightHud.MODES_OFF, textureSmooth, textureMipmap);
        applyTextureFilter(RightHud.ARMOR_MODE_OVERLAY, textureSmooth, textureMipmap);

        textureFilterDirty = false;
    }

    private static void applyTextureFilter(ResourceLocation textureId, boolean smooth, boolean mipmap) {
        AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(textureId);
        texture.setFilter(smooth, mipmap);
    }

    /**
     * Source width that shows the given number of cells; 0 gives 0, and 20 gives the full 450
     * rather than 16 + 360 + 60 = 436, so the right margin is shown only when the bar is full.
     */
    private static int fillWidthForSegments(int segmentCount) {
        int count = Mth.clamp(segmentCount, 0, ENERGY_SEGMENTS);
        if (count <= 0) {
            return 0;
        }
        if (count >= ENERGY_SEGMENTS) {
            return RightHud.ACTIVE_SRC_W;
        }
        return ENERGY_SEGMENTS_LEFT_PADDING_PX
            + (count * ENERGY_SEGMENT_WIDTH_PX)
            + (count * ENERGY_SEGMENT_GAP_PX);
    }

    /**
     * Reads and clamps every setting, then drops the mesh, resets the intro state and marks the
     * textures for refiltering; the HUD offsets are taken as they are, without a clamp.
     */
    public static void loadFromConfig() {
        hudEnabled = NanosuitClientConfig.hudEnabled();
        hudOffsetX = NanosuitClientConfig.hudOffsetX();
        hudOffsetY = NanosuitClientConfig.hudOffsetY();
        hudScale = Mth.clamp(NanosuitClientConfig.hudScale(), MIN_HUD_SCALE, MAX_HUD_SCALE);
        armorModeOverlayScale = Mth.clamp(NanosuitClientConfig.armorModeOverlayScale(), MIN_ARMOR_MODE_OVERLAY_SCALE, MAX_ARMOR_MODE_OVERLAY_SCALE);
        offLayerAlpha = Mth.clamp(NanosuitClientConfig.offLayerAlpha(), MIN_OFF_LAYER_ALPHA, MAX_OFF_LAYER_ALPHA);
        textureSmooth = NanosuitClientConfig.textureSmooth();
        textureMipmap = NanosuitClientConfig.textureMipmap();
        inertiaEnabled = NanosuitClientConfig.inertiaEnabled();
        inertiaIntensity = Mth.clamp(NanosuitClientConfig.inertiaIntensity(), MIN_INERTIA_INTENSITY, MAX_INERTIA_INTENSITY);
        walkSideAmplitude = Mth.clamp(NanosuitClientConfig.walkSideAmplitude(), MIN_STEP_AMPLITUDE, MAX_STEP_AMPLITUDE);
        walkVerticalAmplitude = Mth.clamp(NanosuitClientConfig.walkVerticalAmplitude(), MIN_STEP_AMPLITUDE, MAX_STEP_AMPLITUDE);
        // The walk roll amplitude is clamped to 0..10.
        walkRollAmplitude = Mth.clamp(NanosuitClientConfig.walkRollAmplitude(), MIN_STEP_AMPLITUDE, MAX_MAX_ROLL);
        walkStepDuration = Mth.clamp(NanosuitClientConfig.walkStepDuration(), MIN_WALK_STEP_DURATION, MAX_WALK_STEP_DURATION);
        walkSpringStrength = Mth.clamp(NanosuitClientConfig.walkSpringStrength(), MIN_WALK_SPRING, MAX_WALK_SPRING);
        walkDamping = Mth.clamp(NanosuitClientConfig.walkDamping(), MIN_WALK_DAMPING, MAX_WALK_DAMPING);
        walkReturnToCenterSpeed = Mth.clamp(NanosuitClientConfig.walkReturnToCenterSpeed(), MIN_WALK_RETURN_SPEED, MAX_WALK_RETURN_SPEED);
        sprintWalkMultiplier = Mth.clamp(NanosuitClientConfig.sprintWalkMultiplier(), MIN_SPRINT_WALK_MULT, MAX_SPRINT_WALK_MULT);
        maxWalkOffsetX = Mth.clamp(NanosuitClientConfig.maxWalkOffsetX(), MIN_MAX_WALK_OFFSET, MAX_MAX_WALK_OFFSET);
        maxWalkOffsetY = Mth.clamp(NanosuitClientConfig.maxWalkOffsetY(), MIN_MAX_WALK_OFFSET, MAX_MAX_WALK_OFFSET);
        maxWalkRoll = Mth.clamp(NanosuitClientConfig.maxWalkRoll(), MIN_MAX_WALK_ROLL, MAX_MAX_WALK_ROLL);
        yawInertiaStrength = Mth.clamp(NanosuitClientConfig.yawInertiaStrength(), MIN_INERTIA_STRENGTH, MAX_INERTIA_STRENGTH);
        pitchInertiaStrength = Mth.clamp(NanosuitClientConfig.pitchInertiaStrength(), MIN_INERTIA_STRENGTH, MAX_INERTIA_STRENGTH);
        maxViewOffset = Mth.clamp(NanosuitClientConfig.maxViewOffset(), MIN_MAX_OFFSET, MAX_MAX_OFFSET);
        maxRollDegrees = Mth.clamp(NanosuitClientConfig.maxRollDegrees(), MIN_MAX_ROLL, MAX_MAX_ROLL);
        dampingStrength = Mth.clamp(NanosuitClientConfig.dampingStrength(), MIN_DAMPING, MAX_DAMPING);
        returnSpeed = Mth.clamp(NanosuitClientConfig.returnSpeed(), MIN_RETURN_SPEED, MAX_RETURN_SPEED);
        refreshArmorOverlayIntroSettingsFromConfig();
        armorOverlayGridLayout = OverlayGridLayout.EMPTY;
        resetArmorOverlayIntroState();
        textureFilterDirty = true;
        configInitialized = true;
    }

    /**
     * Offsets are stored unclamped and written back to the config at once.
     */
    public static void setHudOffsetX(int offset) {
        hudOffsetX = offset;
        NanosuitClientConfig.setHudOffsetX(hudOffsetX);
    }

    public static void setHudOffsetY(int offset) {
        hudOffsetY = offset;
        NanosuitClientConfig.setHudOffsetY(hudOffsetY);
    }

    /**
     * Applies both deltas through the setters, so each axis is written to the config.
     */
    public static void moveHudOffset(int dx, int dy) {
        setHudOffsetX(hudOffsetX + dx);
        setHudOffsetY(hudOffsetY + dy);
    }

    public static void resetHudOffset() {
        setHudOffsetX(DEFAULT_HUD_OFFSET_X);
        setHudOffsetY(DEFAULT_HUD_OFFSET_Y);
    }

    public static int getHudOffsetX() {
        return hudOffsetX;
    }

    public static int getHudOffsetY() {
        return hudOffsetY;
    }

    /**
     * Exposes the group centre that this HUD draws around, so other elements can line up with it.
     */
    public static float getRightHudGroupCenterX(int screenWidth) {
        return RightHud.centerX(screenWidth, hudOffsetX, hudScale);
    }

    public static float getRightHudGroupCenterY(int screenHeight) {
        return RightHud.centerY(screenHeight, hudOffsetY, hudScale);
    }

    /**
     * Returns early when nothing changed, so the config is not rewritten and the textures are not
     * refiltered.
     */
    public static void setTextureFilter(boolean smooth, boolean mipmap) {
        if (textureSmooth == smooth && textureMipmap == mipmap) {
            return;
        }
        textureSmooth = smooth;
        textureMipmap = mipmap;
        NanosuitClientConfig.setTextureSmooth(textureSmooth);
        NanosuitClientConfig.setTextureMipmap(textureMipmap);
        textureFilterDirty = true;
    }

    public static boolean isTextureSmooth() {
        return textureSmooth;
    }

    public static boolean isTextureMipmap() {
        return textureMipmap;
    }

    /**
     * Clamped before storing; adding 0.2 to a scale of 4.9 stores 5.0.
     */
    public static void setHudScale(float scale) {
        hudScale = Mth.clamp(scale, MIN_HUD_SCALE, MAX_HUD_SCALE);
        NanosuitClientConfig.setHudScale(hudScale);
    }

    /**
     * Returns the stored, clamped value, which can differ from the old scale plus delta.
     */
    public static float addHudScale(float delta) {
        setHudScale(hudScale + delta);
        return hudScale;
    }

    public static void resetHudScale() {
        setHudScale(DEFAULT_HUD_SCALE);
    }

    public static float getHudScale() {
        return hudScale;
    }

    /**
     * Clamped to 0.25..2.0 and written to the config.
     */
    public static void setArmorModeOverlayScale(float scale) {
        armorModeOverlayScale = Mth.clamp(scale, MIN_ARMOR_MODE_OVERLAY_SCALE, MAX_ARMOR_MODE_OVERLAY_SCALE);
        NanosuitClientConfig.setArmorModeOverlayScale(armorModeOverlayScale);
    }

    public static float getArmorModeOverlayScale() {
        return armorModeOverlayScale;
    }

    /**
     * Clamped to 0..1 and written to the config.
     */
    public static void setOffLayerAlpha(float alpha) {
        offLayerAlpha = Mth.clamp(alpha, MIN_OFF_LAYER_ALPHA, MAX_OFF_LAYER_ALPHA);
        NanosuitClientConfig.setOffLayerAlpha(offLayerAlpha);
    }

    public static float addOffLayerAlpha(float delta) {
        setOffLayerAlpha(offLayerAlpha + delta);
        return offLayerAlpha;
    }

    public static void resetOffLayerAlpha() {
        setOffLayerAlpha(DEFAULT_OFF_LAYER_ALPHA);
    }

    public static float getOffLayerAlpha() {
        return offLayerAlpha;
    }

    /**
     * Both walk-offset limits are clamped to 0..80 and written back.
     */
    public static void setMaxWalkOffsetX(float value) {
        maxWalkOffsetX = Mth.clamp(value, MIN_MAX_WALK_OFFSET, MAX_MAX_WALK_OFFSET);
        NanosuitClientConfig.setMaxWalkOffsetX(maxWalkOffsetX);
    }

    public static void setMaxWalkOffsetY(float value) {
        maxWalkOffsetY = Mth.clamp(value, MIN_MAX_WALK_OFFSET, MAX_MAX_WALK_OFFSET);
        NanosuitClientConfig.setMaxWalkOffsetY(maxWalkOffsetY);
    }

    public static float getMaxWalkOffsetX() {
        return maxWalkOffsetX;
    }

    public static float getMaxWalkOffsetY() {
        return maxWalkOffsetY;
    }

    /**
     * Takes effect on the next frame; when disabled, the render path resets the intro state and
     * returns early.
     */
    public static void setHudEnabled(boolean enabled) {
        hudEnabled = enabled;
        NanosuitClientConfig.setHudEnabled(hudEnabled);
    }

    /**
     * Flips the flag through setHudEnabled, so the new state is also written to the config.
     */
    public static boolean toggleHudEnabled() {
        setHudEnabled(!hudEnabled);
        return hudEnabled;
    }

    public static boolean isHudEnabled() {
        return hudEnabled;
    }

    /**
     * Texture ids and source geometry of the right-hand HUD group, together with the helpers that
     * place it from the bottom-right corner.
     */
    private static final class RightHud {
        private static final ResourceLocation ENERGY_BAR_ACTIVE = new ResourceLocation("crysismod", "textures/gui/energy_bar_active.png");
        private static final ResourceLocation ENERGY_BAR_OFF = new ResourceLocation("crysismod", "textures/gui/energy_bar_off.png");
        private static final ResourceLocation MODES_ACTIVE = new ResourceLocation("crysismod", "textures/gui/light_mods.png");
        private static final ResourceLocation MODES_OFF = new ResourceLocation("crysismod", "textures/gui/off_mods.png");
        private static final ResourceLocation ARMOR_MODE_OVERLAY = new ResourceLocation("crysismod", "textures/gui/armor_mode_overlay.png");

        /**
         * Gap in GUI pixels between the group and the right and bottom screen edges.
         */
        private static final int ANCHOR_PADDING = 12;
        private static final int ACTIVE_SRC_W = 450;
        private static final int ACTIVE_SRC_H = 180;
        private static final int OFF_SRC_W = 450;
        private static final int OFF_SRC_H = 180;
        private static final int MODES_SRC_W = 450;
        private static final int MODES_SRC_H = 300;
        /**
         * The mode strips hold three columns of 150 pixels, filling the 450-pixel width.
         */
        private static final int MODES_COUNT = 3;
        private static final int MODES_SEGMENT_W = 150;

        /**
         * Column order in the mode textures: armor, sprint, cloak.
         */
        private static final int ARMOR_MODE_INDEX = 0;
        private static final int SPRINT_MODE_INDEX = 1;
        private static final int CLOAK_MODE_INDEX = 2;

        /**
         * Right edge, minus padding, minus half the scaled bar width, plus the offset; the bar's
         * width sets the centre for every element of the group.
         */
        private static float centerX(int screenWidth, int offsetX, float hudScale) {
            return screenWidth - ANCHOR_PADDING - (ACTIVE_SRC_W * hudScale * 0.5f) + offsetX;
        }

        private static float centerY(int screenHeight, int offsetY, float hudScale) {
            return screenHeight - ANCHOR_PADDING - (ACTIVE_SRC_H * hudScale * 0.5f) + offsetY;
        }

        /**
         * Rounded so that each layer starts on a whole GUI pixel.
         */
        private static int topLeftXFromCenter(float centerX, int srcWidth, float hudScale) {
            return Math.round(centerX - (srcWidth * hudScale * 0.5f));
        }

        private static int topLeftYFromCenter(float centerY, int srcHeight, float hudScale) {
            return Math.round(centerY - (srcHeight * hudScale * 0.5f));
        }
    }

    /**
     * Result of one animation step: whether to draw, whether to warp, progress, direction and
     * whether an animation is running.
     */
    private record OverlayAnimationFrame(boolean shouldRender, boolean animated, float progress, int direction, boolean playing) {
    }


    /**
     * Immutable copy of the shared inertia values, with ZERO for no motion.
     */
    public record HudInertiaSnapshot(float offsetX, float offsetY, float rollDeg) {
        public static final HudInertiaSnapshot ZERO = new HudInertiaSnapshot(0.0f, 0.0f, 0.0f);
    }

    /**
     * Precomputed warp mesh for one screen size and density, with per-vertex arrays indexed row *
     * (cols + 1) + col.
     */
    private static final class OverlayGridLayout {
        /**
         * All sizes are zero and the arrays empty; because the segment count is always at least 8,
         * matches never succeeds for this value.
         */
        private static final OverlayGridLayout EMPTY = new OverlayGridLayout(
            0, 0, 0, 0, 0,
            new float[0], new float[0], new float[0], new float[0], new float[0], new float[0], new float[0], new float[0]
        );

        private final int screenWidth;
        private final int screenHeight;
        /**
         * The clamped segment count it was built for, which matches compares against.
         */
        private final int segmentTarget;
        private final int cols;
        private final int rows;
        private final int vertexCount;
        /**
         * Rest position and texture coordinate of each vertex, fixed at build time.
         */
        private final float[] baseX;
        private final float[] baseY;
        private final float[] u;
        private final float[] v;
        /**
         * Unit direction from the screen centre that each vertex is pushed along at the start of
         * the intro.
         */
        private final float[] dirX;
        private final float[] dirY;
        /**
         * Distance from the centre as a fraction of the half-diagonal, from 0 to 1.
         */
        private final float[] normalizedRadius;
        /**
         * Distance in oval units: below 1 inside the central ellipse, 1 on it.
         */
        private final float[] ellipseDistance;
        /**
         * Working positions that computeArmorOverlayWarpVertices overwrites each frame.
         */
        private float[] warpX;
        private float[] warpY;

        private OverlayGridLayout(int screenWidth, int screenHeight, int segmentTarget, int cols, int rows,
                                  float[] baseX, float[] baseY, float[] u, float[] v,
                                  float[] dirX, float[] dirY, float[] normalizedRadius, float[] ellipseDistance) {
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            this.segmentTarget = segmentTarget;
            this.cols = cols;
            this.rows = rows;
            // The vertex count comes from the rest-position array, so every array must have that
            // same length.
            this.vertexCount = baseX.length;
            this.baseX = baseX;
            this.baseY = baseY;
            this.u = u;
            this.v = v;
            this.dirX = dirX;
            this.dirY = dirY;
            this.normalizedRadius = normalizedRadius;
            this.ellipseDistance = ellipseDistance;
            this.warpX = new float[vertexCount];
            this.warpY = new float[vertexCount];
        }

        private boolean matches(int width, int height, int segmentCount) {
            return width == screenWidth && height == screenHeight && segmentCount == segmentTarget;
        }

        /**
         * The constructor already sizes the arrays to vertexCount, so this normally returns at
         * once.
         */
        private void ensureWarpCapacity() {
            if (warpX.length == vertexCount && warpY.length == vertexCount) {
                return;
            }
            warpX = new float[vertexCount];
            warpY = new float[vertexCount];
        }

        /**
         * Chooses a column count close to the screen's aspect ratio and enough rows to reach the
         * target, then fills the per-vertex arrays; for 480x270 and 48 segments this gives 9
         * columns, 6 rows and 70 vertices.
         */
        private static OverlayGridLayout build(int screenWidth, int screenHeight, int segmentCount) {
            int clampedSegments = Mth.clamp(segmentCount, MIN_ARMOR_OVERLAY_INTRO_SEGMENT_COUNT, MAX_ARMOR_OVERLAY_INTRO_SEGMENT_COUNT);
            float aspect = screenHeight <= 0 ? 1.0f : (float) screenWidth / (float) screenHeight;
            // The aspect floor of 0.25 still gives tall windows a usable column count; the square
            // root of segments times aspect splits the target into cells that are close to square
            // on screen.
            int cols = Math.max(1, Math.round((float) Math.sqrt(clampedSegments * Math.max(0.25f, aspect))));
            int rows = Math.max(1, Mth.ceil((float) clampedSegments / (float) cols));
            int vCols = cols + 1;
            int vRows = rows + 1;
            int total = vCols * vRows;

            float[] baseX = new float[total];
            float[] baseY = new float[total];
            float[] u = new float[total];
            float[] v = new float[total];
            float[] dirX = new float[total];
            float[] dirY = new float[total];
            float[] normalizedRadius = new float[total];
            float[] ellipseDistance = new float[total];

            float centerX = screenWidth * 0.5f;
            float centerY = screenHeight * 0.5f;
            // Half of the screen diagonal, 275.4 for 480x270, which normalizedRadius divides by.
            float maxRadius = (float) Math.sqrt((centerX * centerX) + (centerY * centerY));
            // Radii are a quarter of the width and height, 120 and 67.5 for 480x270, with a floor
            // of 1 so the divisions below stay safe.
            float ovalRadiusX = Math.max(1.0f, screenWidth * ARMOR_OVERLAY_OVAL_WIDTH_RATIO * 0.5f);
            float ovalRadiusY = Math.max(1.0f, screenHeight * ARMOR_OVERLAY_OVAL_HEIGHT_RATIO * 0.5f);

            int index = 0;
            for (int row = 0; row < vRows; row++) {
                // Rows and columns are spaced evenly, with the last row and column on the far
                // screen edges.
                float y = screenHeight * ((float) row / (float) rows);
                for (int col = 0; col < vCols; col++) {
                    float x = screenWidth * ((float) col / (float) cols);
                    baseX[index] = x;
                    baseY[index] = y;
                    // UV equals the fraction across the screen, so at rest the mesh shows the
                    // texture exactly as the static blit does.
                    u[index] = screenWidth <= 0 ? 0.0f : (x / (float) screenWidth);
                    v[index] = screenHeight <= 0 ? 0.0f : (y / (float) screenHeight);

                    float dx = x - centerX;
                    float dy = y - centerY;
                    float len = (float) Math.sqrt((dx * dx) + (dy * dy));
                    // A vertex on the exact centre has no outward direction, so it is given
                    // straight up.
                    if (len < MIN_EASING_SOFTNESS) {
                        dirX[index] = 0.0f;
                        dirY[index] = -1.0f;
                    } else {
                        dirX[index] = dx / len;
                        dirY[index] = dy / len;
                    }

                    normalizedRadius[index] = maxRadius <= MIN_EASING_SOFTNESS ? 0.0f : Mth.clamp(len / maxRadius, 0.0f, 1.0f);
                    float nx = dx / ovalRadiusX;
                    float ny = dy / ovalRadiusY;
                    // For a 480x270 corner, dx/120 = 2 and dy/67.5 = 2, giving a distance of about
                    // 2.83, well outside the oval.
                    ellipseDistance[index] = (float) Math.sqrt((nx * nx) + (ny * ny));
                    index++;
                }
            }

            return new OverlayGridLayout(screenWidth, screenHeight, clampedSegments, cols, rows, baseX, baseY, u, v, dirX, dirY, normalizedRadius, ellipseDistance);
        }
    }

}
