/*
 * Declares the client-side nanovision and thermal rendering options as one Forge config spec,
 * split into four named sections, and gives each file-backed option a static getter and a static
 * setter. A static initializer defines every option on a single shared builder in section order
 * and then builds SPEC. Until Forge loads that spec, reading a value handle throws. Getters
 * therefore catch runtime exceptions and return the matching DEFAULT_ constant, and numeric
 * getters clamp again to the same bounds the builder declared. Setters store the value and save
 * the file at once, swallowing runtime failures, and the entity override list is trimmed,
 * validated and de-duplicated before it is stored.
 */
package io.github.zenritor.crysismod.client.nanovision;

import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalEmissionClass;
import io.github.zenritor.crysismod.client.nanovision.thermal.ThermalEntityEffectMode;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

public final class NanovisionConfig {
    /**
     * The builder every option in the static block is defined on. It is declared above that block,
     * and static initializers run in textual order, so it already exists when the block starts. No
     * code in this class uses it after SPEC is built.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * These constants do two jobs: they are the defaults written into a fresh config file, and
     * they are what the getters return when a handle cannot be read. Changing one changes both.
     * The double and int fallbacks are returned without clamping, so each default must stay inside
     * its declared range.
     */
    public static final boolean DEFAULT_NANOVISION_ENABLED = true;
    public static final boolean DEFAULT_NANOVISION_REQUIRES_HELMET = true;
    public static final boolean DEFAULT_NANOVISION_REQUIRES_FULL_SET = false;
    public static final boolean DEFAULT_NANOVISION_USE_NIGHT_VISION = true;
    /**
     * A fixed mode with no handle, no builder entry and no setter. Editing the config file cannot
     * change it, and workingMode always returns this constant.
     */
    public static final NanovisionMode WORKING_NANOVISION_MODE = NanovisionMode.THERMAL_MARKER;
    public static final boolean DEFAULT_NANOVISION_DEBUG = false;
    public static final boolean DEFAULT_POST_SHADER_ENABLED = true;
    public static final boolean DEFAULT_NANOVISION_MOTION_BLUR_ENABLED = true;
    public static final double DEFAULT_NANOVISION_MOTION_BLUR_STRENGTH = 0.22D;
    public static final boolean DEFAULT_NANOVISION_ACTIVATION_WAVE_ENABLED = false;
    public static final double DEFAULT_NANOVISION_ACTIVATION_WORLD_FLASH_STRENGTH = 0.19789719626168223D;
    public static final int DEFAULT_NANOVISION_ENABLED_TEXT_OFFSET_X = 0;
    public static final int DEFAULT_NANOVISION_ENABLED_TEXT_OFFSET_Y = 103;
    public static final boolean DEFAULT_NANOVISION_DEBUG_POST_PASSTHROUGH = false;
    public static final boolean DEFAULT_NANOVISION_DEBUG_OPAQUE_GRAY_ONLY = false;
    public static final boolean DEFAULT_THERMAL_MARKER_ENABLED = true;
    /**
     * Fixed in the same way as the nanovision mode. markerPipelineEnabled reads it through
     * workingThermalEntityEffectMode, so changing this constant changes whether the marker
     * pipeline can run at all.
     */
    public static final ThermalEntityEffectMode WORKING_THERMAL_ENTITY_EFFECT_MODE = ThermalEntityEffectMode.SPECTRAL_MARKER;
    public static final double DEFAULT_THERMAL_MARKER_MAX_DISTANCE = 96.0D;
    public static final boolean DEFAULT_THERMAL_MARKER_RENDER_PLAYERS = true;
    public static final boolean DEFAULT_THERMAL_MARKER_RENDER_ANIMALS = true;
    public static final boolean DEFAULT_THERMAL_MARKER_RENDER_MONSTERS = true;
    public static final boolean DEFAULT_THERMAL_MARKER_RENDER_INVISIBLE = false;
    public static final boolean DEFAULT_THERMAL_MARKER_SKIP_FIRST_PERSON_PLAYER = true;
    /**
     * An immutable empty list. It is the file default for the override list and also the value
     * thermalEntityClassOverrides returns when the read fails, so callers may receive this shared
     * instance and must not try to modify it.
     */
    public static final List<String> DEFAULT_THERMAL_ENTITY_CLASS_OVERRIDES = List.of();
    public static final double DEFAULT_THERMAL_MARKER_INNER_RADIUS_RATIO = 0.48D;
    public static final double DEFAULT_THERMAL_GEOMETRY_DEPTH_STRENGTH = 1.0D;
    public static final double DEFAULT_THERMAL_GEOMETRY_DEPTH_RADIUS = 1.35D;
    public static final double DEFAULT_THERMAL_GEOMETRY_DEPTH_CONTRAST = 1.15D;
    public static final double DEFAULT_THERMAL_IMPROVED_SILHOUETTE_WIDTH = 0.9D;
    public static final double DEFAULT_THERMAL_IMPROVED_RIM_CURVE = 0.82D;
    public static final double DEFAULT_THERMAL_IMPROVED_CORE_HEAT = 0.79D;
    public static final double DEFAULT_THERMAL_IMPROVED_FACING_STRENGTH = 0.08D;
    public static final double DEFAULT_THERMAL_IMPROVED_SMOOTH_NORMAL_STRENGTH = 0.92D;
    public static final double DEFAULT_THERMAL_IMPROVED_RELIEF_SCALE = 1.15D;
    public static final double DEFAULT_THERMAL_IMPROVED_RELIEF_THRESHOLD = 1.0D;
    public static final double DEFAULT_THERMAL_IMPROVED_PROTRUSION_COOLING = 0.12D;
    public static final double DEFAULT_THERMAL_IMPROVED_RECESS_COOLING = 0.1D;
    public static final double DEFAULT_THERMAL_IMPROVED_RELIEF_SMOOTHING = 0.88D;
    public static final double DEFAULT_THERMAL_IMPROVED_V2_HOT_PEAK_AREA = 0.8660436137071651D;
    public static final double DEFAULT_THERMAL_MARKER_OUTER_GLOW_RATIO = 0.06D;
    public static final double DEFAULT_THERMAL_MARKER_INNER_STRENGTH = 1.0D;
    public static final double DEFAULT_THERMAL_MARKER_MODEL_OPACITY = 0.9D;
    public static final double DEFAULT_THERMAL_MARKER_OUTER_GLOW_STRENGTH = 0.66D;
    public static final double DEFAULT_THERMAL_MARKER_HEAT_POWER = 2.46D;
    public static final double DEFAULT_THERMAL_MARKER_BANDING_STRENGTH = 0.18D;
    public static final double DEFAULT_THERMAL_WARM_GREEN_WIDTH = 4.0D;
    public static final double DEFAULT_THERMAL_WARM_RED_WIDTH = 0.9D;
    public static final double DEFAULT_THERMAL_WARM_PINK_WIDTH = 0.95D;
    public static final double DEFAULT_THERMAL_WARM_WHITE_WIDTH = 0.55D;
    public static final int DEFAULT_THERMAL_MARKER_MAX_SEARCH_RADIUS_PX = 80;
    /**
     * These enum defaults, and the list default above, are not compile-time constants. They must
     * stay declared above the static block that passes them to defineEnum and
     * defineListAllowEmpty; otherwise they would still be null when the block runs.
     */
    public static final ThermalMarkerQuality DEFAULT_THERMAL_MARKER_QUALITY = ThermalMarkerQuality.BALANCED;
    public static final ThermalVisualPreset DEFAULT_THERMAL_VISUAL_PRESET = ThermalVisualPreset.CLASSIC_IMPROVED_V3;
    public static final double DEFAULT_THERMAL_SCANLINE_STRENGTH = 0.08D;
    public static final double DEFAULT_THERMAL_SCANLINE_SPACING_PX = 4.0D;
    public static final double DEFAULT_THERMAL_SCANLINE_SHARPNESS = 2.4D;
    public static final double DEFAULT_THERMAL_SCANLINE_IRREGULARITY_PX = 0.55D;
    public static final double DEFAULT_THERMAL_SCANLINE_PALETTE_SHIFT = 0.11D;
    public static final double DEFAULT_THERMAL_SCANLINE_BREAKUP = 0.96D;
    public static final double DEFAULT_THERMAL_SCANLINE_WHITE_HOT_SUPPRESSION = 0.96D;
    public static final boolean DEFAULT_THERMAL_HOT_BLOCKS_ENABLED = false;
    public static final int DEFAULT_THERMAL_HOT_BLOCK_MAX_DISTANCE = 32;
    public static final double DEFAULT_THERMAL_HOT_BLOCK_OPACITY = 0.88D;
    public static final boolean DEFAULT_THERMAL_HELD_ITEMS_ENABLED = true;
    public static final boolean DEFAULT_THERMAL_HELD_ITEMS_SCREEN_SPACE_EXPERIMENTAL = false;
    public static final boolean DEFAULT_THERMAL_HELD_ITEMS_SCREEN_SPACE_DEBUG_MASK = false;
    public static final double DEFAULT_THERMAL_HELD_ITEM_CONTACT_HEAT = 0.32D;
    public static final double DEFAULT_THERMAL_HELD_ITEM_OUTER_GLOW_RATIO = 0.02D;
    public static final double DEFAULT_THERMAL_HELD_ITEM_OUTER_GLOW_STRENGTH = 1.0D;
    public static final boolean DEFAULT_THERMAL_MARKER_COMPATIBILITY_ENTITY_PASS = true;
    public static final boolean DEFAULT_THERMAL_MARKER_DEBUG_SHOW_RAW_MARKER = false;
    public static final boolean DEFAULT_THERMAL_MARKER_DEBUG_SHOW_DETECTED_MASK = false;
    public static final boolean DEFAULT_THERMAL_MARKER_DEBUG_SHOW_DISTANCE = false;
    public static final boolean DEFAULT_THERMAL_MARKER_DEBUG_DISABLE_GLOW = false;
    public static final boolean DEFAULT_THERMAL_MARKER_DEBUG_DISABLE_PALETTE = false;
    public static final boolean DEFAULT_THERMAL_GEOMETRY_RELIEF_DEBUG_ONLY = false;
    public static final boolean DEFAULT_THERMAL_MARKER_DEBUG_LOG = false;

    /**
     * One handle per file-backed option. Each is assigned exactly once in the static block, which
     * Java requires of a static final. Every read goes through a catch in the getters because
     * Forge throws while the spec is not loaded.
     */
    private static final ForgeConfigSpec.BooleanValue NANOVISION_ENABLED;
    private static final ForgeConfigSpec.BooleanValue NANOVISION_REQUIRES_HELMET;
    private static final ForgeConfigSpec.BooleanValue NANOVISION_REQUIRES_FULL_SET;
    private static final ForgeConfigSpec.BooleanValue NANOVISION_USE_NIGHT_VISION;
    private static final ForgeConfigSpec.BooleanValue NANOVISION_DEBUG;
    private static final ForgeConfigSpec.BooleanValue POST_SHADER_ENABLED;
    private static final ForgeConfigSpec.BooleanValue NANOVISION_MOTION_BLUR_ENABLED;
    private static final ForgeConfigSpec.DoubleValue NANOVISION_MOTION_BLUR_STRENGTH;
    private static final ForgeConfigSpec.BooleanValue NANOVISION_ACTIVATION_WAVE_ENABLED;
    private static final ForgeConfigSpec.DoubleValue NANOVISION_ACTIVATION_WORLD_FLASH_STRENGTH;
    private static final ForgeConfigSpec.IntValue NANOVISION_ENABLED_TEXT_OFFSET_X;
    private static final ForgeConfigSpec.IntValue NANOVISION_ENABLED_TEXT_OFFSET_Y;
    private static final ForgeConfigSpec.BooleanValue NANOVISION_DEBUG_POST_PASSTHROUGH;
    private static final ForgeConfigSpec.BooleanValue NANOVISION_DEBUG_OPAQUE_GRAY_ONLY;
    private static final ForgeConfigSpec.BooleanValue THERMAL_MARKER_ENABLED;
    private static final ForgeConfigSpec.DoubleValue THERMAL_MARKER_MAX_DISTANCE;
    private static final ForgeConfigSpec.BooleanValue THERMAL_MARKER_RENDER_PLAYERS;
    private static final ForgeConfigSpec.BooleanValue THERMAL_MARKER_RENDER_ANIMALS;
    private static final ForgeConfigSpec.BooleanValue THERMAL_MARKER_RENDER_MONSTERS;
    private static final ForgeConfigSpec.BooleanValue THERMAL_MARKER_RENDER_INVISIBLE;
    private static final ForgeConfigSpec.BooleanValue THERMAL_MARKER_SKIP_FIRST_PERSON_PLAYER;
    /**
     * The wildcard element type is what defineListAllowEmpty returns. Each element is a plain
     * string in selector=CLASS form, checked by isValidThermalEntityClassOverride.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> THERMAL_ENTITY_CLASS_OVERRIDES;
    private static final ForgeConfigSpec.DoubleValue THERMAL_MARKER_INNER_RADIUS_RATIO;
    private static final ForgeConfigSpec.DoubleValue THERMAL_GEOMETRY_DEPTH_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue THERMAL_GEOMETRY_DEPTH_RADIUS;
    private static final ForgeConfigSpec.DoubleValue THERMAL_GEOMETRY_DEPTH_CONTRAST;
    private static final ForgeConfigSpec.DoubleValue THERMAL_IMPROVED_SILHOUETTE_WIDTH;
    private static final ForgeConfigSpec.DoubleValue THERMAL_IMPROVED_RIM_CURVE;
    private static final ForgeConfigSpec.DoubleValue THERMAL_IMPROVED_CORE_HEAT;
    private static final ForgeConfigSpec.DoubleValue THERMAL_IMPROVED_FACING_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue THERMAL_IMPROVED_SMOOTH_NORMAL_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue THERMAL_IMPROVED_RELIEF_SCALE;
    private static final ForgeConfigSpec.DoubleValue THERMAL_IMPROVED_RELIEF_THRESHOLD;
    private static final ForgeConfigSpec.DoubleValue THERMAL_IMPROVED_PROTRUSION_COOLING;
    private static final ForgeConfigSpec.DoubleValue THERMAL_IMPROVED_RECESS_COOLING;
    private static final ForgeConfigSpec.DoubleValue THERMAL_IMPROVED_RELIEF_SMOOTHING;
    private static final ForgeConfigSpec.DoubleValue THERMAL_IMPROVED_V2_HOT_PEAK_AREA;
    private static final ForgeConfigSpec.DoubleValue THERMAL_MARKER_OUTER_GLOW_RATIO;
    private static final ForgeConfigSpec.DoubleValue THERMAL_MARKER_INNER_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue THERMAL_MARKER_MODEL_OPACITY;
    private static final ForgeConfigSpec.DoubleValue THERMAL_MARKER_OUTER_GLOW_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue THERMAL_MARKER_HEAT_POWER;
    private static final ForgeConfigSpec.DoubleValue THERMAL_MARKER_BANDING_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue THERMAL_WARM_GREEN_WIDTH;
    private static final ForgeConfigSpec.DoubleValue THERMAL_WARM_RED_WIDTH;
    private static final ForgeConfigSpec.DoubleValue THERMAL_WARM_PINK_WIDTH;
    private static final ForgeConfigSpec.DoubleValue THERMAL_WARM_WHITE_WIDTH;
    private static final ForgeConfigSpec.IntValue THERMAL_MARKER_MAX_SEARCH_RADIUS_PX;
    private static final ForgeConfigSpec.EnumValue<ThermalMarkerQuality> THERMAL_MARKER_QUALITY;
    private static final ForgeConfigSpec.EnumValue<ThermalVisualPreset> THERMAL_VISUAL_PRESET;
    private static final ForgeConfigSpec.DoubleValue THERMAL_SCANLINE_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue THERMAL_SCANLINE_SPACING_PX;
    private static final ForgeConfigSpec.DoubleValue THERMAL_SCANLINE_SHARPNESS;
    private static final ForgeConfigSpec.DoubleValue THERMAL_SCANLINE_IRREGULARITY_PX;
    private static final ForgeConfigSpec.DoubleValue THERMAL_SCANLINE_PALETTE_SHIFT;
    private static final ForgeConfigSpec.DoubleValue THERMAL_SCANLINE_BREAKUP;
    private static final ForgeConfigSpec.DoubleValue THERMAL_SCANLINE_WHITE_HOT_SUPPRESSION;
    private static final ForgeConfigSpec.BooleanValue THERMAL_HOT_BLOCKS_ENABLED;
    private static final ForgeConfigSpec.IntValue THERMAL_HOT_BLOCK_MAX_DISTANCE;
    private static final ForgeConfigSpec.DoubleValue THERMAL_HOT_BLOCK_OPACITY;
    private static final ForgeConfigSpec.BooleanValue THERMAL_HELD_ITEMS_ENABLED;
    private static final ForgeConfigSpec.BooleanValue THERMAL_HELD_ITEMS_SCREEN_SPACE_EXPERIMENTAL;
    private static final ForgeConfigSpec.BooleanValue THERMAL_HELD_ITEMS_SCREEN_SPACE_DEBUG_MASK;
    private static final ForgeConfigSpec.DoubleValue THERMAL_HELD_ITEM_CONTACT_HEAT;
    private static final ForgeConfigSpec.DoubleValue THERMAL_HELD_ITEM_OUTER_GLOW_RATIO;
    private static final ForgeConfigSpec.DoubleValue THERMAL_HELD_ITEM_OUTER_GLOW_STRENGTH;
    private static final ForgeConfigSpec.BooleanValue THERMAL_MARKER_COMPATIBILITY_ENTITY_PASS;
    private static final ForgeConfigSpec.BooleanValue THERMAL_MARKER_DEBUG_SHOW_RAW_MARKER;
    private static final ForgeConfigSpec.BooleanValue THERMAL_MARKER_DEBUG_SHOW_DETECTED_MASK;
    private static final ForgeConfigSpec.BooleanValue THERMAL_MARKER_DEBUG_SHOW_DISTANCE;
    private static final ForgeConfigSpec.BooleanValue THERMAL_MARKER_DEBUG_DISABLE_GLOW;
    private static final ForgeConfigSpec.BooleanValue THERMAL_MARKER_DEBUG_DISABLE_PALETTE;
    private static final ForgeConfigSpec.BooleanValue THERMAL_GEOMETRY_RELIEF_DEBUG_ONLY;
    private static final ForgeConfigSpec.BooleanValue THERMAL_MARKER_DEBUG_LOG;

    /**
     * Built as the last step of the static block, so it contains every option defined before it.
     * An option defined after the build call would not be part of the spec.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        // Each push opens a named section and is paired with the pop before the next push. The
        // keys defined in between become entries of that section. Moving a define into another
        // block changes its path, and Forge then looks for it under the new section in an existing
        // file.
        BUILDER.push("general");
        NANOVISION_ENABLED = BUILDER.define("nanovisionEnabled", DEFAULT_NANOVISION_ENABLED);
        NANOVISION_REQUIRES_HELMET = BUILDER.define("nanovisionRequiresHelmet", DEFAULT_NANOVISION_REQUIRES_HELMET);
        NANOVISION_REQUIRES_FULL_SET = BUILDER.define("nanovisionRequiresFullSet", DEFAULT_NANOVISION_REQUIRES_FULL_SET);
        NANOVISION_USE_NIGHT_VISION = BUILDER.define("nanovisionUseNightVision", DEFAULT_NANOVISION_USE_NIGHT_VISION);
        NANOVISION_DEBUG = BUILDER.define("nanovisionDebug", DEFAULT_NANOVISION_DEBUG);
        POST_SHADER_ENABLED = BUILDER.define("nanovisionPostShaderEnabled", DEFAULT_POST_SHADER_ENABLED);
        NANOVISION_MOTION_BLUR_ENABLED = BUILDER.define("nanovisionMotionBlurEnabled", DEFAULT_NANOVISION_MOTION_BLUR_ENABLED);
        // The bounds passed here are repeated in nanovisionMotionBlurStrength. The builder uses
        // its copy when it validates the file, and the getter clamps with its own copy on every
        // read, so the two must be changed together.
        NANOVISION_MOTION_BLUR_STRENGTH = BUILDER.defineInRange("nanovisionMotionBlurStrength", DEFAULT_NANOVISION_MOTION_BLUR_STRENGTH, 0.0D, 1.0D);
        NANOVISION_ACTIVATION_WAVE_ENABLED = BUILDER.define("nanovisionActivationWaveEnabled", DEFAULT_NANOVISION_ACTIVATION_WAVE_ENABLED);
        // The upper bound is 0.35, not 1. A value of 0.5 stored through the setter therefore reads
        // back as 0.35 from nanovisionActivationWorldFlashStrength.
        NANOVISION_ACTIVATION_WORLD_FLASH_STRENGTH = BUILDER.defineInRange("nanovisionActivationWorldFlashStrength", DEFAULT_NANOVISION_ACTIVATION_WORLD_FLASH_STRENGTH, 0.0D, 0.35D);
        // Both text offsets use the integer range -4096 to 4096, and their getters repeat it. An X
        // offset of 5000 stored through the setter reads back as 4096.
        NANOVISION_ENABLED_TEXT_OFFSET_X = BUILDER.defineInRange("nanovisionEnabledTextOffsetX", DEFAULT_NANOVISION_ENABLED_TEXT_OFFSET_X, -4096, 4096);
        NANOVISION_ENABLED_TEXT_OFFSET_Y = BUILDER.defineInRange("nanovisionEnabledTextOffsetY", DEFAULT_NANOVISION_ENABLED_TEXT_OFFSET_Y, -4096, 4096);
        NANOVISION_DEBUG_POST_PASSTHROUGH = BUILDER.define("nanovisionDebugPostPassthrough", DEFAULT_NANOVISION_DEBUG_POST_PASSTHROUGH);
        NANOVISION_DEBUG_OPAQUE_GRAY_ONLY = BUILDER.define("nanovisionDebugOpaqueGrayOnly", DEFAULT_NANOVISION_DEBUG_OPAQUE_GRAY_ONLY);
        BUILDER.pop();

        // Besides the marker settings, this section also holds the scanline, hot-block, held-item,
        // compatibility and debug options, so all of their keys sit under thermal_marker in the
        // file.
        BUILDER.push("thermal_marker");
        THERMAL_MARKER_ENABLED = BUILDER.define("thermalMarkerEnabled", DEFAULT_THERMAL_MARKER_ENABLED);
        THERMAL_MARKER_MAX_DISTANCE = BUILDER.defineInRange("thermalMarkerMaxDistance", DEFAULT_THERMAL_MARKER_MAX_DISTANCE, 1.0D, 256.0D);
        THERMAL_MARKER_RENDER_PLAYERS = BUILDER.define("thermalMarkerRenderPlayers", DEFAULT_THERMAL_MARKER_RENDER_PLAYERS);
        THERMAL_MARKER_RENDER_ANIMALS = BUILDER.define("thermalMarkerRenderAnimals", DEFAULT_THERMAL_MARKER_RENDER_ANIMALS);
        THERMAL_MARKER_RENDER_MONSTERS = BUILDER.define("thermalMarkerRenderMonsters", DEFAULT_THERMAL_MARKER_RENDER_MONSTERS);
        THERMAL_MARKER_RENDER_INVISIBLE = BUILDER.define("thermalMarkerRenderInvisible", DEFAULT_THERMAL_MARKER_RENDER_INVISIBLE);
        THERMAL_MARKER_SKIP_FIRST_PERSON_PLAYER = BUILDER.define("thermalMarkerSkipFirstPersonPlayer", DEFAULT_THERMAL_MARKER_SKIP_FIRST_PERSON_PLAYER);
        // Forge applies the element validator to each list entry. Because the list may be empty,
        // the empty default is itself a valid configuration, meaning no overrides.
        THERMAL_ENTITY_CLASS_OVERRIDES = BUILDER
                .comment("Optional entity thermal-class overrides in registry_id=CLASS or namespace:*=CLASS form")
                .defineListAllowEmpty("thermalEntityClassOverrides", DEFAULT_THERMAL_ENTITY_CLASS_OVERRIDES, NanovisionConfig::isValidThermalEntityClassOverride);
        // The lower bound is 0.05 rather than 0, so the inner radius ratio read through its getter
        // never reaches zero. For example, a stored 0.0 reads back as 0.05.
        THERMAL_MARKER_INNER_RADIUS_RATIO = BUILDER.defineInRange("thermalMarkerInnerRadiusRatio", DEFAULT_THERMAL_MARKER_INNER_RADIUS_RATIO, 0.05D, 1.0D);
        // Depth strength may go up to 2.0, unlike most strength values in this class, which stop
        // at 1.0. The getter uses the same 0..2 bounds.
        THERMAL_GEOMETRY_DEPTH_STRENGTH = BUILDER.defineInRange("thermalGeometryDepthStrength", DEFAULT_THERMAL_GEOMETRY_DEPTH_STRENGTH, 0.0D, 2.0D);
        THERMAL_GEOMETRY_DEPTH_RADIUS = BUILDER.defineInRange("thermalGeometryDepthRadius", DEFAULT_THERMAL_GEOMETRY_DEPTH_RADIUS, 0.5D, 3.0D);
        THERMAL_GEOMETRY_DEPTH_CONTRAST = BUILDER.defineInRange("thermalGeometryDepthContrast", DEFAULT_THERMAL_GEOMETRY_DEPTH_CONTRAST, 0.25D, 3.0D);
        THERMAL_MARKER_OUTER_GLOW_RATIO = BUILDER.defineInRange("thermalMarkerOuterGlowRatio", DEFAULT_THERMAL_MARKER_OUTER_GLOW_RATIO, 0.0D, 0.2D);
        THERMAL_MARKER_INNER_STRENGTH = BUILDER.defineInRange("thermalMarkerInnerStrength", DEFAULT_THERMAL_MARKER_INNER_STRENGTH, 0.0D, 1.0D);
        THERMAL_MARKER_MODEL_OPACITY = BUILDER.defineInRange("thermalMarkerModelOpacity", DEFAULT_THERMAL_MARKER_MODEL_OPACITY, 0.0D, 1.0D);
        THERMAL_MARKER_OUTER_GLOW_STRENGTH = BUILDER.defineInRange("thermalMarkerOuterGlowStrength", DEFAULT_THERMAL_MARKER_OUTER_GLOW_STRENGTH, 0.0D, 1.0D);
        THERMAL_MARKER_HEAT_POWER = BUILDER.defineInRange("thermalMarkerHeatPower", DEFAULT_THERMAL_MARKER_HEAT_POWER, 0.25D, 4.0D);
        THERMAL_MARKER_BANDING_STRENGTH = BUILDER.defineInRange("thermalMarkerBandingStrength", DEFAULT_THERMAL_MARKER_BANDING_STRENGTH, 0.0D, 1.0D);
        THERMAL_WARM_GREEN_WIDTH = BUILDER.defineInRange("thermalWarmGreenWidth", DEFAULT_THERMAL_WARM_GREEN_WIDTH, 0.25D, 4.0D);
        THERMAL_WARM_RED_WIDTH = BUILDER.defineInRange("thermalWarmRedWidth", DEFAULT_THERMAL_WARM_RED_WIDTH, 0.25D, 4.0D);
        THERMAL_WARM_PINK_WIDTH = BUILDER.defineInRange("thermalWarmPinkWidth", DEFAULT_THERMAL_WARM_PINK_WIDTH, 0.25D, 4.0D);
        THERMAL_WARM_WHITE_WIDTH = BUILDER.defineInRange("thermalWarmWhiteWidth", DEFAULT_THERMAL_WARM_WHITE_WIDTH, 0.25D, 4.0D);
        // An integer pixel radius limited to 8..96. If the setter stores 4,
        // thermalMarkerMaxSearchRadiusPx returns 8.
        THERMAL_MARKER_MAX_SEARCH_RADIUS_PX = BUILDER.defineInRange("thermalMarkerMaxSearchRadiusPx", DEFAULT_THERMAL_MARKER_MAX_SEARCH_RADIUS_PX, 8, 96);
        // defineEnum limits the stored text to constants of the given enum. That is why the enum
        // getters need no range clamp, only the fallback for an unreadable handle.
        THERMAL_MARKER_QUALITY = BUILDER.defineEnum("thermalMarkerQuality", DEFAULT_THERMAL_MARKER_QUALITY);
        THERMAL_VISUAL_PRESET = BUILDER.defineEnum("thermalVisualPreset", DEFAULT_THERMAL_VISUAL_PRESET);
        // The scanline strength tops out at 0.25 and the palette shift at 0.18, so values the
        // setters store above those caps read back at the caps.
        THERMAL_SCANLINE_STRENGTH = BUILDER.defineInRange("thermalScanlineStrength", DEFAULT_THERMAL_SCANLINE_STRENGTH, 0.0D, 0.25D);
        THERMAL_SCANLINE_SPACING_PX = BUILDER.defineInRange("thermalScanlineSpacingPx", DEFAULT_THERMAL_SCANLINE_SPACING_PX, 1.0D, 8.0D);
        THERMAL_SCANLINE_SHARPNESS = BUILDER.defineInRange("thermalScanlineSharpness", DEFAULT_THERMAL_SCANLINE_SHARPNESS, 0.5D, 8.0D);
        THERMAL_SCANLINE_IRREGULARITY_PX = BUILDER.defineInRange("thermalScanlineIrregularityPx", DEFAULT_THERMAL_SCANLINE_IRREGULARITY_PX, 0.0D, 1.5D);
        THERMAL_SCANLINE_PALETTE_SHIFT = BUILDER.defineInRange("thermalScanlinePaletteShift", DEFAULT_THERMAL_SCANLINE_PALETTE_SHIFT, 0.0D, 0.18D);
        THERMAL_SCANLINE_BREAKUP = BUILDER.defineInRange("thermalScanlineBreakup", DEFAULT_THERMAL_SCANLINE_BREAKUP, 0.0D, 1.0D);
        THERMAL_SCANLINE_WHITE_HOT_SUPPRESSION = BUILDER.defineInRange("thermalScanlineWhiteHotSuppression", DEFAULT_THERMAL_SCANLINE_WHITE_HOT_SUPPRESSION, 0.0D, 1.0D);
        THERMAL_HOT_BLOCKS_ENABLED = BUILDER.define("thermalHotBlocksEnabled", DEFAULT_THERMAL_HOT_BLOCKS_ENABLED);
        // Hot-block distance is an integer limited to 8..48, while the marker distance above is a
        // double limited to 1..256. The two distances are independent settings.
        THERMAL_HOT_BLOCK_MAX_DISTANCE = BUILDER.defineInRange("thermalHotBlockMaxDistance", DEFAULT_THERMAL_HOT_BLOCK_MAX_DISTANCE, 8, 48);
        THERMAL_HOT_BLOCK_OPACITY = BUILDER.defineInRange("thermalHotBlockOpacity", DEFAULT_THERMAL_HOT_BLOCK_OPACITY, 0.0D, 1.0D);
        THERMAL_HELD_ITEMS_ENABLED = BUILDER
                .comment("Full thermal spectrum drawn directly from captured first-person item geometry")
                .define("thermalHeldItemsEnabled", DEFAULT_THERMAL_HELD_ITEMS_ENABLED);
        THERMAL_HELD_ITEMS_SCREEN_SPACE_EXPERIMENTAL = BUILDER
                .comment("Experimental reversible final-frame held-item thermal compositor; false keeps the stable geometry path")
                .define("thermalHeldItemsScreenSpaceExperimental", DEFAULT_THERMAL_HELD_ITEMS_SCREEN_SPACE_EXPERIMENTAL);
        THERMAL_HELD_ITEMS_SCREEN_SPACE_DEBUG_MASK = BUILDER
                .comment("Show the raw depth-derived first-person coverage mask for diagnostics")
                .define("thermalHeldItemsScreenSpaceDebugMask", DEFAULT_THERMAL_HELD_ITEMS_SCREEN_SPACE_DEBUG_MASK);
        THERMAL_HELD_ITEM_CONTACT_HEAT = BUILDER
                .comment("How strongly nearby hand surfaces warm a cold held item")
                .defineInRange("thermalHeldItemContactHeat", DEFAULT_THERMAL_HELD_ITEM_CONTACT_HEAT, 0.0D, 1.0D);
        THERMAL_HELD_ITEM_OUTER_GLOW_RATIO = BUILDER
                .comment("Exterior glow width for first-person held items and TACZ scopes only")
                .defineInRange("thermalHeldItemOuterGlowRatio", DEFAULT_THERMAL_HELD_ITEM_OUTER_GLOW_RATIO, 0.0D, 0.2D);
        THERMAL_HELD_ITEM_OUTER_GLOW_STRENGTH = BUILDER
                .comment("Exterior glow opacity for first-person held items and TACZ scopes only")
                .defineInRange("thermalHeldItemOuterGlowStrength", DEFAULT_THERMAL_HELD_ITEM_OUTER_GLOW_STRENGTH, 0.0D, 1.0D);
        // The remaining keys in this section are boolean switches with no comment text in the
        // file. Every one defaults to false except the compatibility entity pass, which defaults
        // to true.
        THERMAL_MARKER_COMPATIBILITY_ENTITY_PASS = BUILDER.define("thermalMarkerCompatibilityEntityPass", DEFAULT_THERMAL_MARKER_COMPATIBILITY_ENTITY_PASS);
        THERMAL_MARKER_DEBUG_SHOW_RAW_MARKER = BUILDER.define("thermalMarkerDebugShowRawMarker", DEFAULT_THERMAL_MARKER_DEBUG_SHOW_RAW_MARKER);
        THERMAL_MARKER_DEBUG_SHOW_DETECTED_MASK = BUILDER.define("thermalMarkerDebugShowDetectedMask", DEFAULT_THERMAL_MARKER_DEBUG_SHOW_DETECTED_MASK);
        THERMAL_MARKER_DEBUG_SHOW_DISTANCE = BUILDER.define("thermalMarkerDebugShowDistance", DEFAULT_THERMAL_MARKER_DEBUG_SHOW_DISTANCE);
        THERMAL_MARKER_DEBUG_DISABLE_GLOW = BUILDER.define("thermalMarkerDebugDisableGlow", DEFAULT_THERMAL_MARKER_DEBUG_DISABLE_GLOW);
        THERMAL_MARKER_DEBUG_DISABLE_PALETTE = BUILDER.define("thermalMarkerDebugDisablePalette", DEFAULT_THERMAL_MARKER_DEBUG_DISABLE_PALETTE);
        THERMAL_GEOMETRY_RELIEF_DEBUG_ONLY = BUILDER.define("thermalGeometryReliefDebugOnly", DEFAULT_THERMAL_GEOMETRY_RELIEF_DEBUG_ONLY);
        THERMAL_MARKER_DEBUG_LOG = BUILDER.define("thermalMarkerDebugLog", DEFAULT_THERMAL_MARKER_DEBUG_LOG);
        BUILDER.pop();

        // Third section, holding the THERMAL_IMPROVED_ options except the v2 one. These keys live
        // here in the file even though their constants, getters and setters are interleaved with
        // the thermal marker ones in this class.
        BUILDER.push("classic_improved");
        THERMAL_IMPROVED_SILHOUETTE_WIDTH = BUILDER.defineInRange("thermalImprovedSilhouetteWidth", DEFAULT_THERMAL_IMPROVED_SILHOUETTE_WIDTH, 0.4D, 2.0D);
        THERMAL_IMPROVED_RIM_CURVE = BUILDER.defineInRange("thermalImprovedRimCurve", DEFAULT_THERMAL_IMPROVED_RIM_CURVE, 0.3D, 1.5D);
        // Core heat is confined to the narrow band 0.55..0.98. thermalImprovedCoreHeat repeats
        // that band, so a stored 1.0 reads back as 0.98 and a stored 0.3 as 0.55.
        THERMAL_IMPROVED_CORE_HEAT = BUILDER.defineInRange("thermalImprovedCoreHeat", DEFAULT_THERMAL_IMPROVED_CORE_HEAT, 0.55D, 0.98D);
        THERMAL_IMPROVED_FACING_STRENGTH = BUILDER.defineInRange("thermalImprovedFacingStrength", DEFAULT_THERMAL_IMPROVED_FACING_STRENGTH, 0.0D, 0.55D);
        THERMAL_IMPROVED_SMOOTH_NORMAL_STRENGTH = BUILDER.defineInRange("thermalImprovedSmoothNormalStrength", DEFAULT_THERMAL_IMPROVED_SMOOTH_NORMAL_STRENGTH, 0.0D, 1.0D);
        THERMAL_IMPROVED_RELIEF_SCALE = BUILDER.defineInRange("thermalImprovedReliefScale", DEFAULT_THERMAL_IMPROVED_RELIEF_SCALE, 0.5D, 3.0D);
        THERMAL_IMPROVED_RELIEF_THRESHOLD = BUILDER.defineInRange("thermalImprovedReliefThreshold", DEFAULT_THERMAL_IMPROVED_RELIEF_THRESHOLD, 0.5D, 3.0D);
        // The two cooling amounts have different caps, 0.5 for protrusion and 0.4 for recess, and
        // their getters keep the same pair of bounds.
        THERMAL_IMPROVED_PROTRUSION_COOLING = BUILDER.defineInRange("thermalImprovedProtrusionCooling", DEFAULT_THERMAL_IMPROVED_PROTRUSION_COOLING, 0.0D, 0.5D);
        THERMAL_IMPROVED_RECESS_COOLING = BUILDER.defineInRange("thermalImprovedRecessCooling", DEFAULT_THERMAL_IMPROVED_RECESS_COOLING, 0.0D, 0.4D);
        THERMAL_IMPROVED_RELIEF_SMOOTHING = BUILDER.defineInRange("thermalImprovedReliefSmoothing", DEFAULT_THERMAL_IMPROVED_RELIEF_SMOOTHING, 0.0D, 1.0D);
        BUILDER.pop();

        // Fourth section with a single option. It is closed by a pop just before build, which
        // keeps every push matched.
        BUILDER.push("classic_improved_v2");
        THERMAL_IMPROVED_V2_HOT_PEAK_AREA = BUILDER.defineInRange("thermalImprovedV2HotPeakArea", DEFAULT_THERMAL_IMPROVED_V2_HOT_PEAK_AREA, 0.0D, 1.0D);
        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    /**
     * The class holds only static state, and the private constructor stops anyone from creating an
     * instance.
     */
    private NanovisionConfig() {
    }

    /**
     * Returns the stored flag, or true if the handle cannot be read yet, for example before the
     * spec is loaded. Every boolean getter below follows this same pattern through safeGetBoolean.
     */
    public static boolean nanovisionEnabled() {
        return safeGetBoolean(NANOVISION_ENABLED, DEFAULT_NANOVISION_ENABLED);
    }

    public static boolean nanovisionRequiresHelmet() {
        return safeGetBoolean(NANOVISION_REQUIRES_HELMET, DEFAULT_NANOVISION_REQUIRES_HELMET);
    }

    public static boolean nanovisionRequiresFullSet() {
        return safeGetBoolean(NANOVISION_REQUIRES_FULL_SET, DEFAULT_NANOVISION_REQUIRES_FULL_SET);
    }

    public static boolean nanovisionUseNightVision() {
        return safeGetBoolean(NANOVISION_USE_NIGHT_VISION, DEFAULT_NANOVISION_USE_NIGHT_VISION);
    }

    /**
     * Returns the fixed constant rather than a config value. No setter exists for it, so callers
     * cannot change the mode at run time.
     */
    public static NanovisionMode workingMode() {
        return WORKING_NANOVISION_MODE;
    }

    public static boolean nanovisionDebug() {
        return safeGetBoolean(NANOVISION_DEBUG, DEFAULT_NANOVISION_DEBUG);
    }

    public static boolean postShaderEnabled() {
        return safeGetBoolean(POST_SHADER_ENABLED, DEFAULT_POST_SHADER_ENABLED);
    }

    public static boolean nanovisionMotionBlurEnabled() {
        return safeGetBoolean(NANOVISION_MOTION_BLUR_ENABLED, DEFAULT_NANOVISION_MOTION_BLUR_ENABLED);
    }

    /**
     * Returns the stored strength clamped to 0..1. If the handle cannot be read, it returns 0.22
     * directly, which already lies inside that range.
     */
    public static double nanovisionMotionBlurStrength() {
        return safeGetDouble(NANOVISION_MOTION_BLUR_STRENGTH, DEFAULT_NANOVISION_MOTION_BLUR_STRENGTH, 0.0D, 1.0D);
    }

    public static boolean nanovisionActivationWaveEnabled() {
        return safeGetBoolean(NANOVISION_ACTIVATION_WAVE_ENABLED, DEFAULT_NANOVISION_ACTIVATION_WAVE_ENABLED);
    }

    /**
     * The 0.35 cap here must match the defineInRange call. If the two differ, the file could hold
     * a value the getter then cuts down without any notice.
     */
    public static double nanovisionActivationWorldFlashStrength() {
        return safeGetDouble(NANOVISION_ACTIVATION_WORLD_FLASH_STRENGTH, DEFAULT_NANOVISION_ACTIVATION_WORLD_FLASH_STRENGTH, 0.0D, 0.35D);
    }

    /**
     * The integer offsets are clamped to -4096..4096 on every read. The fallback values are 0 for
     * X and 103 for Y.
     */
    public static int nanovisionEnabledTextOffsetX() {
        return safeGetInt(NANOVISION_ENABLED_TEXT_OFFSET_X, DEFAULT_NANOVISION_ENABLED_TEXT_OFFSET_X, -4096, 4096);
    }

    public static int nanovisionEnabledTextOffsetY() {
        return safeGetInt(NANOVISION_ENABLED_TEXT_OFFSET_Y, DEFAULT_NANOVISION_ENABLED_TEXT_OFFSET_Y, -4096, 4096);
    }

    public static boolean nanovisionDebugPostPassthrough() {
        return safeGetBoolean(NANOVISION_DEBUG_POST_PASSTHROUGH, DEFAULT_NANOVISION_DEBUG_POST_PASSTHROUGH);
    }

    public static boolean nanovisionDebugOpaqueGrayOnly() {
        return safeGetBoolean(NANOVISION_DEBUG_OPAQUE_GRAY_ONLY, DEFAULT_NANOVISION_DEBUG_OPAQUE_GRAY_ONLY);
    }

    /**
     * This flag is one of the two conditions checked by markerPipelineEnabled. It is the only one
     * of the two that can change at run time.
     */
    public static boolean thermalMarkerEnabled() {
        return safeGetBoolean(THERMAL_MARKER_ENABLED, DEFAULT_THERMAL_MARKER_ENABLED);
    }

    /**
     * Returns the fixed effect mode constant. Like workingMode, it is not backed by the file and
     * has no setter.
     */
    public static ThermalEntityEffectMode workingThermalEntityEffectMode() {
        return WORKING_THERMAL_ENTITY_EFFECT_MODE;
    }

    /**
     * The distance is a double clamped to 1..256. For example, 300 reads as 256, and the fallback
     * is 96.
     */
    public static double thermalMarkerMaxDistance() {
        return safeGetDouble(THERMAL_MARKER_MAX_DISTANCE, DEFAULT_THERMAL_MARKER_MAX_DISTANCE, 1.0D, 256.0D);
    }

    /**
     * Each entity-category toggle is read independently. Turning one off has no effect on the
     * others or on thermalMarkerEnabled.
     */
    public static boolean thermalMarkerRenderPlayers() {
        return safeGetBoolean(THERMAL_MARKER_RENDER_PLAYERS, DEFAULT_THERMAL_MARKER_RENDER_PLAYERS);
    }

    public static boolean thermalMarkerRenderAnimals() {
        return safeGetBoolean(THERMAL_MARKER_RENDER_ANIMALS, DEFAULT_THERMAL_MARKER_RENDER_ANIMALS);
    }

    public static boolean thermalMarkerRenderMonsters() {
        return safeGetBoolean(THERMAL_MARKER_RENDER_MONSTERS, DEFAULT_THERMAL_MARKER_RENDER_MONSTERS);
    }

    public static boolean thermalMarkerRenderInvisible() {
        return safeGetBoolean(THERMAL_MARKER_RENDER_INVISIBLE, DEFAULT_THERMAL_MARKER_RENDER_INVISIBLE);
    }

    public static boolean thermalMarkerSkipFirstPersonPlayer() {
        return safeGetBoolean(THERMAL_MARKER_SKIP_FIRST_PERSON_PLAYER, DEFAULT_THERMAL_MARKER_SKIP_FIRST_PERSON_PLAYER);
    }

    /**
     * Unlike the scalar getters, this returns the stored list as it is, with no trimming or
     * clamping. The validator trims both sides of the '=' only while checking, so an accepted
     * entry such as "minecraft:cow = X" keeps its inner spaces, and callers that split on '=' must
     * trim each part. A failed read returns the shared immutable empty default.
     */
    public static List<? extends String> thermalEntityClassOverrides() {
        try {
            return THERMAL_ENTITY_CLASS_OVERRIDES.get();
        } catch (RuntimeException ignored) {
            return DEFAULT_THERMAL_ENTITY_CLASS_OVERRIDES;
        }
    }

    /**
     * The 0.05 floor keeps the ratio above zero even if the setter stored 0. The fallback of 0.48
     * is returned unclamped.
     */
    public static double thermalMarkerInnerRadiusRatio() {
        return safeGetDouble(THERMAL_MARKER_INNER_RADIUS_RATIO, DEFAULT_THERMAL_MARKER_INNER_RADIUS_RATIO, 0.05D, 1.0D);
    }

    public static double thermalGeometryDepthStrength() {
        return safeGetDouble(THERMAL_GEOMETRY_DEPTH_STRENGTH, DEFAULT_THERMAL_GEOMETRY_DEPTH_STRENGTH, 0.0D, 2.0D);
    }

    /**
     * Depth radius and depth contrast have different lower bounds, 0.5 and 0.25, but share the
     * upper bound 3.0. Each getter repeats its own pair.
     */
    public static double thermalGeometryDepthRadius() {
        return safeGetDouble(THERMAL_GEOMETRY_DEPTH_RADIUS, DEFAULT_THERMAL_GEOMETRY_DEPTH_RADIUS, 0.5D, 3.0D);
    }

    public static double thermalGeometryDepthContrast() {
        return safeGetDouble(THERMAL_GEOMETRY_DEPTH_CONTRAST, DEFAULT_THERMAL_GEOMETRY_DEPTH_CONTRAST, 0.25D, 3.0D);
    }

    public static double thermalImprovedSilhouetteWidth() {
        return safeGetDouble(THERMAL_IMPROVED_SILHOUETTE_WIDTH, DEFAULT_THERMAL_IMPROVED_SILHOUETTE_WIDTH, 0.4D, 2.0D);
    }

    public static double thermalImprovedRimCurve() {
        return safeGetDouble(THERMAL_IMPROVED_RIM_CURVE, DEFAULT_THERMAL_IMPROVED_RIM_CURVE, 0.3D, 1.5D);
    }

    public static double thermalImprovedCoreHeat() {
        return safeGetDouble(THERMAL_IMPROVED_CORE_HEAT, DEFAULT_THERMAL_IMPROVED_CORE_HEAT, 0.55D, 0.98D);
    }

    /**
     * Facing strength is capped at 0.55, so a stored 0.8 reads back as 0.55. The default is 0.08.
     */
    public static double thermalImprovedFacingStrength() {
        return safeGetDouble(THERMAL_IMPROVED_FACING_STRENGTH, DEFAULT_THERMAL_IMPROVED_FACING_STRENGTH, 0.0D, 0.55D);
    }

    public static double thermalImprovedSmoothNormalStrength() {
        return safeGetDouble(THERMAL_IMPROVED_SMOOTH_NORMAL_STRENGTH, DEFAULT_THERMAL_IMPROVED_SMOOTH_NORMAL_STRENGTH, 0.0D, 1.0D);
    }

    public static double thermalImprovedReliefScale() {
        return safeGetDouble(THERMAL_IMPROVED_RELIEF_SCALE, DEFAULT_THERMAL_IMPROVED_RELIEF_SCALE, 0.5D, 3.0D);
    }

    /**
     * The relief threshold shares the 0.5..3.0 range with the relief scale, but each is stored and
     * clamped on its own.
     */
    public static double thermalImprovedReliefThreshold() {
        return safeGetDouble(THERMAL_IMPROVED_RELIEF_THRESHOLD, DEFAULT_THERMAL_IMPROVED_RELIEF_THRESHOLD, 0.5D, 3.0D);
    }

    public static double thermalImprovedProtrusionCooling() {
        return safeGetDouble(THERMAL_IMPROVED_PROTRUSION_COOLING, DEFAULT_THERMAL_IMPROVED_PROTRUSION_COOLING, 0.0D, 0.5D);
    }

    public static double thermalImprovedRecessCooling() {
        return safeGetDouble(THERMAL_IMPROVED_RECESS_COOLING, DEFAULT_THERMAL_IMPROVED_RECESS_COOLING, 0.0D, 0.4D);
    }

    public static double thermalImprovedReliefSmoothing() {
        return safeGetDouble(THERMAL_IMPROVED_RELIEF_SMOOTHING, DEFAULT_THERMAL_IMPROVED_RELIEF_SMOOTHING, 0.0D, 1.0D);
    }

    /**
     * Read from the classic_improved_v2 section, yet it uses the same clamp-and-fallback helper as
     * every other double. The result is limited to 0..1.
     */
    public static double thermalImprovedV2HotPeakArea() {
        return safeGetDouble(THERMAL_IMPROVED_V2_HOT_PEAK_AREA, DEFAULT_THERMAL_IMPROVED_V2_HOT_PEAK_AREA, 0.0D, 1.0D);
    }

    /**
     * The marker glow ratio and the held-item glow ratio both use the range 0..0.2, but they are
     * separate keys and do not affect each other.
     */
    public static double thermalMarkerOuterGlowRatio() {
        return safeGetDouble(THERMAL_MARKER_OUTER_GLOW_RATIO, DEFAULT_THERMAL_MARKER_OUTER_GLOW_RATIO, 0.0D, 0.2D);
    }

    public static double thermalMarkerInnerStrength() {
        return safeGetDouble(THERMAL_MARKER_INNER_STRENGTH, DEFAULT_THERMAL_MARKER_INNER_STRENGTH, 0.0D, 1.0D);
    }

    public static double thermalMarkerModelOpacity() {
        return safeGetDouble(THERMAL_MARKER_MODEL_OPACITY, DEFAULT_THERMAL_MARKER_MODEL_OPACITY, 0.0D, 1.0D);
    }

    public static double thermalMarkerOuterGlowStrength() {
        return safeGetDouble(THERMAL_MARKER_OUTER_GLOW_STRENGTH, DEFAULT_THERMAL_MARKER_OUTER_GLOW_STRENGTH, 0.0D, 1.0D);
    }

    public static double thermalMarkerHeatPower() {
        return safeGetDouble(THERMAL_MARKER_HEAT_POWER, DEFAULT_THERMAL_MARKER_HEAT_POWER, 0.25D, 4.0D);
    }

    public static double thermalMarkerBandingStrength() {
        return safeGetDouble(THERMAL_MARKER_BANDING_STRENGTH, DEFAULT_THERMAL_MARKER_BANDING_STRENGTH, 0.0D, 1.0D);
    }

    /**
     * All four warm width getters use the range 0.25..4.0. Green's default of 4.0 sits exactly on
     * the upper bound, so storing 5.0 through the setter still reads back as 4.0.
     */
    public static double thermalWarmGreenWidth() {
        return safeGetDouble(THERMAL_WARM_GREEN_WIDTH, DEFAULT_THERMAL_WARM_GREEN_WIDTH, 0.25D, 4.0D);
    }

    public static double thermalWarmRedWidth() {
        return safeGetDouble(THERMAL_WARM_RED_WIDTH, DEFAULT_THERMAL_WARM_RED_WIDTH, 0.25D, 4.0D);
    }

    public static double thermalWarmPinkWidth() {
        return safeGetDouble(THERMAL_WARM_PINK_WIDTH, DEFAULT_THERMAL_WARM_PINK_WIDTH, 0.25D, 4.0D);
    }

    public static double thermalWarmWhiteWidth() {
        return safeGetDouble(THERMAL_WARM_WHITE_WIDTH, DEFAULT_THERMAL_WARM_WHITE_WIDTH, 0.25D, 4.0D);
    }

    /**
     * The integer radius is clamped to 8..96 on read, and the fallback is 80.
     */
    public static int thermalMarkerMaxSearchRadiusPx() {
        return safeGetInt(THERMAL_MARKER_MAX_SEARCH_RADIUS_PX, DEFAULT_THERMAL_MARKER_MAX_SEARCH_RADIUS_PX, 8, 96);
    }

    /**
     * Returns the stored enum constant, or BALANCED if the handle cannot be read. There is no
     * clamp, because defineEnum already limits stored values to the enum's constants.
     */
    public static ThermalMarkerQuality thermalMarkerQuality() {
        return safeGetEnum(THERMAL_MARKER_QUALITY, DEFAULT_THERMAL_MARKER_QUALITY);
    }

    public static ThermalVisualPreset thermalVisualPreset() {
        return safeGetEnum(THERMAL_VISUAL_PRESET, DEFAULT_THERMAL_VISUAL_PRESET);
    }

    /**
     * The strength is clamped to 0..0.25 rather than 0..1. The default of 0.08 lies inside that
     * range.
     */
    public static double thermalScanlineStrength() {
        return safeGetDouble(THERMAL_SCANLINE_STRENGTH, DEFAULT_THERMAL_SCANLINE_STRENGTH, 0.0D, 0.25D);
    }

    /**
     * Spacing is limited to 1..8 pixels, so a stored 0.5 reads back as 1.0. That floor keeps the
     * spacing from reaching zero.
     */
    public static double thermalScanlineSpacingPx() {
        return safeGetDouble(THERMAL_SCANLINE_SPACING_PX, DEFAULT_THERMAL_SCANLINE_SPACING_PX, 1.0D, 8.0D);
    }

    public static double thermalScanlineSharpness() {
        return safeGetDouble(THERMAL_SCANLINE_SHARPNESS, DEFAULT_THERMAL_SCANLINE_SHARPNESS, 0.5D, 8.0D);
    }

    /**
     * Irregularity is limited to 0..1.5 pixels. The default of 0.55 is returned if the handle
     * cannot be read.
     */
    public static double thermalScanlineIrregularityPx() {
        return safeGetDouble(THERMAL_SCANLINE_IRREGULARITY_PX, DEFAULT_THERMAL_SCANLINE_IRREGULARITY_PX, 0.0D, 1.5D);
    }

    public static double thermalScanlinePaletteShift() {
        return safeGetDouble(THERMAL_SCANLINE_PALETTE_SHIFT, DEFAULT_THERMAL_SCANLINE_PALETTE_SHIFT, 0.0D, 0.18D);
    }

    public static double thermalScanlineBreakup() {
        return safeGetDouble(THERMAL_SCANLINE_BREAKUP, DEFAULT_THERMAL_SCANLINE_BREAKUP, 0.0D, 1.0D);
    }

    public static double thermalScanlineWhiteHotSuppression() {
        return safeGetDouble(THERMAL_SCANLINE_WHITE_HOT_SUPPRESSION, DEFAULT_THERMAL_SCANLINE_WHITE_HOT_SUPPRESSION, 0.0D, 1.0D);
    }

    public static boolean thermalHotBlocksEnabled() {
        return safeGetBoolean(THERMAL_HOT_BLOCKS_ENABLED, DEFAULT_THERMAL_HOT_BLOCKS_ENABLED);
    }

    /**
     * The integer distance is clamped to 8..48. The fallback of 32 lies inside that range.
     */
    public static int thermalHotBlockMaxDistance() {
        return safeGetInt(THERMAL_HOT_BLOCK_MAX_DISTANCE, DEFAULT_THERMAL_HOT_BLOCK_MAX_DISTANCE, 8, 48);
    }

    public static double thermalHotBlockOpacity() {
        return safeGetDouble(THERMAL_HOT_BLOCK_OPACITY, DEFAULT_THERMAL_HOT_BLOCK_OPACITY, 0.0D, 1.0D);
    }

    public static boolean thermalHeldItemsEnabled() {
        return safeGetBoolean(THERMAL_HELD_ITEMS_ENABLED, DEFAULT_THERMAL_HELD_ITEMS_ENABLED);
    }

    public static boolean thermalHeldItemsScreenSpaceExperimental() {
        return safeGetBoolean(THERMAL_HELD_ITEMS_SCREEN_SPACE_EXPERIMENTAL,
                DEFAULT_THERMAL_HELD_ITEMS_SCREEN_SPACE_EXPERIMENTAL);
    }

    public static boolean thermalHeldItemsScreenSpaceDebugMask() {
        return safeGetBoolean(THERMAL_HELD_ITEMS_SCREEN_SPACE_DEBUG_MASK,
                DEFAULT_THERMAL_HELD_ITEMS_SCREEN_SPACE_DEBUG_MASK);
    }

    /**
     * Contact heat is clamped to 0..1. The fallback is 0.32.
     */
    public static double thermalHeldItemContactHeat() {
        return safeGetDouble(THERMAL_HELD_ITEM_CONTACT_HEAT, DEFAULT_THERMAL_HELD_ITEM_CONTACT_HEAT, 0.0D, 1.0D);
    }

    public static double thermalHeldItemOuterGlowRatio() {
        return safeGetDouble(THERMAL_HELD_ITEM_OUTER_GLOW_RATIO, DEFAULT_THERMAL_HELD_ITEM_OUTER_GLOW_RATIO,
                0.0D, 0.2D);
    }

    public static double thermalHeldItemOuterGlowStrength() {
        return safeGetDouble(THERMAL_HELD_ITEM_OUTER_GLOW_STRENGTH, DEFAULT_THERMAL_HELD_ITEM_OUTER_GLOW_STRENGTH,
                0.0D, 1.0D);
    }

    /**
     * This is the one boolean in its group whose default is true, so a failed read leaves the
     * compatibility entity pass switched on.
     */
    public static boolean thermalMarkerCompatibilityEntityPass() {
        return safeGetBoolean(THERMAL_MARKER_COMPATIBILITY_ENTITY_PASS, DEFAULT_THERMAL_MARKER_COMPATIBILITY_ENTITY_PASS);
    }

    public static boolean thermalMarkerDebugShowRawMarker() {
        return safeGetBoolean(THERMAL_MARKER_DEBUG_SHOW_RAW_MARKER, DEFAULT_THERMAL_MARKER_DEBUG_SHOW_RAW_MARKER);
    }

    public static boolean thermalMarkerDebugShowDetectedMask() {
        return safeGetBoolean(THERMAL_MARKER_DEBUG_SHOW_DETECTED_MASK, DEFAULT_THERMAL_MARKER_DEBUG_SHOW_DETECTED_MASK);
    }

    public static boolean thermalMarkerDebugShowDistance() {
        return safeGetBoolean(THERMAL_MARKER_DEBUG_SHOW_DISTANCE, DEFAULT_THERMAL_MARKER_DEBUG_SHOW_DISTANCE);
    }

    public static boolean thermalMarkerDebugDisableGlow() {
        return safeGetBoolean(THERMAL_MARKER_DEBUG_DISABLE_GLOW, DEFAULT_THERMAL_MARKER_DEBUG_DISABLE_GLOW);
    }

    public static boolean thermalMarkerDebugDisablePalette() {
        return safeGetBoolean(THERMAL_MARKER_DEBUG_DISABLE_PALETTE, DEFAULT_THERMAL_MARKER_DEBUG_DISABLE_PALETTE);
    }

    public static boolean thermalGeometryReliefDebugOnly() {
        return safeGetBoolean(THERMAL_GEOMETRY_RELIEF_DEBUG_ONLY, DEFAULT_THERMAL_GEOMETRY_RELIEF_DEBUG_ONLY);
    }

    public static boolean thermalMarkerDebugLog() {
        return safeGetBoolean(THERMAL_MARKER_DEBUG_LOG, DEFAULT_THERMAL_MARKER_DEBUG_LOG);
    }

    /**
     * Both conditions must hold. If thermalMarkerEnabled returns false, the && short-circuits and
     * usesMarkerPass is not called. Because the effect mode is a constant, setThermalMarkerEnabled
     * is the only setter in this class that can change the result.
     */
    public static boolean markerPipelineEnabled() {
        return thermalMarkerEnabled() && workingThermalEntityEffectMode().usesMarkerPass();
    }

    /**
     * Boolean setters store the value and save through safeSetBoolean. A runtime failure is
     * swallowed, so the caller gets no signal, and the next read returns whatever the handle
     * holds, or the default if it cannot be read.
     */
    public static void setNanovisionEnabled(boolean value) {
        safeSetBoolean(NANOVISION_ENABLED, value);
    }

    public static void setNanovisionRequiresHelmet(boolean value) {
        safeSetBoolean(NANOVISION_REQUIRES_HELMET, value);
    }

    public static void setNanovisionRequiresFullSet(boolean value) {
        safeSetBoolean(NANOVISION_REQUIRES_FULL_SET, value);
    }

    public static void setNanovisionUseNightVision(boolean value) {
        safeSetBoolean(NANOVISION_USE_NIGHT_VISION, value);
    }

    public static void setNanovisionDebug(boolean value) {
        safeSetBoolean(NANOVISION_DEBUG, value);
    }

    public static void setPostShaderEnabled(boolean value) {
        safeSetBoolean(POST_SHADER_ENABLED, value);
    }

    public static void setNanovisionMotionBlurEnabled(boolean value) {
        safeSetBoolean(NANOVISION_MOTION_BLUR_ENABLED, value);
    }

    /**
     * Nothing is clamped before storing. The value reaches the handle as given and is limited to
     * 0..1 only when nanovisionMotionBlurStrength reads it back, so a stored 1.4 stays 1.4 in the
     * handle but reads as 1.0.
     */
    public static void setNanovisionMotionBlurStrength(double value) {
        safeSetDouble(NANOVISION_MOTION_BLUR_STRENGTH, value);
    }

    public static void setNanovisionActivationWaveEnabled(boolean value) {
        safeSetBoolean(NANOVISION_ACTIVATION_WAVE_ENABLED, value);
    }

    public static void setNanovisionActivationWorldFlashStrength(double value) {
        safeSetDouble(NANOVISION_ACTIVATION_WORLD_FLASH_STRENGTH, value);
    }

    /**
     * The integer is stored as given, and the -4096..4096 limit is applied only on read by the
     * matching getter.
     */
    public static void setNanovisionEnabledTextOffsetX(int value) {
        safeSetInt(NANOVISION_ENABLED_TEXT_OFFSET_X, value);
    }

    public static void setNanovisionEnabledTextOffsetY(int value) {
        safeSetInt(NANOVISION_ENABLED_TEXT_OFFSET_Y, value);
    }

    public static void setNanovisionDebugPostPassthrough(boolean value) {
        safeSetBoolean(NANOVISION_DEBUG_POST_PASSTHROUGH, value);
    }

    public static void setNanovisionDebugOpaqueGrayOnly(boolean value) {
        safeSetBoolean(NANOVISION_DEBUG_OPAQUE_GRAY_ONLY, value);
    }

    /**
     * Changing this flag also changes markerPipelineEnabled, because that method reads it through
     * thermalMarkerEnabled.
     */
    public static void setThermalMarkerEnabled(boolean value) {
        safeSetBoolean(THERMAL_MARKER_ENABLED, value);
    }

    public static void setThermalMarkerMaxDistance(double value) {
        safeSetDouble(THERMAL_MARKER_MAX_DISTANCE, value);
    }

    public static void setThermalMarkerRenderPlayers(boolean value) {
        safeSetBoolean(THERMAL_MARKER_RENDER_PLAYERS, value);
    }

    public static void setThermalMarkerRenderAnimals(boolean value) {
        safeSetBoolean(THERMAL_MARKER_RENDER_ANIMALS, value);
    }

    public static void setThermalMarkerRenderMonsters(boolean value) {
        safeSetBoolean(THERMAL_MARKER_RENDER_MONSTERS, value);
    }

    public static void setThermalMarkerRenderInvisible(boolean value) {
        safeSetBoolean(THERMAL_MARKER_RENDER_INVISIBLE, value);
    }

    public static void setThermalMarkerSkipFirstPersonPlayer(boolean value) {
        safeSetBoolean(THERMAL_MARKER_SKIP_FIRST_PERSON_PLAYER, value);
    }

    /**
     * Normalizes the list before storing. Null becomes an empty list, each entry is trimmed, blank
     * entries and entries rejected by the validator are dropped, and repeats collapse to their
     * first occurrence. For example, [" minecraft:cow=X ", "", "minecraft:cow=X", "bad"] stores
     * ["minecraft:cow=X"] when X is a ThermalEmissionClass constant.
     */
    public static void setThermalEntityClassOverrides(List<String> values) {
        // distinct compares whole trimmed strings. Entries that differ only in the case of the
        // class name, or two entries naming the same selector with different classes, are all
        // kept.
        List<String> sanitized = values == null ? List.of() : values.stream()
                .map(String::trim)
                .filter(entry -> !entry.isEmpty())
                .filter(NanovisionConfig::isValidThermalEntityClassOverride)
                .distinct()
                .toList();
        // set and save share one try. If set throws, save is skipped, and a failure in either step
        // is swallowed, so the method always returns normally.
        try {
            THERMAL_ENTITY_CLASS_OVERRIDES.set(sanitized);
            THERMAL_ENTITY_CLASS_OVERRIDES.save();
        } catch (RuntimeException ignored) {
        }
    }

    public static void setThermalMarkerInnerRadiusRatio(double value) {
        safeSetDouble(THERMAL_MARKER_INNER_RADIUS_RATIO, value);
    }

    public static void setThermalGeometryDepthStrength(double value) {
        safeSetDouble(THERMAL_GEOMETRY_DEPTH_STRENGTH, value);
    }

    public static void setThermalGeometryDepthRadius(double value) {
        safeSetDouble(THERMAL_GEOMETRY_DEPTH_RADIUS, value);
    }

    public static void setThermalGeometryDepthContrast(double value) {
        safeSetDouble(THERMAL_GEOMETRY_DEPTH_CONTRAST, value);
    }

    public static void setThermalImprovedSilhouetteWidth(double value) {
        safeSetDouble(THERMAL_IMPROVED_SILHOUETTE_WIDTH, value);
    }

    public static void setThermalImprovedRimCurve(double value) {
        safeSetDouble(THERMAL_IMPROVED_RIM_CURVE, value);
    }

    public static void setThermalImprovedCoreHeat(double value) {
        safeSetDouble(THERMAL_IMPROVED_CORE_HEAT, value);
    }

    public static void setThermalImprovedFacingStrength(double value) {
        safeSetDouble(THERMAL_IMPROVED_FACING_STRENGTH, value);
    }

    public static void setThermalImprovedSmoothNormalStrength(double value) {
        safeSetDouble(THERMAL_IMPROVED_SMOOTH_NORMAL_STRENGTH, value);
    }

    public static void setThermalImprovedReliefScale(double value) {
        safeSetDouble(THERMAL_IMPROVED_RELIEF_SCALE, value);
    }

    public static void setThermalImprovedReliefThreshold(double value) {
        safeSetDouble(THERMAL_IMPROVED_RELIEF_THRESHOLD, value);
    }

    public static void setThermalImprovedProtrusionCooling(double value) {
        safeSetDouble(THERMAL_IMPROVED_PROTRUSION_COOLING, value);
    }

    public static void setThermalImprovedRecessCooling(double value) {
        safeSetDouble(THERMAL_IMPROVED_RECESS_COOLING, value);
    }

    public static void setThermalImprovedReliefSmoothing(double value) {
        safeSetDouble(THERMAL_IMPROVED_RELIEF_SMOOTHING, value);
    }

    /**
     * This writes the only option in the classic_improved_v2 section. The value is limited to 0..1
     * only when thermalImprovedV2HotPeakArea reads it.
     */
    public static void setThermalImprovedV2HotPeakArea(double value) {
        safeSetDouble(THERMAL_IMPROVED_V2_HOT_PEAK_AREA, value);
    }

    public static void setThermalMarkerOuterGlowRatio(double value) {
        safeSetDouble(THERMAL_MARKER_OUTER_GLOW_RATIO, value);
    }

    public static void setThermalMarkerInnerStrength(double value) {
        safeSetDouble(THERMAL_MARKER_INNER_STRENGTH, value);
    }

    public static void setThermalMarkerModelOpacity(double value) {
        safeSetDouble(THERMAL_MARKER_MODEL_OPACITY, value);
    }

    public static void setThermalMarkerOuterGlowStrength(double value) {
        safeSetDouble(THERMAL_MARKER_OUTER_GLOW_STRENGTH, value);
    }

    public static void setThermalMarkerHeatPower(double value) {
        safeSetDouble(THERMAL_MARKER_HEAT_POWER, value);
    }

    public static void setThermalMarkerBandingStrength(double value) {
        safeSetDouble(THERMAL_MARKER_BANDING_STRENGTH, value);
    }

    public static void setThermalWarmGreenWidth(double value) {
        safeSetDouble(THERMAL_WARM_GREEN_WIDTH, value);
    }

    public static void setThermalWarmRedWidth(double value) {
        safeSetDouble(THERMAL_WARM_RED_WIDTH, value);
    }

    public static void setThermalWarmPinkWidth(double value) {
        safeSetDouble(THERMAL_WARM_PINK_WIDTH, value);
    }

    public static void setThermalWarmWhiteWidth(double value) {
        safeSetDouble(THERMAL_WARM_WHITE_WIDTH, value);
    }

    /**
     * The radius is stored as given. A value below 8 or above 96 is limited only when
     * thermalMarkerMaxSearchRadiusPx reads it.
     */
    public static void setThermalMarkerMaxSearchRadiusPx(int value) {
        safeSetInt(THERMAL_MARKER_MAX_SEARCH_RADIUS_PX, value);
    }

    /**
     * Enum setters store the constant and save through safeSetEnum. They apply no fallback or
     * check of their own.
     */
    public static void setThermalMarkerQuality(ThermalMarkerQuality value) {
        safeSetEnum(THERMAL_MARKER_QUALITY, value);
    }

    public static void setThermalVisualPreset(ThermalVisualPreset value) {
        safeSetEnum(THERMAL_VISUAL_PRESET, value);
    }

    /**
     * The value is stored unchanged. The 0..0.25 cap is applied only by thermalScanlineStrength on
     * read.
     */
    public static void setThermalScanlineStrength(double value) {
        safeSetDouble(THERMAL_SCANLINE_STRENGTH, value);
    }

    public static void setThermalScanlineSpacingPx(double value) {
        safeSetDouble(THERMAL_SCANLINE_SPACING_PX, value);
    }

    public static void setThermalScanlineSharpness(double value) {
        safeSetDouble(THERMAL_SCANLINE_SHARPNESS, value);
    }

    public static void setThermalScanlineIrregularityPx(double value) {
        safeSetDouble(THERMAL_SCANLINE_IRREGULARITY_PX, value);
    }

    public static void setThermalScanlinePaletteShift(double value) {
        safeSetDouble(THERMAL_SCANLINE_PALETTE_SHIFT, value);
    }

    public static void setThermalScanlineBreakup(double value) {
        safeSetDouble(THERMAL_SCANLINE_BREAKUP, value);
    }

    public static void setThermalScanlineWhiteHotSuppression(double value) {
        safeSetDouble(THERMAL_SCANLINE_WHITE_HOT_SUPPRESSION, value);
    }

    public static void setThermalHotBlocksEnabled(boolean value) {
        safeSetBoolean(THERMAL_HOT_BLOCKS_ENABLED, value);
    }

    /**
     * The distance is stored as given. thermalHotBlockMaxDistance limits it to 8..48 when it reads
     * it back.
     */
    public static void setThermalHotBlockMaxDistance(int value) {
        safeSetInt(THERMAL_HOT_BLOCK_MAX_DISTANCE, value);
    }

    public static void setThermalHotBlockOpacity(double value) {
        safeSetDouble(THERMAL_HOT_BLOCK_OPACITY, value);
    }

    public static void setThermalHeldItemsEnabled(boolean value) {
        safeSetBoolean(THERMAL_HELD_ITEMS_ENABLED, value);
    }

    /**
     * This flag and the debug mask below are separate keys. Setting one leaves the other as it
     * was.
     */
    public static void setThermalHeldItemsScreenSpaceExperimental(boolean value) {
        safeSetBoolean(THERMAL_HELD_ITEMS_SCREEN_SPACE_EXPERIMENTAL, value);
    }

    public static void setThermalHeldItemsScreenSpaceDebugMask(boolean value) {
        safeSetBoolean(THERMAL_HELD_ITEMS_SCREEN_SPACE_DEBUG_MASK, value);
    }

    public static void setThermalHeldItemContactHeat(double value) {
        safeSetDouble(THERMAL_HELD_ITEM_CONTACT_HEAT, value);
    }

    public static void setThermalHeldItemOuterGlowRatio(double value) {
        safeSetDouble(THERMAL_HELD_ITEM_OUTER_GLOW_RATIO, value);
    }

    public static void setThermalHeldItemOuterGlowStrength(double value) {
        safeSetDouble(THERMAL_HELD_ITEM_OUTER_GLOW_STRENGTH, value);
    }

    /**
     * Turning this off changes the only boolean in its group that defaults to true, and the new
     * value is saved to the file immediately.
     */
    public static void setThermalMarkerCompatibilityEntityPass(boolean value) {
        safeSetBoolean(THERMAL_MARKER_COMPATIBILITY_ENTITY_PASS, value);
    }

    public static void setThermalMarkerDebugShowRawMarker(boolean value) {
        safeSetBoolean(THERMAL_MARKER_DEBUG_SHOW_RAW_MARKER, value);
    }

    public static void setThermalMarkerDebugShowDetectedMask(boolean value) {
        safeSetBoolean(THERMAL_MARKER_DEBUG_SHOW_DETECTED_MASK, value);
    }

    public static void setThermalMarkerDebugShowDistance(boolean value) {
        safeSetBoolean(THERMAL_MARKER_DEBUG_SHOW_DISTANCE, value);
    }

    public static void setThermalMarkerDebugDisableGlow(boolean value) {
        safeSetBoolean(THERMAL_MARKER_DEBUG_DISABLE_GLOW, value);
    }

    public static void setThermalMarkerDebugDisablePalette(boolean value) {
        safeSetBoolean(THERMAL_MARKER_DEBUG_DISABLE_PALETTE, value);
    }

    public static void setThermalGeometryReliefDebugOnly(boolean value) {
        safeSetBoolean(THERMAL_GEOMETRY_RELIEF_DEBUG_ONLY, value);
    }

    /**
     * Like every setter here, this triggers its own save. Changing several options in a row writes
     * the file once per call.
     */
    public static void setThermalMarkerDebugLog(boolean value) {
        safeSetBoolean(THERMAL_MARKER_DEBUG_LOG, value);
    }

    /**
     * Shared by every boolean getter. Forge value handles throw while the spec is not loaded, and
     * catching RuntimeException turns that, or any other runtime failure from get, into the
     * supplied default instead of an exception for the caller.
     */
    private static boolean safeGetBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value.get();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Limits the read value to min..max through Mth.m_14008_, using the bounds each caller passes,
     * which repeat those given to defineInRange. The fallback is returned without that step, so
     * each caller's default must already lie inside its range. Example: world flash stored as 0.5
     * with bounds 0..0.35 returns 0.35.
     */
    private static double safeGetDouble(ForgeConfigSpec.DoubleValue value, double fallback, double min, double max) {
        try {
            return Mth.m_14008_(value.get(), min, max);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * The integer version of the double helper: the read value is limited to min..max through
     * Mth.m_14045_, and the fallback is returned unchanged. Example: a search radius stored as 4
     * with bounds 8..96 returns 8.
     */
    private static int safeGetInt(ForgeConfigSpec.IntValue value, int fallback, int min, int max) {
        try {
            return Mth.m_14045_(value.get(), min, max);
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Enum values are returned without any range step, because defineEnum already restricts them.
     * Only an unreadable handle produces the fallback.
     */
    private static <T extends Enum<T>> T safeGetEnum(ForgeConfigSpec.EnumValue<T> value, T fallback) {
        try {
            return value.get();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Accepts only strings of the form selector=CLASS. The selector must pass
     * isValidThermalEntitySelector, and CLASS, once trimmed and upper-cased, must name a
     * ThermalEmissionClass constant. Forge calls this on each list element when loading, and the
     * override setter uses it as a filter.
     */
    private static boolean isValidThermalEntityClassOverride(Object value) {
        // Forge passes list elements as Object, so any non-string entry read from the file is
        // rejected here before string handling starts.
        if (!(value instanceof String entry)) return false;
        // lastIndexOf picks the final '='. In "a=b=X" the selector becomes "a=b", which then fails
        // to parse as a resource location.
        int separator = entry.lastIndexOf('=');
        // Rejects entries with no separator (index -1), with an empty selector such as "=X" (index
        // 0), and with nothing after the separator such as "minecraft:cow=" (index at the last
        // position).
        if (separator <= 0 || separator >= entry.length() - 1) return false;
        // The selector is trimmed before it is checked, so spaces around the '=' do not cause a
        // rejection. The entry itself keeps those spaces when it is stored.
        if (!isValidThermalEntitySelector(entry.substring(0, separator).trim())) return false;
        try {
            // Upper-casing with Locale.ROOT makes the class name case-insensitive without
            // locale-specific casing rules, so "x" and "X" match the same constant. valueOf throws
            // IllegalArgumentException for an unknown name, and the catch turns that into false.
            ThermalEmissionClass.valueOf(entry.substring(separator + 1).trim().toUpperCase(Locale.ROOT));
            return true;
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Accepts either a plain resource location or a namespace wildcard ending in ":*". The checks
     * only test whether the text parses; they do not look anything up in a registry.
     */
    private static boolean isValidThermalEntitySelector(String selector) {
        // For "mymod:*" the namespace is "mymod". It is checked by parsing "mymod:thermal_probe",
        // which uses a fixed path, rather than by parsing the namespace on its own.
        if (selector.endsWith(":*")) {
            String namespace = selector.substring(0, selector.length() - 2);
            ResourceLocation probe = ResourceLocation.m_135820_(namespace + ":thermal_probe");
            // Parsing returns null for illegal characters, such as upper case. The namespace
            // comparison catches text that does parse, but under a different namespace: for ":*"
            // the namespace is empty, ":thermal_probe" parses under the default minecraft
            // namespace, and since "minecraft" is not equal to "", the selector is rejected.
            return probe != null && probe.m_135827_().equals(namespace);
        }
        // A plain selector only has to parse. A selector with no colon, such as "zombie", parses
        // under the default minecraft namespace and is accepted.
        return ResourceLocation.m_135820_(selector) != null;
    }

    /**
     * Stores the value and saves the config file right away, so each setter call costs one save.
     * If set throws, save is skipped, and both kinds of failure are swallowed.
     */
    private static void safeSetBoolean(ForgeConfigSpec.BooleanValue value, boolean target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * The double is stored exactly as passed. This is why the getters, not the setters, enforce
     * the declared ranges.
     */
    private static void safeSetDouble(ForgeConfigSpec.DoubleValue value, double target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Same set-then-save order as the other helpers. The integer is not clamped here, and the
     * matching getter limits it on read.
     */
    private static void safeSetInt(ForgeConfigSpec.IntValue value, int target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Generic over the enum type, so both enum options share this one helper. The set-then-save
     * order and the swallowed failures match the other setters.
     */
    private static <T extends Enum<T>> void safeSetEnum(ForgeConfigSpec.EnumValue<T> value, T target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }
}
