/*
 * Draws the suit energy as a zero-padded "NNN%" text with stacked shadow copies, after the vanilla
 * hotbar overlay, when the player wears a full set. Position, scale, rotation, tilt, shear, layer
 * spacing and color live in static fields. They are loaded from NanosuitClientConfig on first use,
 * clamped to the MIN/MAX ranges, changed through clamping setters, and written back only by
 * persistAllToConfig. Rendering prepares the shared HUD frame and the right-group inertia
 * transform, then moves to the anchor, rotates, scales and shears. It draws six shadow layers from
 * back to front, then the main text, then a faint highlight.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import com.mojang.math.Axis;

import io.github.zenritor.crysismod.nanosuit.config.NanosuitClientConfig;
import io.github.zenritor.crysismod.nanosuit.energy.INanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanosuitPerspectiveDebugOverlay {
    // Дефолти перспективного «%» енергії при повному сеті.
    private static final int DEFAULT_OFFSET_X = -56;
    private static final int DEFAULT_OFFSET_Y = -8;
    private static final float DEFAULT_SCALE_X = 0.89533126f;
    private static final float DEFAULT_SCALE_Y = 0.9f;
    private static final float DEFAULT_ROTATION_DEG = 0.0f;
    private static final float DEFAULT_TILT = 0.8f;
    private static final float DEFAULT_VERTICAL_SKEW_DOWN = 0.16084337f;
    private static final float DEFAULT_TEXT_SIZE = 1.1667922f;
    private static final float DEFAULT_LAYER_SPACING = 0.0f;
    private static final float DEFAULT_ENERGY_PERCENT_COLOR_R = 0.6039216f;
    private static final float DEFAULT_ENERGY_PERCENT_COLOR_G = 0.9843137f;
    private static final float DEFAULT_ENERGY_PERCENT_COLOR_B = 1.0f;
    private static final float DEFAULT_ENERGY_PERCENT_ALPHA = 1.0f;
    /**
     * Number of darkened copies drawn behind the main text, from the deepest layer down to layer
     * 1.
     */
    private static final int DEPTH_LAYERS = 6;
    /**
     * These bounds clamp both the config load and the setters, so the live fields below stay
     * inside them whichever path set them.
     */
    private static final int MIN_OFFSET = -500;
    private static final int MAX_OFFSET = 500;
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 4.0f;
    private static final float MIN_ROTATION = -80.0f;
    private static final float MAX_ROTATION = 80.0f;
    private static final float MIN_TILT = -3.0f;
    private static final float MAX_TILT = 3.0f;
    private static final float MIN_VERTICAL_SKEW_DOWN = -1.2f;
    private static final float MAX_VERTICAL_SKEW_DOWN = 1.2f;
    private static final float MIN_TEXT_SIZE = 0.5f;
    private static final float MAX_TEXT_SIZE = 6.0f;
    private static final float MIN_LAYER_SPACING = 0.0f;
    private static final float MAX_LAYER_SPACING = 6.0f;
    /**
     * Live values read on every render; they start at the defaults and are replaced by the first
     * ensureConfigLoaded.
     */
    private static int offsetX = DEFAULT_OFFSET_X;
    private static int offsetY = DEFAULT_OFFSET_Y;
    private static float scaleX = DEFAULT_SCALE_X;
    private static float scaleY = DEFAULT_SCALE_Y;
    private static float rotationDeg = DEFAULT_ROTATION_DEG;
    private static float tilt = DEFAULT_TILT;
    private static float verticalSkewDown = DEFAULT_VERTICAL_SKEW_DOWN;
    private static float textSize = DEFAULT_TEXT_SIZE;
    private static float layerSpacing = DEFAULT_LAYER_SPACING;
    private static float energyPercentColorR = DEFAULT_ENERGY_PERCENT_COLOR_R;
    private static float energyPercentColorG = DEFAULT_ENERGY_PERCENT_COLOR_G;
    private static float energyPercentColorB = DEFAULT_ENERGY_PERCENT_COLOR_B;
    private static float energyPercentAlpha = DEFAULT_ENERGY_PERCENT_ALPHA;
    /**
     * Set once by loadFromConfig and never cleared, so later changes to the config are not read
     * again by this class.
     */
    private static boolean configInitialized;

    private NanosuitPerspectiveDebugOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        // The Post event fires for every overlay; only the hotbar's pass draws, so the text is
        // drawn at most once per frame.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91066_.f_92062_ || !NanosuitArmorUtil.hasFullSet(player)) {
            return;
        }
        ensureConfigLoaded();
        int energyPercent = resolveEnergyPercent(player);
        int clampedPercent = Mth.m_14045_(energyPercent, 0, 100);
        // Pads the number to three digits: 7 becomes "007%" and 100 becomes "100%".
        String energyText = String.format(Locale.ROOT, "%03d%%", clampedPercent);

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        int screenCenterX = screenWidth / 2;
        int screenCenterY = screenHeight / 2;
        // Якір у правій HUD-групі.
        float centerX = NanosuitHudOverlay.getRightHudGroupCenterX(screenWidth) + offsetX;
        float centerY = NanosuitHudOverlay.getRightHudGroupCenterY(screenHeight) + offsetY;

        int textWidth = minecraft.f_91062_.m_92895_(energyText);
        int lineHeight = minecraft.f_91062_.f_205743_;
        // Negative half-width and half-height centre the text on the origin after translation; for
        // example, a 24 px wide string gives baseX -12.
        float baseX = -textWidth * 0.5f;
        float baseY = -lineHeight * 0.5f;

        // Saves the pose state that the last call in this method restores, so the transforms below
        // do not carry over into later HUD drawing.
        guiGraphics.m_280168_().m_85836_();
        // The shared frame and the inertia transform come before the local transforms, so this
        // text moves with the rest of the right HUD group.
        NanosuitHudMasterCompositor.prepareSharedHudFrame(event);
        // Спільний інерційний transform правої HUD-групи.
        NanosuitHudOverlay.applySharedRightHudInertiaTransform(guiGraphics, screenCenterX, screenCenterY);
        guiGraphics.m_280168_().m_252880_(centerX, centerY, 0.0f);
        guiGraphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(rotationDeg));
        // With the defaults, the horizontal scale is 1.1667922 × 0.89533126 ≈ 1.045 and the
        // vertical scale is 1.1667922 × 0.9 ≈ 1.050.
        guiGraphics.m_280168_().m_85841_(textSize * scaleX, textSize * scaleY, 1.0f);
        applyVerticalSkewDown(guiGraphics, baseX);

        // The highlight keeps the main color and cuts alpha to about 80 of 255 when
        // energyPercentAlpha is 1.
        int mainColor = toArgb(energyPercentColorR, energyPercentColorG, energyPercentColorB, energyPercentAlpha);
        int highlightColor = toArgb(
                energyPercentColorR,
                energyPercentColorG,
                energyPercentColorB,
                energyPercentAlpha * 0.3137255f
        );
        // Deepest layer first, so nearer copies paint over farther ones and the main text ends on
        // top. With the default layerSpacing of 0, every copy lands on the base position.
        for (int layer = DEPTH_LAYERS; layer >= 1; layer--) {
            float depth = layer * layerSpacing;
            // Each layer moves right by tilt × depth and up by 0.55 × depth; for example, spacing
            // 2 and tilt 0.8 put layer 6 at depth 12, shifted 9.6 px right and 6.6 px up.
            float layerShiftX = tilt * depth;
            float layerShiftY = -0.55f * depth;
            // Alpha grows with depth: layer 1 gives 42/255 and layer 6 gives 132/255. The 220/255
            // cap would only apply from layer 11 onward. The result is then multiplied by
            // energyPercentAlpha.
            float layerAlpha = Mth.m_14036_((24 + layer * 18) / 255.0f, 0.0f, 220.0f / 255.0f) * energyPercentAlpha;
            // Shadows use 18% of each color channel, so they are much darker than the main text.
            int color = toArgb(
                    energyPercentColorR * 0.18f,
                    energyPercentColorG * 0.18f,
                    energyPercentColorB * 0.18f,
                    layerAlpha
            );
            guiGraphics.m_280056_(
                    minecraft.f_91062_,
                    energyText,
                    Math.round(baseX + layerShiftX),
                    Math.round(baseY + layerShiftY),
                    color,
                    false
            );
        }
        guiGraphics.m_280056_(minecraft.f_91062_, energyText, Math.round(baseX), Math.round(baseY), mainColor, false);
        // The highlight sits tilt × 0.6 px right and 1 px up; with the default tilt of 0.8 the
        // 0.48 px offset rounds to 0, so only the vertical offset shows.
        guiGraphics.m_280056_(
                minecraft.f_91062_,
                energyText,
                Math.round(baseX + tilt * 0.60f),
                Math.round(baseY - 1.0f),
                highlightColor,
                false
        );
        guiGraphics.m_280168_().m_85849_();
    }

    private static void applyVerticalSkewDown(GuiGraphics guiGraphics, float pivotX) {
        // Skips the extra matrix work when the skew is effectively zero.
        if (Math.abs(verticalSkewDown) < 0.0001f) {
            return;
        }
        // The entry set here adds verticalSkewDown times x to y. With the pivot translations
        // around it, y shifts by k × (x + pivotX). With pivotX = baseX = -w/2, the right edge of
        // the text stays in place and the left edge moves by -k × w.
        Matrix4f shear = new Matrix4f().identity().m01(verticalSkewDown);
        guiGraphics.m_280168_().m_252880_(-pivotX, 0.0f, 0.0f);
        guiGraphics.m_280168_().m_252931_(shear);
        guiGraphics.m_280168_().m_252880_(pivotX, 0.0f, 0.0f);
    }

    /**
     * Treats 100 energy as 100%, and a missing capability as 0. Math.round maps 57.4 to 57 and
     * 57.5 to 58, and anything above 100 gives 100.
     */
    private static int resolveEnergyPercent(LocalPlayer player) {
        float energy = player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY)
                .map((INanosuitEnergy energyCapability) -> energyCapability.getEnergy())
                .orElse(0.0f);
        float normalized = Mth.m_14036_(energy / 100.0f, 0.0f, 1.0f);
        return Mth.m_14045_(Math.round(normalized * 100.0f), 0, 100);
    }

    /**
     * Each channel is clamped to 0–1, scaled by 255 and truncated, so 0.5 gives 127, not 128.
     * Alpha fills the top byte, so an alpha of 0.5 or more makes the int negative while the bits
     * stay correct.
     */
    private static int toArgb(float red, float green, float blue, float alpha) {
        int a = (int) (Mth.m_14036_(alpha, 0.0f, 1.0f) * 255.0f);
        int r = (int) (Mth.m_14036_(red, 0.0f, 1.0f) * 255.0f);
        int g = (int) (Mth.m_14036_(green, 0.0f, 1.0f) * 255.0f);
        int b = (int) (Mth.m_14036_(blue, 0.0f, 1.0f) * 255.0f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Every stored value passes through the same clamps as the setters, so out-of-range config
     * entries are pulled into range. The flag is set only after all fields are assigned.
     */
    private static void loadFromConfig() {
        offsetX = Mth.m_14045_(NanosuitClientConfig.perspectiveDebugOffsetX(), MIN_OFFSET, MAX_OFFSET);
        offsetY = Mth.m_14045_(NanosuitClientConfig.perspectiveDebugOffsetY(), MIN_OFFSET, MAX_OFFSET);
        scaleX = Mth.m_14036_(NanosuitClientConfig.perspectiveDebugScaleX(), MIN_SCALE, MAX_SCALE);
        scaleY = Mth.m_14036_(NanosuitClientConfig.perspectiveDebugScaleY(), MIN_SCALE, MAX_SCALE);
        rotationDeg = Mth.m_14036_(NanosuitClientConfig.perspectiveDebugRotation(), MIN_ROTATION, MAX_ROTATION);
        tilt = Mth.m_14036_(NanosuitClientConfig.perspectiveDebugTilt(), MIN_TILT, MAX_TILT);
        verticalSkewDown = Mth.m_14036_(
                NanosuitClientConfig.perspectiveDebugVerticalSkewDown(),
                MIN_VERTICAL_SKEW_DOWN,
                MAX_VERTICAL_SKEW_DOWN
        );
        textSize = Mth.m_14036_(NanosuitClientConfig.perspectiveDebugTextSize(), MIN_TEXT_SIZE, MAX_TEXT_SIZE);
        layerSpacing = Mth.m_14036_(
                NanosuitClientConfig.perspectiveDebugLayerSpacing(),
                MIN_LAYER_SPACING,
                MAX_LAYER_SPACING
        );
        energyPercentColorR = Mth.m_14036_(NanosuitClientConfig.perspectiveDebugEnergyPercentColorR(), 0.0f, 1.0f);
        energyPercentColorG = Mth.m_14036_(NanosuitClientConfig.perspectiveDebugEnergyPercentColorG(), 0.0f, 1.0f);
        energyPercentColorB = Mth.m_14036_(NanosuitClientConfig.perspectiveDebugEnergyPercentColorB(), 0.0f, 1.0f);
        energyPercentAlpha = Mth.m_14036_(NanosuitClientConfig.perspectiveDebugEnergyPercentAlpha(), 0.0f, 1.0f);
        configInitialized = true;
    }

    /** Reads the saved settings once, before a screen shows them or a write saves them all. */
    static void ensureConfigLoaded() {
        if (!configInitialized) {
            loadFromConfig();
        }
    }

    public static int getOffsetX() {
        return offsetX;
    }

    public static int getOffsetY() {
        return offsetY;
    }

    public static float getScaleX() {
        return scaleX;
    }

    public static float getScaleY() {
        return scaleY;
    }

    public static float getRotationDeg() {
        return rotationDeg;
    }

    public static float getTilt() {
        return tilt;
    }

    public static float getTextSize() {
        return textSize;
    }

    public static float getVerticalSkewDown() {
        return verticalSkewDown;
    }

    public static float getLayerSpacing() {
        return layerSpacing;
    }

    public static float getEnergyPercentColorR() {
        return energyPercentColorR;
    }

    public static float getEnergyPercentColorG() {
        return energyPercentColorG;
    }

    public static float getEnergyPercentColorB() {
        return energyPercentColorB;
    }

    public static float getEnergyPercentAlpha() {
        return energyPercentAlpha;
    }

    /**
     * Hex #AARRGGBB текущего цвета «%» энергии.
     */
    public static String getEnergyPercentColorHex() {
        ensureConfigLoaded();
        int argb = toArgb(
                energyPercentColorR,
                energyPercentColorG,
                energyPercentColorB,
                energyPercentAlpha);
        // %08x prints a negative int as its 32-bit pattern, so an opaque color comes out as "#ff"
        // followed by six more digits.
        return String.format(Locale.ROOT, "#%08x", argb);
    }

    /** Дефолтный цвет «%» энергии в hex #AARRGGBB. */
    public static String defaultEnergyPercentColorHex() {
        int argb = toArgb(
                DEFAULT_ENERGY_PERCENT_COLOR_R,
                DEFAULT_ENERGY_PERCENT_COLOR_G,
                DEFAULT_ENERGY_PERCENT_COLOR_B,
                DEFAULT_ENERGY_PERCENT_ALPHA);
        return String.format(Locale.ROOT, "#%08x", argb);
    }

    /**
     * The setters clamp but do not save; persistAllToConfig has to be called for a change to reach
     * the config.
     */
    public static void setOffsetX(int value) {
        offsetX = Mth.m_14045_(value, MIN_OFFSET, MAX_OFFSET);
    }

    public static void setOffsetY(int value) {
        offsetY = Mth.m_14045_(value, MIN_OFFSET, MAX_OFFSET);
    }

    /**
     * Записывает текущие значения в клиентский конфиг.
     */
    public static void persistAllToConfig() {
        // Writes all thirteen live values, including any that were never changed, so the fields
        // should be loaded first.
        NanosuitClientConfig.setPerspectiveDebugOffsetX(offsetX);
        NanosuitClientConfig.setPerspectiveDebugOffsetY(offsetY);
        NanosuitClientConfig.setPerspectiveDebugScaleX(scaleX);
        NanosuitClientConfig.setPerspectiveDebugScaleY(scaleY);
        NanosuitClientConfig.setPerspectiveDebugRotation(rotationDeg);
        NanosuitClientConfig.setPerspectiveDebugTilt(tilt);
        NanosuitClientConfig.setPerspectiveDebugVerticalSkewDown(verticalSkewDown);
        NanosuitClientConfig.setPerspectiveDebugTextSize(textSize);
        NanosuitClientConfig.setPerspectiveDebugLayerSpacing(layerSpacing);
        NanosuitClientConfig.setPerspectiveDebugEnergyPercentColorR(energyPercentColorR);
        NanosuitClientConfig.setPerspectiveDebugEnergyPercentColorG(energyPercentColorG);
        NanosuitClientConfig.setPerspectiveDebugEnergyPercentColorB(energyPercentColorB);
        NanosuitClientConfig.setPerspectiveDebugEnergyPercentAlpha(energyPercentAlpha);
    }

    public static void setScaleX(float value) {
        scaleX = Mth.m_14036_(value, MIN_SCALE, MAX_SCALE);
    }

    public static void setScaleY(float value) {
        scaleY = Mth.m_14036_(value, MIN_SCALE, MAX_SCALE);
    }

    public static void setRotationDeg(float value) {
        rotationDeg = Mth.m_14036_(value, MIN_ROTATION, MAX_ROTATION);
    }

    public static void setTilt(float value) {
        tilt = Mth.m_14036_(value, MIN_TILT, MAX_TILT);
    }

    public static void setVerticalSkewDown(float value) {
        verticalSkewDown = Mth.m_14036_(value, MIN_VERTICAL_SKEW_DOWN, MAX_VERTICAL_SKEW_DOWN);
    }

    public static void setTextSize(float value) {
        textSize = Mth.m_14036_(value, MIN_TEXT_SIZE, MAX_TEXT_SIZE);
    }

    public static void setLayerSpacing(float value) {
        layerSpacing = Mth.m_14036_(value, MIN_LAYER_SPACING, MAX_LAYER_SPACING);
    }

    public static void setEnergyPercentColorR(float value) {
        energyPercentColorR = Mth.m_14036_(value, 0.0f, 1.0f);
    }

    public static void setEnergyPercentColorG(float value) {
        energyPercentColorG = Mth.m_14036_(value, 0.0f, 1.0f);
    }

    public static void setEnergyPercentColorB(float value) {
        energyPercentColorB = Mth.m_14036_(value, 0.0f, 1.0f);
    }

    public static void setEnergyPercentAlpha(float value) {
        energyPercentAlpha = Mth.m_14036_(value, 0.0f, 1.0f);
    }

    /**
     * Разбирает hex ARGB {@code #AARRGGBB} (9 символов с {@code #});
     * при успехе применяет цвет и сохраняет в клиентский конфиг.
     */
    public static void setEnergyPercentColorHex(String value) {
        if (value == null) {
            return;
        }
        String raw = value.trim();
        // Only '#' followed by exactly eight characters is accepted; a six-digit "#RRGGBB" is
        // ignored and leaves the color unchanged.
        if (raw.length() != 9 || raw.charAt(0) != '#') {
            return;
        }
        final int argb;
        try {
            // Parsed as a long because values such as "ff000000" are too large for an int parse;
            // the cast keeps the low 32 bits, which hold all four channels.
            argb = (int) Long.parseLong(raw.substring(1), 16);
        } catch (NumberFormatException ignored) {
            return;
        }
        float alpha = ((argb >>> 24) & 0xFF) / 255.0f;
        float red = ((argb >>> 16) & 0xFF) / 255.0f;
        float green = ((argb >>> 8) & 0xFF) / 255.0f;
        float blue = (argb & 0xFF) / 255.0f;
        // Loads the config before writing, so persistAllToConfig saves the stored values for the
        // other fields instead of the in-class defaults.
        ensureConfigLoaded();
        setEnergyPercentColorR(red);
        setEnergyPercentColorG(green);
        setEnergyPercentColorB(blue);
        setEnergyPercentAlpha(alpha);
        persistAllToConfig();
    }

    /**
     * Goes through the clamping setters and does not save; the defaults reach the config only
     * through a later persistAllToConfig.
     */
    public static void resetDefaults() {
        setOffsetX(DEFAULT_OFFSET_X);
        setOffsetY(DEFAULT_OFFSET_Y);
        setScaleX(DEFAULT_SCALE_X);
        setScaleY(DEFAULT_SCALE_Y);
        setRotationDeg(DEFAULT_ROTATION_DEG);
        setTilt(DEFAULT_TILT);
        setVerticalSkewDown(DEFAULT_VERTICAL_SKEW_DOWN);
        setTextSize(DEFAULT_TEXT_SIZE);
        setLayerSpacing(DEFAULT_LAYER_SPACING);
        setEnergyPercentColorR(DEFAULT_ENERGY_PERCENT_COLOR_R);
        setEnergyPercentColorG(DEFAULT_ENERGY_PERCENT_COLOR_G);
        setEnergyPercentColorB(DEFAULT_ENERGY_PERCENT_COLOR_B);
        setEnergyPercentAlpha(DEFAULT_ENERGY_PERCENT_ALPHA);
    }
}
