/*
 * Declares one client-side settings store for the nanosuit HUD, its armor-mode overlay animation,
 * the visor inertia and walk sway, the first-person arms, the master HUD compositor routes and the
 * TaCZ weapon HUD layout. A single static block defines every key on one Forge config builder, in
 * a fixed order, and then builds the public SPEC from it. Each key has a typed value handle plus a
 * hard-coded default. Getters read through the handle and fall back to that default when the read
 * throws IllegalStateException. Setters write through the handle, save, and silently drop any
 * runtime failure.
 */
package io.github.zenritor.crysismod.nanosuit.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Static-only holder: every read and write goes through the shared value handles below, so all
 * callers in the process see the same stored settings.
 */
public final class NanosuitClientConfig {
    /**
     * Shared builder that collects every key in the static block; its state is only meaningful
     * until build() runs, after which SPEC holds the finished definition.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Compile-time defaults, used twice: as the default each key is defined with, and as the
     * fallback a getter returns when the handle cannot be read. Changing one constant changes both
     * at once.
     */
    private static final boolean DEFAULT_HUD_ENABLED = true;
    /**
     * Negative offsets are allowed here, since the hud.offsetX and hud.offsetY ranges are
     * -2000..2000.
     */
    private static final int DEFAULT_HUD_OFFSET_X = -28;
    private static final int DEFAULT_HUD_OFFSET_Y = -8;
    private static final int DEFAULT_PERSPECTIVE_DEBUG_OFFSET_X = -56;
    private static final int DEFAULT_PERSPECTIVE_DEBUG_OFFSET_Y = -8;
    /**
     * Double defaults are declared at full double precision, but the matching getters narrow them
     * with floatValue(), so renderers only ever see the float nearest to these numbers.
     */
    private static final double DEFAULT_PERSPECTIVE_DEBUG_SCALE_X = 0.8953312635421753D;
    private static final double DEFAULT_PERSPECTIVE_DEBUG_SCALE_Y = 0.8999999761581421D;
    private static final double DEFAULT_PERSPECTIVE_DEBUG_ROTATION = 0.0D;
    private static final double DEFAULT_PERSPECTIVE_DEBUG_TILT = 0.800000011920929D;
    private static final double DEFAULT_PERSPECTIVE_DEBUG_VERTICAL_SKEW_DOWN = 0.1608433723449707D;
    private static final double DEFAULT_PERSPECTIVE_DEBUG_TEXT_SIZE = 1.1667921543121338D;
    private static final double DEFAULT_PERSPECTIVE_DEBUG_LAYER_SPACING = 0.0D;
    private static final double DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_R = 0.9019607901573181D;
    private static final double DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_G = 0.9803921580314636D;
    private static final double DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_B = 1.0D;
    private static final double DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_ALPHA = 1.0D;
    /**
     * Default HUD scale, which must stay inside the 0.05..5.0 range given to hud.scale.
     */
    private static final double DEFAULT_HUD_SCALE = 0.200000002980232D;
    private static final double DEFAULT_ARMOR_MODE_OVERLAY_SCALE = 1.0399999618530273D;
    private static final boolean DEFAULT_ARMOR_OVERLAY_INTRO_ENABLED = true;
    /**
     * Default intro length in ticks; with the usual 20 game ticks per second, 18 ticks is 0.9
     * seconds. The allowed range is 4..60.
     */
    private static final int DEFAULT_ARMOR_OVERLAY_INTRO_DURATION_TICKS = 18;
    private static final double DEFAULT_ARMOR_OVERLAY_INTRO_ELASTIC_STRENGTH = 0.3499999940395355D;
    /**
     * Default intro segment count, inside the 8..128 range defined for
     * hud.armorOverlayIntro.segmentCount.
     */
    private static final int DEFAULT_ARMOR_OVERLAY_INTRO_SEGMENT_COUNT = 48;
    private static final double DEFAULT_ARMOR_OVERLAY_INTRO_OVERSHOOT = 0.07999999821186066D;
    /**
     * Default start distance in pixels, within the 0..600 range of
     * hud.armorOverlayIntro.startOutsideDistance.
     */
    private static final int DEFAULT_ARMOR_OVERLAY_INTRO_START_OUTSIDE_DISTANCE = 260;
    private static final double DEFAULT_ARMOR_OVERLAY_INTRO_CENTER_DELAY_BIAS = 0.3499999940395355D;
    private static final boolean DEFAULT_ARMOR_OVERLAY_INTRO_ALPHA_FADE = true;
    private static final boolean DEFAULT_ARMOR_OVERLAY_INTRO_GLOW_PULSE = true;
    private static final boolean DEFAULT_ARMOR_OVERLAY_MOTION_BLUR_ENABLED = true;
    private static final double DEFAULT_ARMOR_OVERLAY_MOTION_BLUR_STRENGTH = 0.3499999940395355D;
    private static final int DEFAULT_ARMOR_OVERLAY_MOTION_BLUR_SAMPLES = 3;
    private static final boolean DEFAULT_ARMOR_OVERLAY_INTRO_DEBUG = false;
    /**
     * Default off-layer alpha, at the top of its 0..1 range.
     */
    private static final double DEFAULT_OFF_LAYER_ALPHA = 1.0D;
    /**
     * Both texture flags default to false; their getters return these values whenever the stored
     * config cannot be read.
     */
    private static final boolean DEFAULT_TEXTURE_SMOOTH = false;
    private static final boolean DEFAULT_TEXTURE_MIPMAP = false;
    private static final boolean DEFAULT_INERTIA_ENABLED = true;
    private static final double DEFAULT_INERTIA_INTENSITY = 1.0D;
    /**
     * Yaw and pitch strengths are small factors; the range for both is 0..0.2, so these defaults
     * sit near the low end.
     */
    private static final double DEFAULT_YAW_INERTIA_STRENGTH = 0.0150D;
    private static final double DEFAULT_PITCH_INERTIA_STRENGTH = 0.0100D;
    /**
     * Inertia limits: the offset cap is in pixels (0..40) and the roll cap is in degrees (0..10),
     * going by the key comments below.
     */
    private static final double DEFAULT_MAX_VIEW_OFFSET = 6.0D;
    private static final double DEFAULT_MAX_ROLL_DEGREES = 1.2D;
    private static final double DEFAULT_DAMPING_STRENGTH = 12.0D;
    private static final double DEFAULT_RETURN_SPEED = 8.0D;
    private static final double DEFAULT_WALK_SIDE_AMPLITUDE = 2.4D;
    private static final double DEFAULT_WALK_VERTICAL_AMPLITUDE = 2.8D;
    private static final double DEFAULT_WALK_ROLL_AMPLITUDE = 0.95D;
    private static final double DEFAULT_WALK_STEP_DURATION = 0.34D;
    private static final double DEFAULT_WALK_SPRING_STRENGTH = 28.0D;
    private static final double DEFAULT_WALK_DAMPING = 11.5D;
    private static final double DEFAULT_WALK_RETURN_TO_CENTER_SPEED = 8.5D;
    /**
     * Sprint multiplier default; its range starts at 1.0, so sprinting can only keep or enlarge
     * the walk sway, never shrink it.
     */
    private static final double DEFAULT_SPRINT_WALK_MULTIPLIER = 1.3D;
    /**
     * Walk offset caps in pixels; both defaults lie inside the 0..80 range of
     * hud.inertia.maxWalkOffsetX and maxWalkOffsetY.
     */
    private static final double DEFAULT_MAX_WALK_OFFSET_X = 55.377357482910156D;
    private static final double DEFAULT_MAX_WALK_OFFSET_Y = 64.24528503417969D;
    private static final double DEFAULT_MAX_WALK_ROLL = 2.0D;
    /**
     * Boolean render and compositor defaults. Most of them also have a public default accessor
     * further down, which returns the same constant.
     */
    private static final boolean DEFAULT_NANOSUIT_FIRST_PERSON_ARMS_ENABLED = true;
    private static final boolean DEFAULT_NANOSUIT_FIRST_PERSON_ARMS_USE_NANOGEO = true;
    private static final boolean DEFAULT_DEBUG_ENERGY_DRAIN_INFO = false;
    /**
     * Master compositor switch plus four per-layer routing flags, all defaulting to true.
     */
    private static final boolean DEFAULT_HUD_MASTER_COMPOSITOR_ENABLED = true;
    private static final boolean DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_NANOSUIT_HUD = true;
    private static final boolean DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_TACZ_HUD = true;
    private static final boolean DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_NANOVISOR_HUD = true;
    private static final boolean DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_MINIMAP_HUD = true;
    /**
     * TaCZ overlay switches, both on by default.
     */
    private static final boolean DEFAULT_TACZ_HUD_OVERRIDE_ENABLED = true;
    private static final boolean DEFAULT_TACZ_HIDE_ORIGINAL_HUD = true;
    /**
     * TaCZ group layout defaults, offsets in pixels relative to the RightHud center per the key
     * comments; the group offset ranges are -2000..2000.
     */
    private static final int DEFAULT_TACZ_HUD_GROUP_OFFSET_X = -42;
    private static final int DEFAULT_TACZ_HUD_GROUP_OFFSET_Y = -30;
    private static final double DEFAULT_TACZ_HUD_GROUP_SCALE_X = 0.8199999928474426D;
    private static final double DEFAULT_TACZ_HUD_GROUP_SCALE_Y = 0.8199999928474426D;
    private static final double DEFAULT_TACZ_HUD_GROUP_ROTATION = 0.0D;
    private static final double DEFAULT_TACZ_HUD_GROUP_VERTICAL_SKEW_DOWN = 0.17000000178813934D;
    /**
     * Per-element offsets inside the TaCZ group are limited to -100..100 and per-element scales to
     * 0.2..5.0 by the key definitions.
     */
    private static final int DEFAULT_TACZ_HUD_ICON_OFFSET_X = 0;
    private static final int DEFAULT_TACZ_HUD_ICON_OFFSET_Y = 1;
    private static final double DEFAULT_TACZ_HUD_ICON_SCALE = 1.0D;
    private static final int DEFAULT_TACZ_HUD_AMMO_GUN_OFFSET_X = 47;
    private static final int DEFAULT_TACZ_HUD_AMMO_GUN_OFFSET_Y = 1;
    private static final double DEFAULT_TACZ_HUD_AMMO_GUN_SCALE = 1.6900000572204590D;
    private static final int DEFAULT_TACZ_HUD_AMMO_INV_OFFSET_X = 79;
    private static final int DEFAULT_TACZ_HUD_AMMO_INV_OFFSET_Y = 1;
    private static final double DEFAULT_TACZ_HUD_AMMO_INV_SCALE = 1.0D;
    private static final int DEFAULT_TACZ_HUD_MODE_OFFSET_X = 0;
    private static final int DEFAULT_TACZ_HUD_MODE_OFFSET_Y = 32;
    private static final double DEFAULT_TACZ_HUD_MODE_SCALE = 1.0D;
    /**
     * Packed ARGB colors stored as int. Any color with the top bit set is a negative int in Java,
     * which is why the color keys below accept the full int range.
     */
    private static final int DEFAULT_TACZ_HUD_ICON_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_TACZ_HUD_DIVIDER_COLOR = 0xFFE6FAFF;
    private static final int DEFAULT_TACZ_HUD_AMMO_GUN_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_TACZ_HUD_AMMO_INV_COLOR = 0xBEBEBECC;

    /**
     * Typed value handles, one per key, assigned in the static block from the builder's define
     * calls. They are final and private, so the getters and setters in this class are the only way
     * to reach them.
     */
    private static final ForgeConfigSpec.BooleanValue HUD_ENABLED;
    private static final ForgeConfigSpec.IntValue HUD_OFFSET_X;
    private static final ForgeConfigSpec.IntValue HUD_OFFSET_Y;
    private static final ForgeConfigSpec.IntValue PERSPECTIVE_DEBUG_OFFSET_X;
    private static final ForgeConfigSpec.IntValue PERSPECTIVE_DEBUG_OFFSET_Y;
    /**
     * DoubleValue handles store doubles; the public getters narrow them to float and the public
     * setters widen float arguments back to double.
     */
    private static final ForgeConfigSpec.DoubleValue PERSPECTIVE_DEBUG_SCALE_X;
    private static final ForgeConfigSpec.DoubleValue PERSPECTIVE_DEBUG_SCALE_Y;
    private static final ForgeConfigSpec.DoubleValue PERSPECTIVE_DEBUG_ROTATION;
    private static final ForgeConfigSpec.DoubleValue PERSPECTIVE_DEBUG_TILT;
    private static final ForgeConfigSpec.DoubleValue PERSPECTIVE_DEBUG_VERTICAL_SKEW_DOWN;
    private static final ForgeConfigSpec.DoubleValue PERSPECTIVE_DEBUG_TEXT_SIZE;
    private static final ForgeConfigSpec.DoubleValue PERSPECTIVE_DEBUG_LAYER_SPACING;
    private static final ForgeConfigSpec.DoubleValue PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_R;
    private static final ForgeConfigSpec.DoubleValue PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_G;
    private static final ForgeConfigSpec.DoubleValue PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_B;
    private static final ForgeConfigSpec.DoubleValue PERSPECTIVE_DEBUG_ENERGY_PERCENT_ALPHA;
    private static final ForgeConfigSpec.DoubleValue HUD_SCALE;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_OVERLAY_SCALE;
    private static final ForgeConfigSpec.BooleanValue ARMOR_OVERLAY_INTRO_ENABLED;
    /**
     * IntValue handles hold whole-number settings such as ticks, counts, pixel offsets and packed
     * colors.
     */
    private static final ForgeConfigSpec.IntValue ARMOR_OVERLAY_INTRO_DURATION_TICKS;
    private static final ForgeConfigSpec.DoubleValue ARMOR_OVERLAY_INTRO_ELASTIC_STRENGTH;
    private static final ForgeConfigSpec.IntValue ARMOR_OVERLAY_INTRO_SEGMENT_COUNT;
    private static final ForgeConfigSpec.DoubleValue ARMOR_OVERLAY_INTRO_OVERSHOOT;
    private static final ForgeConfigSpec.IntValue ARMOR_OVERLAY_INTRO_START_OUTSIDE_DISTANCE;
    private static final ForgeConfigSpec.DoubleValue ARMOR_OVERLAY_INTRO_CENTER_DELAY_BIAS;
    private static final ForgeConfigSpec.BooleanValue ARMOR_OVERLAY_INTRO_ALPHA_FADE;
    private static final ForgeConfigSpec.BooleanValue ARMOR_OVERLAY_INTRO_GLOW_PULSE;
    private static final ForgeConfigSpec.BooleanValue ARMOR_OVERLAY_MOTION_BLUR_ENABLED;
    private static final ForgeConfigSpec.DoubleValue ARMOR_OVERLAY_MOTION_BLUR_STRENGTH;
    private static final ForgeConfigSpec.IntValue ARMOR_OVERLAY_MOTION_BLUR_SAMPLES;
    private static final ForgeConfigSpec.BooleanValue ARMOR_OVERLAY_INTRO_DEBUG;
    private static final ForgeConfigSpec.DoubleValue OFF_LAYER_ALPHA;
    private static final ForgeConfigSpec.BooleanValue TEXTURE_SMOOTH;
    private static final ForgeConfigSpec.BooleanValue TEXTURE_MIPMAP;
    private static final ForgeConfigSpec.BooleanValue INERTIA_ENABLED;
    private static final ForgeConfigSpec.DoubleValue INERTIA_INTENSITY;
    private static final ForgeConfigSpec.DoubleValue YAW_INERTIA_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue PITCH_INERTIA_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue MAX_VIEW_OFFSET;
    private static final ForgeConfigSpec.DoubleValue MAX_ROLL_DEGREES;
    private static final ForgeConfigSpec.DoubleValue DAMPING_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue RETURN_SPEED;
    private static final ForgeConfigSpec.DoubleValue WALK_SIDE_AMPLITUDE;
    private static final ForgeConfigSpec.DoubleValue WALK_VERTICAL_AMPLITUDE;
    private static final ForgeConfigSpec.DoubleValue WALK_ROLL_AMPLITUDE;
    private static final ForgeConfigSpec.DoubleValue WALK_STEP_DURATION;
    private static final ForgeConfigSpec.DoubleValue WALK_SPRING_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue WALK_DAMPING;
    private static final ForgeConfigSpec.DoubleValue WALK_RETURN_TO_CENTER_SPEED;
    private static final ForgeConfigSpec.DoubleValue SPRINT_WALK_MULTIPLIER;
    private static final ForgeConfigSpec.DoubleValue MAX_WALK_OFFSET_X;
    private static final ForgeConfigSpec.DoubleValue MAX_WALK_OFFSET_Y;
    private static final ForgeConfigSpec.DoubleValue MAX_WALK_ROLL;
    private static final ForgeConfigSpec.BooleanValue NANOSUIT_FIRST_PERSON_ARMS_ENABLED;
    private static final ForgeConfigSpec.BooleanValue NANOSUIT_FIRST_PERSON_ARMS_USE_NANOGEO;
    private static final ForgeConfigSpec.BooleanValue DEBUG_ENERGY_DRAIN_INFO;
    private static final ForgeConfigSpec.BooleanValue HUD_MASTER_COMPOSITOR_ENABLED;
    private static final ForgeConfigSpec.BooleanValue HUD_MASTER_COMPOSITOR_ROUTE_NANOSUIT_HUD;
    private static final ForgeConfigSpec.BooleanValue HUD_MASTER_COMPOSITOR_ROUTE_TACZ_HUD;
    private static final ForgeConfigSpec.BooleanValue HUD_MASTER_COMPOSITOR_ROUTE_NANOVISOR_HUD;
    private static final ForgeConfigSpec.BooleanValue HUD_MASTER_COMPOSITOR_ROUTE_MINIMAP_HUD;
    private static final ForgeConfigSpec.BooleanValue TACZ_HUD_OVERRIDE_ENABLED;
    private static final ForgeConfigSpec.BooleanValue TACZ_HIDE_ORIGINAL_HUD;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_GROUP_OFFSET_X;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_GROUP_OFFSET_Y;
    private static final ForgeConfigSpec.DoubleValue TACZ_HUD_GROUP_SCALE_X;
    private static final ForgeConfigSpec.DoubleValue TACZ_HUD_GROUP_SCALE_Y;
    private static final ForgeConfigSpec.DoubleValue TACZ_HUD_GROUP_ROTATION;
    private static final ForgeConfigSpec.DoubleValue TACZ_HUD_GROUP_VERTICAL_SKEW_DOWN;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_ICON_OFFSET_X;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_ICON_OFFSET_Y;
    private static final ForgeConfigSpec.DoubleValue TACZ_HUD_ICON_SCALE;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_AMMO_GUN_OFFSET_X;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_AMMO_GUN_OFFSET_Y;
    private static final ForgeConfigSpec.DoubleValue TACZ_HUD_AMMO_GUN_SCALE;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_AMMO_INV_OFFSET_X;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_AMMO_INV_OFFSET_Y;
    private static final ForgeConfigSpec.DoubleValue TACZ_HUD_AMMO_INV_SCALE;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_MODE_OFFSET_X;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_MODE_OFFSET_Y;
    private static final ForgeConfigSpec.DoubleValue TACZ_HUD_MODE_SCALE;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_ICON_COLOR;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_DIVIDER_COLOR;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_AMMO_GUN_COLOR;
    private static final ForgeConfigSpec.IntValue TACZ_HUD_AMMO_INV_COLOR;

    /**
     * Finished spec produced by BUILDER.build() at the end of the static block. It carries every
     * key in definition order, and the handles above belong to it.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        // Each comment() call attaches its text to the next define call only, so every
        // comment/define pair must stay together. Dotted paths such as hud.enabled are split by
        // the builder into nested sections, so this key lives in a hud section.
        HUD_ENABLED = BUILDER.comment("Enable/disable nanosuit HUD rendering.")
            .define("hud.enabled", DEFAULT_HUD_ENABLED);
        // defineInRange records both a default and an allowed range; with -2000..2000 the default
        // of -28 is valid, and Forge range checking applies to values read from the file.
        HUD_OFFSET_X = BUILDER.comment("Nanosuit HUD X offset.")
            .defineInRange("hud.offsetX", DEFAULT_HUD_OFFSET_X, -2000, 2000);
        HUD_OFFSET_Y = BUILDER.comment("Nanosuit HUD Y offset.")
            .defineInRange("hud.offsetY", DEFAULT_HUD_OFFSET_Y, -2000, 2000);
        // The perspective debug window is positioned relative to the RightHud group center, not
        // the screen, and its offsets are limited to -500..500.
        PERSPECTIVE_DEBUG_OFFSET_X = BUILDER.comment("Perspective debug percent window X offset relative to RightHud group center.")
            .defineInRange("hud.perspectiveDebug.offsetX", DEFAULT_PERSPECTIVE_DEBUG_OFFSET_X, -500, 500);
        PERSPECTIVE_DEBUG_OFFSET_Y = BUILDER.comment("Perspective debug percent window Y offset relative to RightHud group center.")
            .defineInRange("hud.perspectiveDebug.offsetY", DEFAULT_PERSPECTIVE_DEBUG_OFFSET_Y, -500, 500);
        // Scale range 0.2..4.0 on each axis, so X and Y can be scaled independently and never to
        // zero.
        PERSPECTIVE_DEBUG_SCALE_X = BUILDER.comment("Perspective debug percent window scale on X.")
            .defineInRange("hud.perspectiveDebug.scaleX", DEFAULT_PERSPECTIVE_DEBUG_SCALE_X, 0.2D, 4.0D);
        PERSPECTIVE_DEBUG_SCALE_Y = BUILDER.comment("Perspective debug percent window scale on Y.")
            .defineInRange("hud.perspectiveDebug.scaleY", DEFAULT_PERSPECTIVE_DEBUG_SCALE_Y, 0.2D, 4.0D);
        // Rotation in degrees, limited to -80..80.
        PERSPECTIVE_DEBUG_ROTATION = BUILDER.comment("Perspective debug percent window rotation in degrees.")
            .defineInRange("hud.perspectiveDebug.rotation", DEFAULT_PERSPECTIVE_DEBUG_ROTATION, -80.0D, 80.0D);
        // Tilt may be negative; the range -3..3 is symmetric around zero, and skew below uses the
        // symmetric range -1.2..1.2.
        PERSPECTIVE_DEBUG_TILT = BUILDER.comment("Perspective debug percent window depth tilt factor.")
            .defineInRange("hud.perspectiveDebug.tilt", DEFAULT_PERSPECTIVE_DEBUG_TILT, -3.0D, 3.0D);
        PERSPECTIVE_DEBUG_VERTICAL_SKEW_DOWN = BUILDER.comment("Perspective debug percent window vertical skew down factor.")
            .defineInRange("hud.perspectiveDebug.verticalSkewDown", DEFAULT_PERSPECTIVE_DEBUG_VERTICAL_SKEW_DOWN, -1.2D, 1.2D);
        PERSPECTIVE_DEBUG_TEXT_SIZE = BUILDER.comment("Perspective debug percent window text size.")
            .defineInRange("hud.perspectiveDebug.textSize", DEFAULT_PERSPECTIVE_DEBUG_TEXT_SIZE, 0.5D, 6.0D);
        // Layer spacing cannot be negative; 0..6 with a default of 0.
        PERSPECTIVE_DEBUG_LAYER_SPACING = BUILDER.comment("Perspective debug percent window depth layer spacing.")
            .defineInRange("hud.perspectiveDebug.layerSpacing", DEFAULT_PERSPECTIVE_DEBUG_LAYER_SPACING, 0.0D, 6.0D);
        // Color channels and alpha are unit floats from 0 to 1 rather than 0..255 bytes, so each
        // of the four keys uses the 0.0..1.0 range.
        PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_R = BUILDER.comment("Perspective debug percent text color red channel.")
            .defineInRange("hud.perspectiveDebug.energyPercentColorR", DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_R, 0.0D, 1.0D);
        PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_G = BUILDER.comment("Perspective debug percent text color green channel.")
            .defineInRange("hud.perspectiveDebug.energyPercentColorG", DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_G, 0.0D, 1.0D);
        PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_B = BUILDER.comment("Perspective debug percent text color blue channel.")
            .defineInRange("hud.perspectiveDebug.energyPercentColorB", DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_B, 0.0D, 1.0D);
        PERSPECTIVE_DEBUG_ENERGY_PERCENT_ALPHA = BUILDER.comment("Perspective debug percent text alpha.")
            .defineInRange("hud.perspectiveDebug.energyPercentAlpha", DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_ALPHA, 0.0D, 1.0D);
        // hud.scale and the overlay multiplier below are separate keys with separate ranges
        // (0.05..5.0 versus 0.25..2.0).
        HUD_SCALE = BUILDER.comment("Nanosuit HUD scale.")
            .defineInRange("hud.scale", DEFAULT_HUD_SCALE, 0.05D, 5.0D);
        // Multiplier applied to the fullscreen armor-mode overlay per its key comment; range
        // 0.25..2.0.
        ARMOR_MODE_OVERLAY_SCALE = BUILDER.comment("Fullscreen armor-mode overlay scale multiplier.")
            .defineInRange("hud.armorModeOverlayScale", DEFAULT_ARMOR_MODE_OVERLAY_SCALE, 0.25D, 2.0D);
        // hud.armorOverlayIntro.* keys all sit in one nested section because they share this
        // dotted prefix.
        ARMOR_OVERLAY_INTRO_ENABLED = BUILDER.comment("Enable elastic intro animation when armor mode turns on.")
            .define("hud.armorOverlayIntro.enabled", DEFAULT_ARMOR_OVERLAY_INTRO_ENABLED);
        // Duration range 4..60 ticks, so the intro can never be configured to zero length.
        ARMOR_OVERLAY_INTRO_DURATION_TICKS = BUILDER.comment("Armor overlay intro animation duration in ticks.")
            .defineInRange("hud.armorOverlayIntro.durationTicks", DEFAULT_ARMOR_OVERLAY_INTRO_DURATION_TICKS, 4, 60);
        ARMOR_OVERLAY_INTRO_ELASTIC_STRENGTH = BUILDER.comment("Armor overlay intro elastic blend strength.")
            .defineInRange("hud.armorOverlayIntro.elasticStrength", DEFAULT_ARMOR_OVERLAY_INTRO_ELASTIC_STRENGTH, 0.0D, 1.0D);
        // Segment count, bounded 8..128.
        ARMOR_OVERLAY_INTRO_SEGMENT_COUNT = BUILDER.comment("Armor overlay intro segment count.")
            .defineInRange("hud.armorOverlayIntro.segmentCount", DEFAULT_ARMOR_OVERLAY_INTRO_SEGMENT_COUNT, 8, 128);
        // Overshoot for back easing, capped at 0.3.
        ARMOR_OVERLAY_INTRO_OVERSHOOT = BUILDER.comment("Armor overlay intro overshoot amount for back easing.")
            .defineInRange("hud.armorOverlayIntro.overshoot", DEFAULT_ARMOR_OVERLAY_INTRO_OVERSHOOT, 0.0D, 0.3D);
        // Pixel distance outside the final position where the intro starts, 0..600; 0 means no
        // outside start offset.
        ARMOR_OVERLAY_INTRO_START_OUTSIDE_DISTANCE = BUILDER.comment("Armor overlay intro start distance outside final position in pixels.")
            .defineInRange("hud.armorOverlayIntro.startOutsideDistance", DEFAULT_ARMOR_OVERLAY_INTRO_START_OUTSIDE_DISTANCE, 0, 600);
        // Center-to-edge delay bias on a 0..1 scale.
        ARMOR_OVERLAY_INTRO_CENTER_DELAY_BIAS = BUILDER.comment("Armor overlay intro center-to-edge delay bias.")
            .defineInRange("hud.armorOverlayIntro.centerDelayBias", DEFAULT_ARMOR_OVERLAY_INTRO_CENTER_DELAY_BIAS, 0.0D, 1.0D);
        ARMOR_OVERLAY_INTRO_ALPHA_FADE = BUILDER.comment("Apply alpha fade during armor overlay intro animation.")
            .define("hud.armorOverlayIntro.alphaFade", DEFAULT_ARMOR_OVERLAY_INTRO_ALPHA_FADE);
        ARMOR_OVERLAY_INTRO_GLOW_PULSE = BUILDER.comment("Apply subtle glow pulse during armor overlay intro animation.")
            .define("hud.armorOverlayIntro.glowPulse", DEFAULT_ARMOR_OVERLAY_INTRO_GLOW_PULSE);
        // The motion blur keys share the armorOverlayIntro section even though, per their
        // comments, they apply to the outro as well.
        ARMOR_OVERLAY_MOTION_BLUR_ENABLED = BUILDER.comment("Enable motion blur trail for armor overlay intro/outro animation.")
            .define("hud.armorOverlayIntro.motionBlurEnabled", DEFAULT_ARMOR_OVERLAY_MOTION_BLUR_ENABLED);
        ARMOR_OVERLAY_MOTION_BLUR_STRENGTH = BUILDER.comment("Motion blur strength for armor overlay intro/outro animation.")
            .defineInRange("hud.armorOverlayIntro.motionBlurStrength", DEFAULT_ARMOR_OVERLAY_MOTION_BLUR_STRENGTH, 0.0D, 1.0D);
        // Sample count at least 1 and at most 8.
        ARMOR_OVERLAY_MOTION_BLUR_SAMPLES = BUILDER.comment("Motion blur sample count for armor overlay intro/outro animation.")
            .defineInRange("hud.armorOverlayIntro.motionBlurSamples", DEFAULT_ARMOR_OVERLAY_MOTION_BLUR_SAMPLES, 1, 8);
        ARMOR_OVERLAY_INTRO_DEBUG = BUILDER.comment("Show armor overlay intro debug text.")
            .define("hud.armorOverlayIntro.debug", DEFAULT_ARMOR_OVERLAY_INTRO_DEBUG);
        // Alpha for the HUD off layer, 0..1.
        OFF_LAYER_ALPHA = BUILDER.comment("Nanosuit HUD off layer alpha.")
            .defineInRange("hud.offLayerAlpha", DEFAULT_OFF_LAYER_ALPHA, 0.0D, 1.0D);
        // Texture flags are plain booleans with no range; define infers the type from the default.
        TEXTURE_SMOOTH = BUILDER.comment("Use linear filtering for HUD textures.")
            .define("hud.textureSmooth", DEFAULT_TEXTURE_SMOOTH);
        TEXTURE_MIPMAP = BUILDER.comment("Use mipmaps for HUD textures.")
            .define("hud.textureMipmap", DEFAULT_TEXTURE_MIPMAP);

        // Inertia keys live under hud.inertia; this flag and the intensity multiplier (0..3) are
        // separate keys.
        INERTIA_ENABLED = BUILDER.comment("Enable visor-like HUD inertia.")
            .define("hud.inertia.enabled", DEFAULT_INERTIA_ENABLED);
        INERTIA_INTENSITY = BUILDER.comment("Global inertia intensity multiplier.")
            .defineInRange("hud.inertia.intensity", DEFAULT_INERTIA_INTENSITY, 0.0D, 3.0D);
        // Yaw and pitch inertia strengths, each in 0..0.2, per the comments giving drift opposite
        // to camera motion.
        YAW_INERTIA_STRENGTH = BUILDER.comment("Camera yaw inertia strength (opposite screen-space drift).")
            .defineInRange("hud.inertia.yawStrength", DEFAULT_YAW_INERTIA_STRENGTH, 0.0D, 0.2D);
        PITCH_INERTIA_STRENGTH = BUILDER.comment("Camera pitch inertia strength (opposite screen-space drift).")
            .defineInRange("hud.inertia.pitchStrength", DEFAULT_PITCH_INERTIA_STRENGTH, 0.0D, 0.2D);
        // The key name is maxOffset although the Java handle is MAX_VIEW_OFFSET; the file uses the
        // key string, so renaming the handle alone does not change the stored name.
        MAX_VIEW_OFFSET = BUILDER.comment("Maximum absolute inertia offset in pixels.")
            .defineInRange("hud.inertia.maxOffset", DEFAULT_MAX_VIEW_OFFSET, 0.0D, 40.0D);
        MAX_ROLL_DEGREES = BUILDER.comment("Maximum visor roll in degrees.")
            .defineInRange("hud.inertia.maxRoll", DEFAULT_MAX_ROLL_DEGREES, 0.0D, 10.0D);
        // Damping and return speed both have a lower bound of 0.1, so neither can be set to zero.
        DAMPING_STRENGTH = BUILDER.comment("Active damping strength (larger = snappier).")
            .defineInRange("hud.inertia.damping", DEFAULT_DAMPING_STRENGTH, 0.1D, 60.0D);
        // Return speed toward neutral once input fades; range 0.1..60.
        RETURN_SPEED = BUILDER.comment("Return-to-neutral speed when input fades.")
            .defineInRange("hud.inertia.returnSpeed", DEFAULT_RETURN_SPEED, 0.1D, 60.0D);
        // Walk amplitudes: side and vertical in 0..16, roll in 0..8 degrees.
        WALK_SIDE_AMPLITUDE = BUILDER.comment("Step-driven walk sway amplitude on X.")
            .defineInRange("hud.inertia.walkSideAmplitude", DEFAULT_WALK_SIDE_AMPLITUDE, 0.0D, 16.0D);
        WALK_VERTICAL_AMPLITUDE = BUILDER.comment("Step-driven walk arc amplitude on Y.")
            .defineInRange("hud.inertia.walkVerticalAmplitude", DEFAULT_WALK_VERTICAL_AMPLITUDE, 0.0D, 16.0D);
        WALK_ROLL_AMPLITUDE = BUILDER.comment("Step-driven roll amplitude in degrees.")
            .defineInRange("hud.inertia.walkRollAmplitude", DEFAULT_WALK_ROLL_AMPLITUDE, 0.0D, 8.0D);
        // Step duration in seconds, 0.12..1.0; the default of 0.34 s is about 2.9 steps per
        // second.
        WALK_STEP_DURATION = BUILDER.comment("Base duration of one walk step in seconds.")
            .defineInRange("hud.inertia.walkStepDuration", DEFAULT_WALK_STEP_DURATION, 0.12D, 1.0D);
        // Spring strength (1..80) and damping (0.1..60) for the step spring, both with positive
        // lower bounds.
        WALK_SPRING_STRENGTH = BUILDER.comment("Spring strength for step target following.")
            .defineInRange("hud.inertia.walkSpringStrength", DEFAULT_WALK_SPRING_STRENGTH, 1.0D, 80.0D);
        WALK_DAMPING = BUILDER.comment("Damping for step spring motion.")
            .defineInRange("hud.inertia.walkDamping", DEFAULT_WALK_DAMPING, 0.1D, 60.0D);
        WALK_RETURN_TO_CENTER_SPEED = BUILDER.comment("Speed to settle walk sway back to center.")
            .defineInRange("hud.inertia.walkReturnToCenterSpeed", DEFAULT_WALK_RETURN_TO_CENTER_SPEED, 0.1D, 60.0D);
        // Sprint multiplier bounded 1.0..3.0.
        SPRINT_WALK_MULTIPLIER = BUILDER.comment("Walk sway multiplier while sprinting.")
            .defineInRange("hud.inertia.sprintWalkMultiplier", DEFAULT_SPRINT_WALK_MULTIPLIER, 1.0D, 3.0D);
        // Walk offset caps in pixels, 0..80 each, and roll cap 0..8 degrees.
        MAX_WALK_OFFSET_X = BUILDER.comment("Maximum walk-driven X offset in pixels.")
            .defineInRange("hud.inertia.maxWalkOffsetX", DEFAULT_MAX_WALK_OFFSET_X, 0.0D, 80.0D);
        MAX_WALK_OFFSET_Y = BUILDER.comment("Maximum walk-driven Y offset in pixels.")
            .defineInRange("hud.inertia.maxWalkOffsetY", DEFAULT_MAX_WALK_OFFSET_Y, 0.0D, 80.0D);
        MAX_WALK_ROLL = BUILDER.comment("Maximum walk-driven roll in degrees.")
            .defineInRange("hud.inertia.maxWalkRoll", DEFAULT_MAX_WALK_ROLL, 0.0D, 8.0D);

        // The first-person arm keys sit in a separate render section, not under hud.
        NANOSUIT_FIRST_PERSON_ARMS_ENABLED = BUILDER.comment("Enable nanosuit first-person armor arms renderer.")
            .define("render.firstPersonArms.enabled", DEFAULT_NANOSUIT_FIRST_PERSON_ARMS_ENABLED);
        // Separate flag for the NanoGeo arm renderer, next to the general arms flag above.
        NANOSUIT_FIRST_PERSON_ARMS_USE_NANOGEO = BUILDER.comment("Allow NanoGeo first-person arm renderer for NanoGeo nanosuit armor.")
            .define("render.firstPersonArms.useNanoGeo", DEFAULT_NANOSUIT_FIRST_PERSON_ARMS_USE_NANOGEO);

        // Debug keys go in their own debug section.
        DEBUG_ENERGY_DRAIN_INFO = BUILDER.comment("Show on-screen nanosuit energy drain debug information.")
            .define("debug.energyDrainInfo", DEFAULT_DEBUG_ENERGY_DRAIN_INFO);
        // Compositor master flag and four route flags under hud.masterCompositor; each flag is an
        // independent boolean, and no code here ties a route flag to the master flag.
        HUD_MASTER_COMPOSITOR_ENABLED = BUILDER.comment("Enable unified master HUD compositor for nanosuit/TaCZ/nanovisor/minimap overlays.")
            .define("hud.masterCompositor.enabled", DEFAULT_HUD_MASTER_COMPOSITOR_ENABLED);
        HUD_MASTER_COMPOSITOR_ROUTE_NANOSUIT_HUD = BUILDER.comment("Route nanosuit right HUD through the master compositor.")
            .define("hud.masterCompositor.routeNanosuitHud", DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_NANOSUIT_HUD);
        HUD_MASTER_COMPOSITOR_ROUTE_TACZ_HUD = BUILDER.comment("Route TaCZ HUD replacement through the master compositor.")
            .define("hud.masterCompositor.routeTaczHud", DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_TACZ_HUD);
        HUD_MASTER_COMPOSITOR_ROUTE_NANOVISOR_HUD = BUILDER.comment("Route NanoVisor text HUD through the master compositor.")
            .define("hud.masterCompositor.routeNanoVisorHud", DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_NANOVISOR_HUD);
        HUD_MASTER_COMPOSITOR_ROUTE_MINIMAP_HUD = BUILDER.comment("Route minimap HUD overlay through the master compositor.")
            .define("hud.masterCompositor.routeMinimapHud", DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_MINIMAP_HUD);

        // TaCZ overlay flags under hud.taczOverlay; hideOriginalHud is stored independently of
        // enabled.
        TACZ_HUD_OVERRIDE_ENABLED = BUILDER.comment("Enable custom nanosuit TaCZ HUD integration when full nanosuit set is equipped.")
            .define("hud.taczOverlay.enabled", DEFAULT_TACZ_HUD_OVERRIDE_ENABLED);
        TACZ_HIDE_ORIGINAL_HUD = BUILDER.comment("Hide original TaCZ overlay layers when nanosuit TaCZ HUD integration is active.")
            .define("hud.taczOverlay.hideOriginalHud", DEFAULT_TACZ_HIDE_ORIGINAL_HUD);

        // The TaCZ group is placed relative to the nanosuit RightHud center, like the perspective
        // debug window, but with a wider -2000..2000 range.
        TACZ_HUD_GROUP_OFFSET_X = BUILDER.comment("TaCZ HUD group X offset relative to nanosuit RightHud center.")
            .defineInRange("hud.taczOverlay.groupOffsetX", DEFAULT_TACZ_HUD_GROUP_OFFSET_X, -2000, 2000);
        TACZ_HUD_GROUP_OFFSET_Y = BUILDER.comment("TaCZ HUD group Y offset relative to nanosuit RightHud center.")
            .defineInRange("hud.taczOverlay.groupOffsetY", DEFAULT_TACZ_HUD_GROUP_OFFSET_Y, -2000, 2000);
        // Group scale per axis, 0.1..4.0, a lower floor than the element scales.
        TACZ_HUD_GROUP_SCALE_X = BUILDER.comment("TaCZ HUD group scale X.")
            .defineInRange("hud.taczOverlay.groupScaleX", DEFAULT_TACZ_HUD_GROUP_SCALE_X, 0.1D, 4.0D);
        TACZ_HUD_GROUP_SCALE_Y = BUILDER.comment("TaCZ HUD group scale Y.")
            .defineInRange("hud.taczOverlay.groupScaleY", DEFAULT_TACZ_HUD_GROUP_SCALE_Y, 0.1D, 4.0D);
        // Group rotation in degrees, -90..90, wider than the debug window's -80..80.
        TACZ_HUD_GROUP_ROTATION = BUILDER.comment("TaCZ HUD group rotation in degrees.")
            .defineInRange("hud.taczOverlay.groupRotation", DEFAULT_TACZ_HUD_GROUP_ROTATION, -90.0D, 90.0D);
        // Group vertical skew, same -1.2..1.2 range as the perspective debug skew.
        TACZ_HUD_GROUP_VERTICAL_SKEW_DOWN = BUILDER.comment("TaCZ HUD group vertical skew down factor.")
            .defineInRange("hud.taczOverlay.groupVerticalSkewDown", DEFAULT_TACZ_HUD_GROUP_VERTICAL_SKEW_DOWN, -1.2D, 1.2D);

        // Icon, in-mag ammo, reserve ammo and fire mode blocks each get X/Y offsets inside the
        // group (-100..100) plus their own scale (0.2..5.0).
        TACZ_HUD_ICON_OFFSET_X = BUILDER.comment("TaCZ HUD weapon icon X offset inside group.")
            .defineInRange("hud.taczOverlay.iconOffsetX", DEFAULT_TACZ_HUD_ICON_OFFSET_X, -100, 100);
        TACZ_HUD_ICON_OFFSET_Y = BUILDER.comment("TaCZ HUD weapon icon Y offset inside group.")
            .defineInRange("hud.taczOverlay.iconOffsetY", DEFAULT_TACZ_HUD_ICON_OFFSET_Y, -100, 100);
        TACZ_HUD_ICON_SCALE = BUILDER.comment("TaCZ HUD weapon icon scale.")
            .defineInRange("hud.taczOverlay.iconScale", DEFAULT_TACZ_HUD_ICON_SCALE, 0.2D, 5.0D);

        // The in-mag ammo block defaults to X 47 and scale 1.69, inside both ranges.
        TACZ_HUD_AMMO_GUN_OFFSET_X = BUILDER.comment("TaCZ HUD in-mag ammo block X offset inside group.")
            .defineInRange("hud.taczOverlay.ammoGunOffsetX", DEFAULT_TACZ_HUD_AMMO_GUN_OFFSET_X, -100, 100);
        TACZ_HUD_AMMO_GUN_OFFSET_Y = BUILDER.comment("TaCZ HUD in-mag ammo block Y offset inside group.")
            .defineInRange("hud.taczOverlay.ammoGunOffsetY", DEFAULT_TACZ_HUD_AMMO_GUN_OFFSET_Y, -100, 100);
        TACZ_HUD_AMMO_GUN_SCALE = BUILDER.comment("TaCZ HUD in-mag ammo block scale.")
            .defineInRange("hud.taczOverlay.ammoGunScale", DEFAULT_TACZ_HUD_AMMO_GUN_SCALE, 0.2D, 5.0D);

        TACZ_HUD_AMMO_INV_OFFSET_X = BUILDER.comment("TaCZ HUD reserve ammo block X offset inside group.")
            .defineInRange("hud.taczOverlay.ammoInvOffsetX", DEFAULT_TACZ_HUD_AMMO_INV_OFFSET_X, -100, 100);
        TACZ_HUD_AMMO_INV_OFFSET_Y = BUILDER.comment("TaCZ HUD reserve ammo block Y offset inside group.")
            .defineInRange("hud.taczOverlay.ammoInvOffsetY", DEFAULT_TACZ_HUD_AMMO_INV_OFFSET_Y, -100, 100);
        TACZ_HUD_AMMO_INV_SCALE = BUILDER.comment("TaCZ HUD reserve ammo block scale.")
            .defineInRange("hud.taczOverlay.ammoInvScale", DEFAULT_TACZ_HUD_AMMO_INV_SCALE, 0.2D, 5.0D);

        TACZ_HUD_MODE_OFFSET_X = BUILDER.comment("TaCZ HUD fire mode block X offset inside group.")
            .defineInRange("hud.taczOverlay.modeOffsetX", DEFAULT_TACZ_HUD_MODE_OFFSET_X, -100, 100);
        TACZ_HUD_MODE_OFFSET_Y = BUILDER.comment("TaCZ HUD fire mode block Y offset inside group.")
            .defineInRange("hud.taczOverlay.modeOffsetY", DEFAULT_TACZ_HUD_MODE_OFFSET_Y, -100, 100);
        TACZ_HUD_MODE_SCALE = BUILDER.comment("TaCZ HUD fire mode block scale.")
            .defineInRange("hud.taczOverlay.modeScale", DEFAULT_TACZ_HUD_MODE_SCALE, 0.2D, 5.0D);

        // Using Integer.MIN_VALUE..Integer.MAX_VALUE makes the range check accept any int, so
        // every packed ARGB value is valid, including the negative ones with a high alpha bit.
        TACZ_HUD_ICON_COLOR = BUILDER.comment("TaCZ HUD weapon icon tint color (ARGB).")
            .defineInRange("hud.taczOverlay.iconColor", DEFAULT_TACZ_HUD_ICON_COLOR, Integer.MIN_VALUE, Integer.MAX_VALUE);
        TACZ_HUD_DIVIDER_COLOR = BUILDER.comment("TaCZ HUD divider color (ARGB).")
            .defineInRange("hud.taczOverlay.dividerColor", DEFAULT_TACZ_HUD_DIVIDER_COLOR, Integer.MIN_VALUE, Integer.MAX_VALUE);
        TACZ_HUD_AMMO_GUN_COLOR = BUILDER.comment("TaCZ HUD in-mag ammo text color (ARGB).")
            .defineInRange("hud.taczOverlay.ammoGunColor", DEFAULT_TACZ_HUD_AMMO_GUN_COLOR, Integer.MIN_VALUE, Integer.MAX_VALUE);
        // Last key defined; any new key must also be defined before the build() call below, or it
        // will not be part of SPEC.
        TACZ_HUD_AMMO_INV_COLOR = BUILDER.comment("TaCZ HUD reserve ammo text color (ARGB).")
            .defineInRange("hud.taczOverlay.ammoInvColor", DEFAULT_TACZ_HUD_AMMO_INV_COLOR, Integer.MIN_VALUE, Integer.MAX_VALUE);

        // Builds the spec from everything defined above. This must run after all define calls, and
        // it does, since it closes the static block.
        SPEC = BUILDER.build();
    }

    /**
     * Private constructor: the class exposes only static members and is never instantiated.
     */
    private NanosuitClientConfig() {
    }

    /**
     * Getter pattern used by every accessor below: read the handle through a safe helper and fall
     * back to the matching DEFAULT constant when the read throws IllegalStateException, for
     * example before the config has been loaded.
     */
    public static boolean hudEnabled() {
        return safeGetBoolean(HUD_ENABLED, DEFAULT_HUD_ENABLED);
    }

    /**
     * Returns the stored int, or -28 when the read fails.
     */
    public static int hudOffsetX() {
        return safeGetInt(HUD_OFFSET_X, DEFAULT_HUD_OFFSET_X);
    }

    public static int hudOffsetY() {
        return safeGetInt(HUD_OFFSET_Y, DEFAULT_HUD_OFFSET_Y);
    }

    /**
     * Offset is relative to the RightHud group center, per the key comment.
     */
    public static int perspectiveDebugOffsetX() {
        return safeGetInt(PERSPECTIVE_DEBUG_OFFSET_X, DEFAULT_PERSPECTIVE_DEBUG_OFFSET_X);
    }

    public static int perspectiveDebugOffsetY() {
        return safeGetInt(PERSPECTIVE_DEBUG_OFFSET_Y, DEFAULT_PERSPECTIVE_DEBUG_OFFSET_Y);
    }

    /**
     * Reads the double through safeGetDouble, which returns a boxed Double, then narrows it to
     * float with floatValue().
     */
    public static float perspectiveDebugScaleX() {
        return safeGetDouble(PERSPECTIVE_DEBUG_SCALE_X, DEFAULT_PERSPECTIVE_DEBUG_SCALE_X).floatValue();
    }

    public static float perspectiveDebugScaleY() {
        return safeGetDouble(PERSPECTIVE_DEBUG_SCALE_Y, DEFAULT_PERSPECTIVE_DEBUG_SCALE_Y).floatValue();
    }

    public static float perspectiveDebugRotation() {
        return safeGetDouble(PERSPECTIVE_DEBUG_ROTATION, DEFAULT_PERSPECTIVE_DEBUG_ROTATION).floatValue();
    }

    public static float perspectiveDebugTilt() {
        return safeGetDouble(PERSPECTIVE_DEBUG_TILT, DEFAULT_PERSPECTIVE_DEBUG_TILT).floatValue();
    }

    public static float perspectiveDebugVerticalSkewDown() {
        return safeGetDouble(PERSPECTIVE_DEBUG_VERTICAL_SKEW_DOWN, DEFAULT_PERSPECTIVE_DEBUG_VERTICAL_SKEW_DOWN).floatValue();
    }

    public static float perspectiveDebugTextSize() {
        return safeGetDouble(PERSPECTIVE_DEBUG_TEXT_SIZE, DEFAULT_PERSPECTIVE_DEBUG_TEXT_SIZE).floatValue();
    }

    public static float perspectiveDebugLayerSpacing() {
        return safeGetDouble(PERSPECTIVE_DEBUG_LAYER_SPACING, DEFAULT_PERSPECTIVE_DEBUG_LAYER_SPACING).floatValue();
    }

    /**
     * Returns the red channel as a float in 0..1; the green, blue and alpha getters below follow
     * the same pattern.
     */
    public static float perspectiveDebugEnergyPercentColorR() {
        return safeGetDouble(PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_R, DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_R).floatValue();
    }

    public static float perspectiveDebugEnergyPercentColorG() {
        return safeGetDouble(PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_G, DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_G).floatValue();
    }

    public static float perspectiveDebugEnergyPercentColorB() {
        return safeGetDouble(PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_B, DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_B).floatValue();
    }

    public static float perspectiveDebugEnergyPercentAlpha() {
        return safeGetDouble(PERSPECTIVE_DEBUG_ENERGY_PERCENT_ALPHA, DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_ALPHA).floatValue();
    }

    /**
     * Default accessors return the compile-time constant without touching the config, so they give
     * the same value whatever is stored; passing one to the matching setter writes that default
     * back.
     */
    public static double defaultPerspectiveDebugEnergyPercentColorR() {
        return DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_R;
    }

    public static double defaultPerspectiveDebugEnergyPercentColorG() {
        return DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_G;
    }

    public static double defaultPerspectiveDebugEnergyPercentColorB() {
        return DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_B;
    }

    public static double defaultPerspectiveDebugEnergyPercentAlpha() {
        return DEFAULT_PERSPECTIVE_DEBUG_ENERGY_PERCENT_ALPHA;
    }

    /**
     * Narrows the stored HUD scale to float; with the default this is the float nearest 0.2.
     */
    public static float hudScale() {
        return safeGetDouble(HUD_SCALE, DEFAULT_HUD_SCALE).floatValue();
    }

    public static float armorModeOverlayScale() {
        return safeGetDouble(ARMOR_MODE_OVERLAY_SCALE, DEFAULT_ARMOR_MODE_OVERLAY_SCALE).floatValue();
    }

    public static boolean armorOverlayIntroEnabled() {
        return safeGetBoolean(ARMOR_OVERLAY_INTRO_ENABLED, DEFAULT_ARMOR_OVERLAY_INTRO_ENABLED);
    }

    /**
     * Intro duration in ticks as a plain int; no narrowing is involved.
     */
    public static int armorOverlayIntroDurationTicks() {
        return safeGetInt(ARMOR_OVERLAY_INTRO_DURATION_TICKS, DEFAULT_ARMOR_OVERLAY_INTRO_DURATION_TICKS);
    }

    public static float armorOverlayIntroElasticStrength() {
        return safeGetDouble(ARMOR_OVERLAY_INTRO_ELASTIC_STRENGTH, DEFAULT_ARMOR_OVERLAY_INTRO_ELASTIC_STRENGTH).floatValue();
    }

    /**
     * Segment count as int, 48 by default.
     */
    public static int armorOverlayIntroSegmentCount() {
        return safeGetInt(ARMOR_OVERLAY_INTRO_SEGMENT_COUNT, DEFAULT_ARMOR_OVERLAY_INTRO_SEGMENT_COUNT);
    }

    public static float armorOverlayIntroOvershoot() {
        return safeGetDouble(ARMOR_OVERLAY_INTRO_OVERSHOOT, DEFAULT_ARMOR_OVERLAY_INTRO_OVERSHOOT).floatValue();
    }

    public static int armorOverlayIntroStartOutsideDistance() {
        return safeGetInt(ARMOR_OVERLAY_INTRO_START_OUTSIDE_DISTANCE, DEFAULT_ARMOR_OVERLAY_INTRO_START_OUTSIDE_DISTANCE);
    }

    public static float armorOverlayIntroCenterDelayBias() {
        return safeGetDouble(ARMOR_OVERLAY_INTRO_CENTER_DELAY_BIAS, DEFAULT_ARMOR_OVERLAY_INTRO_CENTER_DELAY_BIAS).floatValue();
    }

    public static boolean armorOverlayIntroAlphaFade() {
        return safeGetBoolean(ARMOR_OVERLAY_INTRO_ALPHA_FADE, DEFAULT_ARMOR_OVERLAY_INTRO_ALPHA_FADE);
    }

    public static boolean armorOverlayIntroGlowPulse() {
        return safeGetBoolean(ARMOR_OVERLAY_INTRO_GLOW_PULSE, DEFAULT_ARMOR_OVERLAY_INTRO_GLOW_PULSE);
    }

    public static boolean armorOverlayMotionBlurEnabled() {
        return safeGetBoolean(ARMOR_OVERLAY_MOTION_BLUR_ENABLED, DEFAULT_ARMOR_OVERLAY_MOTION_BLUR_ENABLED);
    }

    public static float armorOverlayMotionBlurStrength() {
        return safeGetDouble(ARMOR_OVERLAY_MOTION_BLUR_STRENGTH, DEFAULT_ARMOR_OVERLAY_MOTION_BLUR_STRENGTH).floatValue();
    }

    /**
     * Blur sample count as int, between 1 and 8.
     */
    public static int armorOverlayMotionBlurSamples() {
        return safeGetInt(ARMOR_OVERLAY_MOTION_BLUR_SAMPLES, DEFAULT_ARMOR_OVERLAY_MOTION_BLUR_SAMPLES);
    }

    public static boolean armorOverlayIntroDebug() {
        return safeGetBoolean(ARMOR_OVERLAY_INTRO_DEBUG, DEFAULT_ARMOR_OVERLAY_INTRO_DEBUG);
    }

    public static float offLayerAlpha() {
        return safeGetDouble(OFF_LAYER_ALPHA, DEFAULT_OFF_LAYER_ALPHA).floatValue();
    }

    public static boolean textureSmooth() {
        return safeGetBoolean(TEXTURE_SMOOTH, DEFAULT_TEXTURE_SMOOTH);
    }

    public static boolean textureMipmap() {
        return safeGetBoolean(TEXTURE_MIPMAP, DEFAULT_TEXTURE_MIPMAP);
    }

    public static boolean inertiaEnabled() {
        return safeGetBoolean(INERTIA_ENABLED, DEFAULT_INERTIA_ENABLED);
    }

    /**
     * Inertia getters have no public default accessor and no setter in this class; they are
     * read-only from here.
     */
    public static float inertiaIntensity() {
        return safeGetDouble(INERTIA_INTENSITY, DEFAULT_INERTIA_INTENSITY).floatValue();
    }

    public static float yawInertiaStrength() {
        return safeGetDouble(YAW_INERTIA_STRENGTH, DEFAULT_YAW_INERTIA_STRENGTH).floatValue();
    }

    public static float pitchInertiaStrength() {
        return safeGetDouble(PITCH_INERTIA_STRENGTH, DEFAULT_PITCH_INERTIA_STRENGTH).floatValue();
    }

    public static float maxViewOffset() {
        return safeGetDouble(MAX_VIEW_OFFSET, DEFAULT_MAX_VIEW_OFFSET).floatValue();
    }

    public static float maxRollDegrees() {
        return safeGetDouble(MAX_ROLL_DEGREES, DEFAULT_MAX_ROLL_DEGREES).floatValue();
    }

    public static float dampingStrength() {
        return safeGetDouble(DAMPING_STRENGTH, DEFAULT_DAMPING_STRENGTH).floatValue();
    }

    public static float returnSpeed() {
        return safeGetDouble(RETURN_SPEED, DEFAULT_RETURN_SPEED).floatValue();
    }

    public static float walkSideAmplitude() {
        return safeGetDouble(WALK_SIDE_AMPLITUDE, DEFAULT_WALK_SIDE_AMPLITUDE).floatValue();
    }

    public static float walkVerticalAmplitude() {
        return safeGetDouble(WALK_VERTICAL_AMPLITUDE, DEFAULT_WALK_VERTICAL_AMPLITUDE).floatValue();
    }

    public static float walkRollAmplitude() {
        return safeGetDouble(WALK_ROLL_AMPLITUDE, DEFAULT_WALK_ROLL_AMPLITUDE).floatValue();
    }

    /**
     * Step duration in seconds as a float.
     */
    public static float walkStepDuration() {
        return safeGetDouble(WALK_STEP_DURATION, DEFAULT_WALK_STEP_DURATION).floatValue();
    }

    public static float walkSpringStrength() {
        return safeGetDouble(WALK_SPRING_STRENGTH, DEFAULT_WALK_SPRING_STRENGTH).floatValue();
    }

    public static float walkDamping() {
        return safeGetDouble(WALK_DAMPING, DEFAULT_WALK_DAMPING).floatValue();
    }

    public static float walkReturnToCenterSpeed() {
        return safeGetDouble(WALK_RETURN_TO_CENTER_SPEED, DEFAULT_WALK_RETURN_TO_CENTER_SPEED).floatValue();
    }

    /**
     * Sprint multiplier as a float of at least 1.0.
     */
    public static float sprintWalkMultiplier() {
        return safeGetDouble(SPRINT_WALK_MULTIPLIER, DEFAULT_SPRINT_WALK_MULTIPLIER).floatValue();
    }

    public static float maxWalkOffsetX() {
        return safeGetDouble(MAX_WALK_OFFSET_X, DEFAULT_MAX_WALK_OFFSET_X).floatValue();
    }

    public static float maxWalkOffsetY() {
        return safeGetDouble(MAX_WALK_OFFSET_Y, DEFAULT_MAX_WALK_OFFSET_Y).floatValue();
    }

    public static float maxWalkRoll() {
        return safeGetDouble(MAX_WALK_ROLL, DEFAULT_MAX_WALK_ROLL).floatValue();
    }

    /**
     * Reads the arms flag, falling back to true when the read throws.
     */
    public static boolean nanosuitFirstPersonArmsEnabled() {
        return safeGetBoolean(NANOSUIT_FIRST_PERSON_ARMS_ENABLED, DEFAULT_NANOSUIT_FIRST_PERSON_ARMS_ENABLED);
    }

    /**
     * Returns the constant default for the arms flag, ignoring the stored value.
     */
    public static boolean defaultNanosuitFirstPersonArmsEnabled() {
        return DEFAULT_NANOSUIT_FIRST_PERSON_ARMS_ENABLED;
    }

    public static boolean nanosuitFirstPersonArmsUseNanoGeo() {
        return safeGetBoolean(NANOSUIT_FIRST_PERSON_ARMS_USE_NANOGEO, DEFAULT_NANOSUIT_FIRST_PERSON_ARMS_USE_NANOGEO);
    }

    public static boolean defaultNanosuitFirstPersonArmsUseNanoGeo() {
        return DEFAULT_NANOSUIT_FIRST_PERSON_ARMS_USE_NANOGEO;
    }

    public static boolean debugEnergyDrainInfo() {
        return safeGetBoolean(DEBUG_ENERGY_DRAIN_INFO, DEFAULT_DEBUG_ENERGY_DRAIN_INFO);
    }

    /**
     * Reads the compositor master flag; route flags are read by their own getters below.
     */
    public static boolean hudMasterCompositorEnabled() {
        return safeGetBoolean(HUD_MASTER_COMPOSITOR_ENABLED, DEFAULT_HUD_MASTER_COMPOSITOR_ENABLED);
    }

    /**
     * Default for the compositor flag, independent of the stored value.
     */
    public static boolean defaultHudMasterCompositorEnabled() {
        return DEFAULT_HUD_MASTER_COMPOSITOR_ENABLED;
    }

    public static boolean hudMasterCompositorRouteNanosuitHud() {
        return safeGetBoolean(HUD_MASTER_COMPOSITOR_ROUTE_NANOSUIT_HUD, DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_NANOSUIT_HUD);
    }

    public static boolean defaultHudMasterCompositorRouteNanosuitHud() {
        return DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_NANOSUIT_HUD;
    }

    public static boolean hudMasterCompositorRouteTaczHud() {
        return safeGetBoolean(HUD_MASTER_COMPOSITOR_ROUTE_TACZ_HUD, DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_TACZ_HUD);
    }

    public static boolean defaultHudMasterCompositorRouteTaczHud() {
        return DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_TACZ_HUD;
    }

    public static boolean hudMasterCompositorRouteNanoVisorHud() {
        return safeGetBoolean(HUD_MASTER_COMPOSITOR_ROUTE_NANOVISOR_HUD, DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_NANOVISOR_HUD);
    }

    public static boolean defaultHudMasterCompositorRouteNanoVisorHud() {
        return DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_NANOVISOR_HUD;
    }

    public static boolean hudMasterCompositorRouteMinimapHud() {
        return safeGetBoolean(HUD_MASTER_COMPOSITOR_ROUTE_MINIMAP_HUD, DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_MINIMAP_HUD);
    }

    public static boolean defaultHudMasterCompositorRouteMinimapHud() {
        return DEFAULT_HUD_MASTER_COMPOSITOR_ROUTE_MINIMAP_HUD;
    }

    /**
     * Reads whether the TaCZ override is enabled; falls back to true.
     */
    public static boolean taczHudOverrideEnabled() {
        return safeGetBoolean(TACZ_HUD_OVERRIDE_ENABLED, DEFAULT_TACZ_HUD_OVERRIDE_ENABLED);
    }

    public static boolean defaultTaczHudOverrideEnabled() {
        return DEFAULT_TACZ_HUD_OVERRIDE_ENABLED;
    }

    public static boolean taczHideOriginalHud() {
        return safeGetBoolean(TACZ_HIDE_ORIGINAL_HUD, DEFAULT_TACZ_HIDE_ORIGINAL_HUD);
    }

    public static boolean defaultTaczHideOriginalHud() {
        return DEFAULT_TACZ_HIDE_ORIGINAL_HUD;
    }

    /**
     * Group X offset as an int in -2000..2000.
     */
    public static int taczHudGroupOffsetX() {
        return safeGetInt(TACZ_HUD_GROUP_OFFSET_X, DEFAULT_TACZ_HUD_GROUP_OFFSET_X);
    }

    /**
     * Default accessors for TaCZ layout ints return the int constants; the ones for scales,
     * rotation and skew return doubles, while the live getters return floats.
     */
    public static int defaultTaczHudGroupOffsetX() {
        return DEFAULT_TACZ_HUD_GROUP_OFFSET_X;
    }

    public static int taczHudGroupOffsetY() {
        return safeGetInt(TACZ_HUD_GROUP_OFFSET_Y, DEFAULT_TACZ_HUD_GROUP_OFFSET_Y);
    }

    public static int defaultTaczHudGroupOffsetY() {
        return DEFAULT_TACZ_HUD_GROUP_OFFSET_Y;
    }

    /**
     * Group X scale narrowed to float.
     */
    public static float taczHudGroupScaleX() {
        return safeGetDouble(TACZ_HUD_GROUP_SCALE_X, DEFAULT_TACZ_HUD_GROUP_SCALE_X).floatValue();
    }

    /**
     * Returns the double default, not the float-narrowed value the getter would give.
     */
    public static double defaultTaczHudGroupScaleX() {
        return DEFAULT_TACZ_HUD_GROUP_SCALE_X;
    }

    public static float taczHudGroupScaleY() {
        return safeGetDouble(TACZ_HUD_GROUP_SCALE_Y, DEFAULT_TACZ_HUD_GROUP_SCALE_Y).floatValue();
    }

    public static double defaultTaczHudGroupScaleY() {
        return DEFAULT_TACZ_HUD_GROUP_SCALE_Y;
    }

    public static float taczHudGroupRotation() {
        return safeGetDouble(TACZ_HUD_GROUP_ROTATION, DEFAULT_TACZ_HUD_GROUP_ROTATION).floatValue();
    }

    public static double defaultTaczHudGroupRotation() {
        return DEFAULT_TACZ_HUD_GROUP_ROTATION;
    }

    public static float taczHudGroupVerticalSkewDown() {
        return safeGetDouble(TACZ_HUD_GROUP_VERTICAL_SKEW_DOWN, DEFAULT_TACZ_HUD_GROUP_VERTICAL_SKEW_DOWN).floatValue();
    }

    public static double defaultTaczHudGroupVerticalSkewDown() {
        return DEFAULT_TACZ_HUD_GROUP_VERTICAL_SKEW_DOWN;
    }

    public static int taczHudIconOffsetX() {
        return safeGetInt(TACZ_HUD_ICON_OFFSET_X, DEFAULT_TACZ_HUD_ICON_OFFSET_X);
    }

    public static int defaultTaczHudIconOffsetX() {
        return DEFAULT_TACZ_HUD_ICON_OFFSET_X;
    }

    public static int taczHudIconOffsetY() {
        return safeGetInt(TACZ_HUD_ICON_OFFSET_Y, DEFAULT_TACZ_HUD_ICON_OFFSET_Y);
    }

    public static int defaultTaczHudIconOffsetY() {
        return DEFAULT_TACZ_HUD_ICON_OFFSET_Y;
    }

    public static float taczHudIconScale() {
        return safeGetDouble(TACZ_HUD_ICON_SCALE, DEFAULT_TACZ_HUD_ICON_SCALE).floatValue();
    }

    public static double defaultTaczHudIconScale() {
        return DEFAULT_TACZ_HUD_ICON_SCALE;
    }

    public static int taczHudAmmoGunOffsetX() {
        return safeGetInt(TACZ_HUD_AMMO_GUN_OFFSET_X, DEFAULT_TACZ_HUD_AMMO_GUN_OFFSET_X);
    }

    public static int defaultTaczHudAmmoGunOffsetX() {
        return DEFAULT_TACZ_HUD_AMMO_GUN_OFFSET_X;
    }

    public static int taczHudAmmoGunOffsetY() {
        return safeGetInt(TACZ_HUD_AMMO_GUN_OFFSET_Y, DEFAULT_TACZ_HUD_AMMO_GUN_OFFSET_Y);
    }

    public static int defaultTaczHudAmmoGunOffsetY() {
        return DEFAULT_TACZ_HUD_AMMO_GUN_OFFSET_Y;
    }

    public static float taczHudAmmoGunScale() {
        return safeGetDouble(TACZ_HUD_AMMO_GUN_SCALE, DEFAULT_TACZ_HUD_AMMO_GUN_SCALE).floatValue();
    }

    public static double defaultTaczHudAmmoGunScale() {
        return DEFAULT_TACZ_HUD_AMMO_GUN_SCALE;
    }

    public static int taczHudAmmoInvOffsetX() {
        return safeGetInt(TACZ_HUD_AMMO_INV_OFFSET_X, DEFAULT_TACZ_HUD_AMMO_INV_OFFSET_X);
    }

    public static int defaultTaczHudAmmoInvOffsetX() {
        return DEFAULT_TACZ_HUD_AMMO_INV_OFFSET_X;
    }

    public static int taczHudAmmoInvOffsetY() {
        return safeGetInt(TACZ_HUD_AMMO_INV_OFFSET_Y, DEFAULT_TACZ_HUD_AMMO_INV_OFFSET_Y);
    }

    public static int defaultTaczHudAmmoInvOffsetY() {
        return DEFAULT_TACZ_HUD_AMMO_INV_OFFSET_Y;
    }

    public static float taczHudAmmoInvScale() {
        return safeGetDouble(TACZ_HUD_AMMO_INV_SCALE, DEFAULT_TACZ_HUD_AMMO_INV_SCALE).floatValue();
    }

    public static double defaultTaczHudAmmoInvScale() {
        return DEFAULT_TACZ_HUD_AMMO_INV_SCALE;
    }

    public static int taczHudModeOffsetX() {
        return safeGetInt(TACZ_HUD_MODE_OFFSET_X, DEFAULT_TACZ_HUD_MODE_OFFSET_X);
    }

    public static int defaultTaczHudModeOffsetX() {
        return DEFAULT_TACZ_HUD_MODE_OFFSET_X;
    }

    public static int taczHudModeOffsetY() {
        return safeGetInt(TACZ_HUD_MODE_OFFSET_Y, DEFAULT_TACZ_HUD_MODE_OFFSET_Y);
    }

    public static int defaultTaczHudModeOffsetY() {
        return DEFAULT_TACZ_HUD_MODE_OFFSET_Y;
    }

    public static float taczHudModeScale() {
        return safeGetDouble(TACZ_HUD_MODE_SCALE, DEFAULT_TACZ_HUD_MODE_SCALE).floatValue();
    }

    public static double defaultTaczHudModeScale() {
        return DEFAULT_TACZ_HUD_MODE_SCALE;
    }

    /**
     * Icon color as a packed ARGB int; negative results are normal for opaque colors.
     */
    public static int taczHudIconColor() {
        return safeGetInt(TACZ_HUD_ICON_COLOR, DEFAULT_TACZ_HUD_ICON_COLOR);
    }

    /**
     * Default icon color constant, returned as the packed int.
     */
    public static int defaultTaczHudIconColor() {
        return DEFAULT_TACZ_HUD_ICON_COLOR;
    }

    public static int taczHudDividerColor() {
        return safeGetInt(TACZ_HUD_DIVIDER_COLOR, DEFAULT_TACZ_HUD_DIVIDER_COLOR);
    }

    public static int defaultTaczHudDividerColor() {
        return DEFAULT_TACZ_HUD_DIVIDER_COLOR;
    }

    public static int taczHudAmmoGunColor() {
        return safeGetInt(TACZ_HUD_AMMO_GUN_COLOR, DEFAULT_TACZ_HUD_AMMO_GUN_COLOR);
    }

    public static int defaultTaczHudAmmoGunColor() {
        return DEFAULT_TACZ_HUD_AMMO_GUN_COLOR;
    }

    /**
     * Reserve ammo color as packed ARGB, falling back to its default when the read throws.
     */
    public static int taczHudAmmoInvColor() {
        return safeGetInt(TACZ_HUD_AMMO_INV_COLOR, DEFAULT_TACZ_HUD_AMMO_INV_COLOR);
    }

    public static int defaultTaczHudAmmoInvColor() {
        return DEFAULT_TACZ_HUD_AMMO_INV_COLOR;
    }

    /**
     * Setter pattern used by every mutator below: store the value in the handle, save it, and
     * swallow any RuntimeException so the caller never sees a failure.
     */
    public static void setHudEnabled(boolean value) {
        safeSetBoolean(HUD_ENABLED, value);
    }

    /**
     * Stores the int as given; this method itself does not clamp it to -2000..2000.
     */
    public static void setHudOffsetX(int value) {
        safeSetInt(HUD_OFFSET_X, value);
    }

    public static void setHudOffsetY(int value) {
        safeSetInt(HUD_OFFSET_Y, value);
    }

    public static void setPerspectiveDebugOffsetX(int value) {
        safeSetInt(PERSPECTIVE_DEBUG_OFFSET_X, value);
    }

    public static void setPerspectiveDebugOffsetY(int value) {
        safeSetInt(PERSPECTIVE_DEBUG_OFFSET_Y, value);
    }

    /**
     * The float argument is widened to double for storage.
     */
    public static void setPerspectiveDebugScaleX(float value) {
        safeSetDouble(PERSPECTIVE_DEBUG_SCALE_X, value);
    }

    public static void setPerspectiveDebugScaleY(float value) {
        safeSetDouble(PERSPECTIVE_DEBUG_SCALE_Y, value);
    }

    public static void setPerspectiveDebugRotation(float value) {
        safeSetDouble(PERSPECTIVE_DEBUG_ROTATION, value);
    }

    public static void setPerspectiveDebugTilt(float value) {
        safeSetDouble(PERSPECTIVE_DEBUG_TILT, value);
    }

    public static void setPerspectiveDebugVerticalSkewDown(float value) {
        safeSetDouble(PERSPECTIVE_DEBUG_VERTICAL_SKEW_DOWN, value);
    }

    public static void setPerspectiveDebugTextSize(float value) {
        safeSetDouble(PERSPECTIVE_DEBUG_TEXT_SIZE, value);
    }

    public static void setPerspectiveDebugLayerSpacing(float value) {
        safeSetDouble(PERSPECTIVE_DEBUG_LAYER_SPACING, value);
    }

    /**
     * Takes the channel as a float; the key's 0..1 range is not enforced by this method.
     */
    public static void setPerspectiveDebugEnergyPercentColorR(float value) {
        safeSetDouble(PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_R, value);
    }

    public static void setPerspectiveDebugEnergyPercentColorG(float value) {
        safeSetDouble(PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_G, value);
    }

    public static void setPerspectiveDebugEnergyPercentColorB(float value) {
        safeSetDouble(PERSPECTIVE_DEBUG_ENERGY_PERCENT_COLOR_B, value);
    }

    public static void setPerspectiveDebugEnergyPercentAlpha(float value) {
        safeSetDouble(PERSPECTIVE_DEBUG_ENERGY_PERCENT_ALPHA, value);
    }

    /**
     * Stores the scale widened to double.
     */
    public static void setHudScale(float value) {
        safeSetDouble(HUD_SCALE, value);
    }

    public static void setArmorModeOverlayScale(float value) {
        safeSetDouble(ARMOR_MODE_OVERLAY_SCALE, value);
    }

    public static void setArmorOverlayIntroEnabled(boolean value) {
        safeSetBoolean(ARMOR_OVERLAY_INTRO_ENABLED, value);
    }

    /**
     * Stores the tick count as given.
     */
    public static void setArmorOverlayIntroDurationTicks(int value) {
        safeSetInt(ARMOR_OVERLAY_INTRO_DURATION_TICKS, value);
    }

    public static void setArmorOverlayIntroElasticStrength(float value) {
        safeSetDouble(ARMOR_OVERLAY_INTRO_ELASTIC_STRENGTH, value);
    }

    public static void setArmorOverlayIntroSegmentCount(int value) {
        safeSetInt(ARMOR_OVERLAY_INTRO_SEGMENT_COUNT, value);
    }

    public static void setArmorOverlayIntroOvershoot(float value) {
        safeSetDouble(ARMOR_OVERLAY_INTRO_OVERSHOOT, value);
    }

    public static void setArmorOverlayIntroStartOutsideDistance(int value) {
        safeSetInt(ARMOR_OVERLAY_INTRO_START_OUTSIDE_DISTANCE, value);
    }

    public static void setArmorOverlayIntroCenterDelayBias(float value) {
        safeSetDouble(ARMOR_OVERLAY_INTRO_CENTER_DELAY_BIAS, value);
    }

    public static void setArmorOverlayIntroAlphaFade(boolean value) {
        safeSetBoolean(ARMOR_OVERLAY_INTRO_ALPHA_FADE, value);
    }

    public static void setArmorOverlayIntroGlowPulse(boolean value) {
        safeSetBoolean(ARMOR_OVERLAY_INTRO_GLOW_PULSE, value);
    }

    public static void setArmorOverlayMotionBlurEnabled(boolean value) {
        safeSetBoolean(ARMOR_OVERLAY_MOTION_BLUR_ENABLED, value);
    }

    public static void setArmorOverlayMotionBlurStrength(float value) {
        safeSetDouble(ARMOR_OVERLAY_MOTION_BLUR_STRENGTH, value);
    }

    public static void setArmorOverlayMotionBlurSamples(int value) {
        safeSetInt(ARMOR_OVERLAY_MOTION_BLUR_SAMPLES, value);
    }

    public static void setArmorOverlayIntroDebug(boolean value) {
        safeSetBoolean(ARMOR_OVERLAY_INTRO_DEBUG, value);
    }

    public static void setOffLayerAlpha(float value) {
        safeSetDouble(OFF_LAYER_ALPHA, value);
    }

    public static void setTextureSmooth(boolean value) {
        safeSetBoolean(TEXTURE_SMOOTH, value);
    }

    public static void setTextureMipmap(boolean value) {
        safeSetBoolean(TEXTURE_MIPMAP, value);
    }

    /**
     * Walk offset caps are the only inertia keys with setters here; both take floats and store
     * them as doubles.
     */
    public static void setMaxWalkOffsetX(float value) {
        safeSetDouble(MAX_WALK_OFFSET_X, value);
    }

    public static void setMaxWalkOffsetY(float value) {
        safeSetDouble(MAX_WALK_OFFSET_Y, value);
    }

    public static void setNanosuitFirstPersonArmsEnabled(boolean value) {
        safeSetBoolean(NANOSUIT_FIRST_PERSON_ARMS_ENABLED, value);
    }

    public static void setNanosuitFirstPersonArmsUseNanoGeo(boolean value) {
        safeSetBoolean(NANOSUIT_FIRST_PERSON_ARMS_USE_NANOGEO, value);
    }

    public static void setDebugEnergyDrainInfo(boolean value) {
        safeSetBoolean(DEBUG_ENERGY_DRAIN_INFO, value);
    }

    /**
     * Compositor setters each write a single flag; turning the master flag off does not change the
     * route flags.
     */
    public static void setHudMasterCompositorEnabled(boolean value) {
        safeSetBoolean(HUD_MASTER_COMPOSITOR_ENABLED, value);
    }

    public static void setHudMasterCompositorRouteNanosuitHud(boolean value) {
        safeSetBoolean(HUD_MASTER_COMPOSITOR_ROUTE_NANOSUIT_HUD, value);
    }

    public static void setHudMasterCompositorRouteTaczHud(boolean value) {
        safeSetBoolean(HUD_MASTER_COMPOSITOR_ROUTE_TACZ_HUD, value);
    }

    public static void setHudMasterCompositorRouteNanoVisorHud(boolean value) {
        safeSetBoolean(HUD_MASTER_COMPOSITOR_ROUTE_NANOVISOR_HUD, value);
    }

    public static void setHudMasterCompositorRouteMinimapHud(boolean value) {
        safeSetBoolean(HUD_MASTER_COMPOSITOR_ROUTE_MINIMAP_HUD, value);
    }

    public static void setTaczHudOverrideEnabled(boolean value) {
        safeSetBoolean(TACZ_HUD_OVERRIDE_ENABLED, value);
    }

    public static void setTaczHideOriginalHud(boolean value) {
        safeSetBoolean(TACZ_HIDE_ORIGINAL_HUD, value);
    }

    /**
     * Stores the TaCZ group X offset and saves.
     */
    public static void setTaczHudGroupOffsetX(int value) {
        safeSetInt(TACZ_HUD_GROUP_OFFSET_X, value);
    }

    public static void setTaczHudGroupOffsetY(int value) {
        safeSetInt(TACZ_HUD_GROUP_OFFSET_Y, value);
    }

    /**
     * Group scale setters take floats, widened on the way into the double key.
     */
    public static void setTaczHudGroupScaleX(float value) {
        safeSetDouble(TACZ_HUD_GROUP_SCALE_X, value);
    }

    public static void setTaczHudGroupScaleY(float value) {
        safeSetDouble(TACZ_HUD_GROUP_SCALE_Y, value);
    }

    public static void setTaczHudGroupRotation(float value) {
        safeSetDouble(TACZ_HUD_GROUP_ROTATION, value);
    }

    public static void setTaczHudGroupVerticalSkewDown(float value) {
        safeSetDouble(TACZ_HUD_GROUP_VERTICAL_SKEW_DOWN, value);
    }

    public static void setTaczHudIconOffsetX(int value) {
        safeSetInt(TACZ_HUD_ICON_OFFSET_X, value);
    }

    public static void setTaczHudIconOffsetY(int value) {
        safeSetInt(TACZ_HUD_ICON_OFFSET_Y, value);
    }

    public static void setTaczHudIconScale(float value) {
        safeSetDouble(TACZ_HUD_ICON_SCALE, value);
    }

    public static void setTaczHudAmmoGunOffsetX(int value) {
        safeSetInt(TACZ_HUD_AMMO_GUN_OFFSET_X, value);
    }

    public static void setTaczHudAmmoGunOffsetY(int value) {
        safeSetInt(TACZ_HUD_AMMO_GUN_OFFSET_Y, value);
    }

    public static void setTaczHudAmmoGunScale(float value) {
        safeSetDouble(TACZ_HUD_AMMO_GUN_SCALE, value);
    }

    public static void setTaczHudAmmoInvOffsetX(int value) {
        safeSetInt(TACZ_HUD_AMMO_INV_OFFSET_X, value);
    }

    public static void setTaczHudAmmoInvOffsetY(int value) {
        safeSetInt(TACZ_HUD_AMMO_INV_OFFSET_Y, value);
    }

    public static void setTaczHudAmmoInvScale(float value) {
        safeSetDouble(TACZ_HUD_AMMO_INV_SCALE, value);
    }

    public static void setTaczHudModeOffsetX(int value) {
        safeSetInt(TACZ_HUD_MODE_OFFSET_X, value);
    }

    public static void setTaczHudModeOffsetY(int value) {
        safeSetInt(TACZ_HUD_MODE_OFFSET_Y, value);
    }

    public static void setTaczHudModeScale(float value) {
        safeSetDouble(TACZ_HUD_MODE_SCALE, value);
    }

    /**
     * Stores a packed ARGB int; any int is accepted by this key's range.
     */
    public static void setTaczHudIconColor(int value) {
        safeSetInt(TACZ_HUD_ICON_COLOR, value);
    }

    public static void setTaczHudDividerColor(int value) {
        safeSetInt(TACZ_HUD_DIVIDER_COLOR, value);
    }

    public static void setTaczHudAmmoGunColor(int value) {
        safeSetInt(TACZ_HUD_AMMO_GUN_COLOR, value);
    }

    public static void setTaczHudAmmoInvColor(int value) {
        safeSetInt(TACZ_HUD_AMMO_INV_COLOR, value);
    }

    /**
     * Shared read helper for double keys. It returns a boxed Double so callers can chain
     * floatValue(); the primitive fallback is autoboxed when the catch branch runs.
     */
    private static Double safeGetDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            // ConfigValue.get() can throw IllegalStateException when the value cannot be read yet,
            // such as before the config is loaded.
            return value.get();
        } catch (IllegalStateException ignored) {
            // Only IllegalStateException is caught; any other exception from get() propagates to
            // the caller.
            return fallback;
        }
    }

    /**
     * Same pattern for int keys; the Integer from get() is unboxed to int on return.
     */
    private static int safeGetInt(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    /**
     * Same pattern for boolean keys, unboxing the Boolean result.
     */
    private static boolean safeGetBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    /**
     * Shared write helper for double keys. It catches the broader RuntimeException, so both a
     * failed set and a failed save end silently with no signal to the caller.
     */
    private static void safeSetDouble(ForgeConfigSpec.DoubleValue value, double target) {
        try {
            // Updates the value held by the handle first.
            value.set(target);
            // Then writes the config through the handle; if set succeeded but save throws, the
            // handle holds the new value while the save did not complete.
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Same set-then-save pattern for int keys, with the same silent handling of runtime failures.
     */
    private static void safeSetInt(ForgeConfigSpec.IntValue value, int target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Same set-then-save pattern for boolean keys.
     */
    private static void safeSetBoolean(ForgeConfigSpec.BooleanValue value, boolean target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }
}
