/*
 * Declares the client-side settings for the visor, zoom, target marking, bow fire control, HUD and
 * debug display as one ForgeConfigSpec, and exposes each entry through a static getter and setter.
 * A static initializer opens five sections in turn. In each section it defines every entry with
 * its comment and default, and gives numeric entries an allowed range. It then builds SPEC from
 * the finished builder. Getters read the live value and return the matching DEFAULT constant when
 * the value cannot be read yet. Setters write the value, save it at once, and swallow any runtime
 * exception from either step.
 */
package io.github.zenritor.crysismod.nanovisor.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Holds no instance state: every handle is a static final assigned once in the static initializer,
 * and the private constructor keeps the class from being instantiated.
 */
public final class NanoVisorClientConfig {
    /**
     * The builder tracks the current section path through push and pop. The order of statements in
     * the static block therefore decides which section each key lands in.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Each DEFAULT constant is used twice: as the default passed to define when the spec is built,
     * and as the fallback a getter returns when the live value cannot be read. Editing one
     * constant changes both. Each numeric default lies inside the range given to its defineInRange
     * call. The two 512 distance defaults sit exactly on their upper bound.
     */
    public static final boolean DEFAULT_VISOR_ENABLED = true;
    public static final NanoVisorToggleMode DEFAULT_VISOR_TOGGLE_MODE = NanoVisorToggleMode.TOGGLE;
    public static final boolean DEFAULT_VISOR_OVERLAY_ENABLED = true;
    public static final boolean DEFAULT_ZOOM_ENABLED = true;
    /**
     * Per the builder comments, a higher FOV multiplier means weaker zoom, so the baseline ("min")
     * value 0.35 is larger than the boosted ("max") value 0.10. Taken as multipliers on a 70
     * degree field of view, they give 24.5 and 7 degrees.
     */
    public static final double DEFAULT_ZOOM_MIN_FOV_MULTIPLIER = 0.35D;
    public static final double DEFAULT_ZOOM_MAX_FOV_MULTIPLIER = 0.10D;
    public static final double DEFAULT_ZOOM_SMOOTHNESS = 0.20D;
    public static final boolean DEFAULT_ZOOM_HOLD_TO_USE = false;
    public static final double DEFAULT_ZOOM_LOOK_SENSITIVITY_MULTIPLIER = 0.60D;
    public static final boolean DEFAULT_MARK_TARGET_ENABLED = true;
    public static final double DEFAULT_MARK_RANGE = 100.0D;
    /**
     * At Minecraft's 20 ticks per second, 800 ticks is 40 seconds. The allowed cap of 20 * 600 =
     * 12000 ticks is ten minutes.
     */
    public static final int DEFAULT_MARK_GLOW_DURATION_TICKS = 800;
    public static final boolean DEFAULT_MARK_ONLY_LIVING_ENTITIES = true;
    public static final boolean DEFAULT_MARK_REQUIRE_LINE_OF_SIGHT = true;
    public static final int DEFAULT_MAX_MARKED_TARGETS = 8;
    public static final boolean DEFAULT_BOW_BALLISTIC_ASSIST_ENABLED = true;
    public static final boolean DEFAULT_BOW_BALLISTIC_ASSIST_HUD_INDICATOR = true;
    /**
     * A solve interval of 4 ticks is five solves per second. The 90-tick flight limit covers 4.5
     * seconds of simulated arrow travel.
     */
    public static final int DEFAULT_BOW_BALLISTIC_ASSIST_SOLVE_INTERVAL_TICKS = 4;
    public static final int DEFAULT_BOW_BALLISTIC_ASSIST_MAX_FLIGHT_TICKS = 90;
    public static final double DEFAULT_BOW_BALLISTIC_ASSIST_AIM_CONE_DEGREES = 35.0D;
    public static final double DEFAULT_BOW_BALLISTIC_ASSIST_LINE_OPACITY = 0.78D;
    public static final boolean DEFAULT_BOW_FIRE_CONTROL_CAMERA_ASSIST_ENABLED = true;
    /**
     * Per the builder comments, strength scales the per-tick turn cap. With these defaults the
     * correction is at most 1.8 * 0.5 = 0.9 degrees per client tick.
     */
    public static final double DEFAULT_BOW_FIRE_CONTROL_CAMERA_ASSIST_STRENGTH = 0.50D;
    public static final double DEFAULT_BOW_FIRE_CONTROL_ACTIVATION_CONE_DEGREES = 4.0D;
    public static final double DEFAULT_BOW_FIRE_CONTROL_MAX_TURN_RATE_DEGREES = 1.8D;
    public static final boolean DEFAULT_BOW_FIRE_CONTROL_LEAD_PREDICTION = true;
    public static final double DEFAULT_BOW_FIRE_CONTROL_MARKER_RADIUS = 0.34D;
    public static final boolean DEFAULT_SHOW_DISTANCE_TO_TARGET = true;
    public static final boolean DEFAULT_SHOW_DISTANCE_TO_BLOCK = true;
    public static final double DEFAULT_MAX_DISTANCE_TO_TARGET = 512.0D;
    public static final double DEFAULT_MAX_DISTANCE_TO_BLOCK = 512.0D;
    public static final boolean DEFAULT_SHOW_TARGET_NAME = true;
    public static final boolean DEFAULT_SHOW_ENERGY_PERCENT = false;
    public static final double DEFAULT_HUD_OPACITY = 0.95D;
    public static final double DEFAULT_HUD_SCALE = 0.7D;
    public static final int DEFAULT_HUD_OFFSET_X = 0;
    public static final int DEFAULT_HUD_OFFSET_Y = 0;
    /**
     * Start and end share x = 702 and differ only in y, 568 against 493. The default arrow
     * therefore moves 75 reference units toward smaller y between minimum and maximum zoom.
     */
    public static final double DEFAULT_VISOR_ZOOM_ARROW_START_X = 702.0D;
    public static final double DEFAULT_VISOR_ZOOM_ARROW_START_Y = 568.0D;
    public static final double DEFAULT_VISOR_ZOOM_ARROW_END_X = 702.0D;
    public static final double DEFAULT_VISOR_ZOOM_ARROW_END_Y = 493.0D;
    public static final boolean DEFAULT_HUD_VIGNETTE_ENABLED = true;
    public static final double DEFAULT_HUD_VIGNETTE_INTENSITY = 1.0D;
    public static final double DEFAULT_HUD_VIGNETTE_STRENGTH = 1.1D;
    public static final double DEFAULT_HUD_VIGNETTE_SIZE_TO_CENTER = 0.65D;
    public static final boolean DEFAULT_DEBUG_VISOR_INFO = false;
    public static final boolean DEFAULT_DEBUG_TARGETING_INFO = false;
    public static final boolean DEFAULT_DEBUG_HUD_ANCHORS = false;
    /**
     * This key is defined in the "debug" section even though it concerns the config screen, so its
     * path in the file is debug.configScreenBackgroundOpacity.
     */
    public static final double DEFAULT_CONFIG_SCREEN_BACKGROUND_OPACITY = 0.10D;

    /**
     * These handles are declared final without an initializer. Java requires each to be assigned
     * exactly once in the static block below, so a new field does not compile until it has its own
     * define call there. Every getter and setter goes through one of these handles.
     */
    private static final ForgeConfigSpec.BooleanValue VISOR_ENABLED;
    private static final ForgeConfigSpec.EnumValue<NanoVisorToggleMode> VISOR_TOGGLE_MODE;
    private static final ForgeConfigSpec.BooleanValue VISOR_OVERLAY_ENABLED;

    private static final ForgeConfigSpec.BooleanValue ZOOM_ENABLED;
    private static final ForgeConfigSpec.DoubleValue ZOOM_MIN_FOV_MULTIPLIER;
    private static final ForgeConfigSpec.DoubleValue ZOOM_MAX_FOV_MULTIPLIER;
    private static final ForgeConfigSpec.DoubleValue ZOOM_SMOOTHNESS;
    private static final ForgeConfigSpec.BooleanValue ZOOM_HOLD_TO_USE;
    private static final ForgeConfigSpec.DoubleValue ZOOM_LOOK_SENSITIVITY_MULTIPLIER;

    private static final ForgeConfigSpec.BooleanValue MARK_TARGET_ENABLED;
    private static final ForgeConfigSpec.DoubleValue MARK_RANGE;
    private static final ForgeConfigSpec.IntValue MARK_GLOW_DURATION_TICKS;
    private static final ForgeConfigSpec.BooleanValue MARK_ONLY_LIVING_ENTITIES;
    private static final ForgeConfigSpec.BooleanValue MARK_REQUIRE_LINE_OF_SIGHT;
    private static final ForgeConfigSpec.IntValue MAX_MARKED_TARGETS;
    private static final ForgeConfigSpec.BooleanValue BOW_BALLISTIC_ASSIST_ENABLED;
    private static final ForgeConfigSpec.BooleanValue BOW_BALLISTIC_ASSIST_HUD_INDICATOR;
    private static final ForgeConfigSpec.IntValue BOW_BALLISTIC_ASSIST_SOLVE_INTERVAL_TICKS;
    private static final ForgeConfigSpec.IntValue BOW_BALLISTIC_ASSIST_MAX_FLIGHT_TICKS;
    private static final ForgeConfigSpec.DoubleValue BOW_BALLISTIC_ASSIST_AIM_CONE_DEGREES;
    private static final ForgeConfigSpec.DoubleValue BOW_BALLISTIC_ASSIST_LINE_OPACITY;
    private static final ForgeConfigSpec.BooleanValue BOW_FIRE_CONTROL_CAMERA_ASSIST_ENABLED;
    private static final ForgeConfigSpec.DoubleValue BOW_FIRE_CONTROL_CAMERA_ASSIST_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue BOW_FIRE_CONTROL_ACTIVATION_CONE_DEGREES;
    private static final ForgeConfigSpec.DoubleValue BOW_FIRE_CONTROL_MAX_TURN_RATE_DEGREES;
    private static final ForgeConfigSpec.BooleanValue BOW_FIRE_CONTROL_LEAD_PREDICTION;
    private static final ForgeConfigSpec.DoubleValue BOW_FIRE_CONTROL_MARKER_RADIUS;

    private static final ForgeConfigSpec.BooleanValue SHOW_DISTANCE_TO_TARGET;
    private static final ForgeConfigSpec.BooleanValue SHOW_DISTANCE_TO_BLOCK;
    private static final ForgeConfigSpec.DoubleValue MAX_DISTANCE_TO_TARGET;
    private static final ForgeConfigSpec.DoubleValue MAX_DISTANCE_TO_BLOCK;
    private static final ForgeConfigSpec.BooleanValue SHOW_TARGET_NAME;
    private static final ForgeConfigSpec.BooleanValue SHOW_ENERGY_PERCENT;
    private static final ForgeConfigSpec.DoubleValue HUD_OPACITY;
    private static final ForgeConfigSpec.DoubleValue HUD_SCALE;
    private static final ForgeConfigSpec.IntValue HUD_OFFSET_X;
    private static final ForgeConfigSpec.IntValue HUD_OFFSET_Y;
    private static final ForgeConfigSpec.DoubleValue VISOR_ZOOM_ARROW_START_X;
    private static final ForgeConfigSpec.DoubleValue VISOR_ZOOM_ARROW_START_Y;
    private static final ForgeConfigSpec.DoubleValue VISOR_ZOOM_ARROW_END_X;
    private static final ForgeConfigSpec.DoubleValue VISOR_ZOOM_ARROW_END_Y;
    private static final ForgeConfigSpec.BooleanValue HUD_VIGNETTE_ENABLED;
    private static final ForgeConfigSpec.DoubleValue HUD_VIGNETTE_INTENSITY;
    private static final ForgeConfigSpec.DoubleValue HUD_VIGNETTE_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue HUD_VIGNETTE_SIZE_TO_CENTER;

    private static final ForgeConfigSpec.BooleanValue DEBUG_VISOR_INFO;
    private static final ForgeConfigSpec.BooleanValue DEBUG_TARGETING_INFO;
    private static final ForgeConfigSpec.BooleanValue DEBUG_HUD_ANCHORS;
    private static final ForgeConfigSpec.DoubleValue CONFIG_SCREEN_BACKGROUND_OPACITY;

    /**
     * SPEC is the finished spec that Forge loads a config file against. Until that load happens,
     * reading a handle throws IllegalStateException, and the getters answer with their DEFAULT
     * constants instead.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        // Each push is matched by a pop before the next section opens, so keys land in their own
        // table, for example general.visorEnabled. The comment strings are attached to the keys
        // and written above them in the config file.
        BUILDER.push("general");
        VISOR_ENABLED = BUILDER.comment("Master switch for Nano Visor systems.")
            .define("visorEnabled", DEFAULT_VISOR_ENABLED);
        VISOR_TOGGLE_MODE = BUILDER.comment("How Nano Visor is toggled by input.")
            .defineEnum("visorToggleMode", DEFAULT_VISOR_TOGGLE_MODE);
        VISOR_OVERLAY_ENABLED = BUILDER.comment("Render visor overlay when visor is active.")
            .define("visorOverlayEnabled", DEFAULT_VISOR_OVERLAY_ENABLED);
        BUILDER.pop();

        BUILDER.push("zoom");
        ZOOM_ENABLED = BUILDER.comment("Enable zoom subsystem.")
            .define("zoomEnabled", DEFAULT_ZOOM_ENABLED);
        // The two zoom multipliers share the range 0.05 to 2.0 but are checked independently.
        // Nothing here requires the baseline to stay above the boosted value, and a file can hold
        // them in either order.
        ZOOM_MIN_FOV_MULTIPLIER = BUILDER.comment("Baseline visor zoom FOV multiplier (higher = weaker zoom).")
            .defineInRange("zoomMinFovMultiplier", DEFAULT_ZOOM_MIN_FOV_MULTIPLIER, 0.05D, 2.0D);
        ZOOM_MAX_FOV_MULTIPLIER = BUILDER.comment("Boosted visor zoom FOV multiplier while zoom key is active (lower = stronger zoom).")
            .defineInRange("zoomMaxFovMultiplier", DEFAULT_ZOOM_MAX_FOV_MULTIPLIER, 0.05D, 2.0D);
        // Limited to 0.0 to 1.0, as an interpolation factor between the current and target zoom
        // per the builder comment.
        ZOOM_SMOOTHNESS = BUILDER.comment("Interpolation factor for zoom transition.")
            .defineInRange("zoomSmoothness", DEFAULT_ZOOM_SMOOTHNESS, 0.0D, 1.0D);
        ZOOM_HOLD_TO_USE = BUILDER.comment("Use hold behavior for zoom key.")
            .define("zoomHoldToUse", DEFAULT_ZOOM_HOLD_TO_USE);
        // The upper bound of 1.0 means this multiplier can only lower or keep look sensitivity,
        // never raise it.
        ZOOM_LOOK_SENSITIVITY_MULTIPLIER = BUILDER.comment("Base mouse look sensitivity multiplier while Nano Visor is active.")
            .defineInRange("zoomLookSensitivityMultiplier", DEFAULT_ZOOM_LOOK_SENSITIVITY_MULTIPLIER, 0.05D, 1.0D);
        BUILDER.pop();

        BUILDER.push("targeting");
        MARK_TARGET_ENABLED = BUILDER.comment("Enable target marking subsystem.")
            .define("markTargetEnabled", DEFAULT_MARK_TARGET_ENABLED);
        // Marking is capped at 256 blocks, while the HUD distance readouts below allow up to 512.
        MARK_RANGE = BUILDER.comment("Maximum mark distance in blocks.")
            .defineInRange("markRange", DEFAULT_MARK_RANGE, 1.0D, 256.0D);
        MARK_GLOW_DURATION_TICKS = BUILDER.comment("Glow duration in ticks for marked target.")
            .defineInRange("markGlowDurationTicks", DEFAULT_MARK_GLOW_DURATION_TICKS, 1, 20 * 600);
        MARK_ONLY_LIVING_ENTITIES = BUILDER.comment("Allow marking only living entities.")
            .define("markOnlyLivingEntities", DEFAULT_MARK_ONLY_LIVING_ENTITIES);
        MARK_REQUIRE_LINE_OF_SIGHT = BUILDER.comment("Require direct line of sight for marking.")
            .define("markRequireLineOfSight", DEFAULT_MARK_REQUIRE_LINE_OF_SIGHT);
        // At least one target and at most 64 may be marked at once.
        MAX_MARKED_TARGETS = BUILDER.comment("Maximum simultaneously marked targets.")
            .defineInRange("maxMarkedTargets", DEFAULT_MAX_MARKED_TARGETS, 1, 64);
        BOW_BALLISTIC_ASSIST_ENABLED = BUILDER.comment("Enable the client-side bow fire-control system for marked targets.")
            .define("bowBallisticAssistEnabled", DEFAULT_BOW_BALLISTIC_ASSIST_ENABLED);
        // Defined and exposed through a getter and setter like every other flag.
        BOW_BALLISTIC_ASSIST_HUD_INDICATOR = BUILDER.comment("Reserved legacy bow assist HUD indicator toggle.")
            .define("bowBallisticAssistHudIndicator", DEFAULT_BOW_BALLISTIC_ASSIST_HUD_INDICATOR);
        // Bounded to 1 through 20 ticks. At the upper bound, a solve happens once per second at 20
        // ticks per second.
        BOW_BALLISTIC_ASSIST_SOLVE_INTERVAL_TICKS = BUILDER.comment("Ticks between bow fire-control solver updates for slow targets.")
            .defineInRange("bowBallisticAssistSolveIntervalTicks", DEFAULT_BOW_BALLISTIC_ASSIST_SOLVE_INTERVAL_TICKS, 1, 20);
        // Bounded to 20 through 200 ticks, which is one to ten seconds of simulated flight.
        BOW_BALLISTIC_ASSIST_MAX_FLIGHT_TICKS = BUILDER.comment("Maximum simulated arrow flight ticks for bow fire-control solving.")
            .defineInRange("bowBallisticAssistMaxFlightTicks", DEFAULT_BOW_BALLISTIC_ASSIST_MAX_FLIGHT_TICKS, 20, 200);
        BOW_BALLISTIC_ASSIST_AIM_CONE_DEGREES = BUILDER.comment("Initial marked-target acquisition cone for bow fire-control in degrees.")
            .defineInRange("bowBallisticAssistAimConeDegrees", DEFAULT_BOW_BALLISTIC_ASSIST_AIM_CONE_DEGREES, 1.0D, 90.0D);
        BOW_BALLISTIC_ASSIST_LINE_OPACITY = BUILDER.comment("Opacity of the world-space bow fire-control line and lead marker.")
            .defineInRange("bowBallisticAssistLineOpacity", DEFAULT_BOW_BALLISTIC_ASSIST_LINE_OPACITY, 0.05D, 1.0D);
        BOW_FIRE_CONTROL_CAMERA_ASSIST_ENABLED = BUILDER.comment("Enable automatic bow fire-control aim tracking/lock assistance.")
            .define("bowFireControlCameraAssistEnabled", DEFAULT_BOW_FIRE_CONTROL_CAMERA_ASSIST_ENABLED);
        // Per the builder comment, 0 removes the pull entirely and 1 applies the full correction,
        // which the turn-rate cap below still limits.
        BOW_FIRE_CONTROL_CAMERA_ASSIST_STRENGTH = BUILDER.comment("Camera assist blend strength. 0 disables pull, 1 applies the full limited correction.")
            .defineInRange("bowFireControlCameraAssistStrength", DEFAULT_BOW_FIRE_CONTROL_CAMERA_ASSIST_STRENGTH, 0.0D, 1.0D);
        // Bounded to 0.25 through 20 degrees. The lower bound keeps the activation window from
        // shrinking to nothing.
        BOW_FIRE_CONTROL_ACTIVATION_CONE_DEGREES = BUILDER.comment("Camera assist activates only when current aim is this close to the computed fire-control solution.")
            .defineInRange("bowFireControlActivationConeDegrees", DEFAULT_BOW_FIRE_CONTROL_ACTIVATION_CONE_DEGREES, 0.25D, 20.0D);
        // Bounded to 0.05 through 10 degrees per client tick. This is the cap before strength is
        // applied.
        BOW_FIRE_CONTROL_MAX_TURN_RATE_DEGREES = BUILDER.comment("Maximum camera correction per client tick in degrees before strength is applied.")
            .defineInRange("bowFireControlMaxTurnRateDegrees", DEFAULT_BOW_FIRE_CONTROL_MAX_TURN_RATE_DEGREES, 0.05D, 10.0D);
        BOW_FIRE_CONTROL_LEAD_PREDICTION = BUILDER.comment("Predict target movement when computing the bow fire-control aiming point.")
            .define("bowFireControlLeadPrediction", DEFAULT_BOW_FIRE_CONTROL_LEAD_PREDICTION);
        BOW_FIRE_CONTROL_MARKER_RADIUS = BUILDER.comment("World-space radius of the bow fire-control circle marker.")
            .defineInRange("bowFireControlMarkerRadius", DEFAULT_BOW_FIRE_CONTROL_MARKER_RADIUS, 0.05D, 2.0D);
        BUILDER.pop();

        BUILDER.push("hud");
        SHOW_DISTANCE_TO_TARGET = BUILDER.comment("Show distance to selected target.")
            .define("showDistanceToTarget", DEFAULT_SHOW_DISTANCE_TO_TARGET);
        SHOW_DISTANCE_TO_BLOCK = BUILDER.comment("Show distance to looked-at block.")
            .define("showDistanceToBlock", DEFAULT_SHOW_DISTANCE_TO_BLOCK);
        // Both distance ceilings accept 1 through 512 blocks, with the default at the upper bound.
        MAX_DISTANCE_TO_TARGET = BUILDER.comment("Maximum distance for showing entity distance in visor HUD.")
            .defineInRange("maxDistanceToTarget", DEFAULT_MAX_DISTANCE_TO_TARGET, 1.0D, 512.0D);
        MAX_DISTANCE_TO_BLOCK = BUILDER.comment("Maximum distance for showing block distance in visor HUD.")
            .defineInRange("maxDistanceToBlock", DEFAULT_MAX_DISTANCE_TO_BLOCK, 1.0D, 512.0D);
        SHOW_TARGET_NAME = BUILDER.comment("Show selected target name.")
            .define("showTargetName", DEFAULT_SHOW_TARGET_NAME);
        SHOW_ENERGY_PERCENT = BUILDER.comment("Show suit energy percentage in visor HUD.")
            .define("showEnergyPercent", DEFAULT_SHOW_ENERGY_PERCENT);
        HUD_OPACITY = BUILDER.comment("Nano Visor HUD opacity.")
            .defineInRange("hudOpacity", DEFAULT_HUD_OPACITY, 0.0D, 1.0D);
        // Scale is bounded to 0.25 through 4.0. Opacity above it uses the unit range 0.0 through
        // 1.0.
        HUD_SCALE = BUILDER.comment("Nano Visor HUD scale.")
            .defineInRange("hudScale", DEFAULT_HUD_SCALE, 0.25D, 4.0D);
        // The offsets are whole numbers from -2000 to 2000. Unlike most HUD values they are read
        // and written through the int helpers.
        HUD_OFFSET_X = BUILDER.comment("Nano Visor HUD offset X.")
            .defineInRange("hudOffsetX", DEFAULT_HUD_OFFSET_X, -2000, 2000);
        HUD_OFFSET_Y = BUILDER.comment("Nano Visor HUD offset Y.")
            .defineInRange("hudOffsetY", DEFAULT_HUD_OFFSET_Y, -2000, 2000);
        // All four arrow coordinates are in a reference space bounded to plus or minus 4000 on
        // each axis. Start is the arrow's position at minimum zoom, and end is its position at
        // maximum zoom.
        VISOR_ZOOM_ARROW_START_X = BUILDER.comment("Reference-space X position of visor zoom arrow at minimum zoom.")
            .defineInRange("visorZoomArrowStartX", DEFAULT_VISOR_ZOOM_ARROW_START_X, -4000.0D, 4000.0D);
        VISOR_ZOOM_ARROW_START_Y = BUILDER.comment("Reference-space Y position of visor zoom arrow at minimum zoom.")
            .defineInRange("visorZoomArrowStartY", DEFAULT_VISOR_ZOOM_ARROW_START_Y, -4000.0D, 4000.0D);
        VISOR_ZOOM_ARROW_END_X = BUILDER.comment("Reference-space X position of visor zoom arrow at maximum zoom.")
            .defineInRange("visorZoomArrowEndX", DEFAULT_VISOR_ZOOM_ARROW_END_X, -4000.0D, 4000.0D);
        VISOR_ZOOM_ARROW_END_Y = BUILDER.comment("Reference-space Y position of visor zoom arrow at maximum zoom.")
            .defineInRange("visorZoomArrowEndY", DEFAULT_VISOR_ZOOM_ARROW_END_Y, -4000.0D, 4000.0D);
        HUD_VIGNETTE_ENABLED = BUILDER.comment("Render fullscreen Nano Visor vignette effect.")
            .define("hudVignetteEnabled", DEFAULT_HUD_VIGNETTE_ENABLED);
        // Intensity stays in 0.0 through 1.0, while the strength entry below is a separate
        // multiplier allowed from 0.1 up to 3.0.
        HUD_VIGNETTE_INTENSITY = BUILDER.comment("Nano Visor vignette intensity.")
            .defineInRange("hudVignetteIntensity", DEFAULT_HUD_VIGNETTE_INTENSITY, 0.0D, 1.0D);
        HUD_VIGNETTE_STRENGTH = BUILDER.comment("Additional multiplier for vignette strength.")
            .defineInRange("hudVignetteStrength", DEFAULT_HUD_VIGNETTE_STRENGTH, 0.1D, 3.0D);
        // Bounded to 0.0 through 1.0. Per the builder comment, higher values carry the vignette
        // further toward the screen center.
        HUD_VIGNETTE_SIZE_TO_CENTER = BUILDER.comment("How far vignette extends toward screen center.")
            .defineInRange("hudVignetteSizeToCenter", DEFAULT_HUD_VIGNETTE_SIZE_TO_CENTER, 0.0D, 1.0D);
        BUILDER.pop();

        BUILDER.push("debug");
        DEBUG_VISOR_INFO = BUILDER.comment("Enable general visor debug info.")
            .define("debugVisorInfo", DEFAULT_DEBUG_VISOR_INFO);
        DEBUG_TARGETING_INFO = BUILDER.comment("Enable targeting debug info.")
            .define("debugTargetingInfo", DEFAULT_DEBUG_TARGETING_INFO);
        DEBUG_HUD_ANCHORS = BUILDER.comment("Render debug HUD anchor points.")
            .define("debugHudAnchors", DEFAULT_DEBUG_HUD_ANCHORS);
        // This is the last define call. Its key sits in the debug table because it comes after
        // push("debug").
        CONFIG_SCREEN_BACKGROUND_OPACITY = BUILDER.comment("Background opacity for Nano Visor config screen.")
            .defineInRange("configScreenBackgroundOpacity", DEFAULT_CONFIG_SCREEN_BACKGROUND_OPACITY, 0.0D, 1.0D);
        BUILDER.pop();

        // build runs after every define call and the final pop, so SPEC contains every entry
        // declared above. The builder is not used again after this point.
        SPEC = BUILDER.build();
    }

    /**
     * Private, so the class serves only as a static holder.
     */
    private NanoVisorClientConfig() {
    }

    /**
     * Returns the loaded value, or DEFAULT_VISOR_ENABLED while the spec cannot be read. Every
     * getter below follows this same pattern with its own default and handle.
     */
    public static boolean visorEnabled() {
        return safeGetBoolean(VISOR_ENABLED, DEFAULT_VISOR_ENABLED);
    }

    /**
     * The enum getter goes through the generic safeGetEnum, so it falls back to TOGGLE in the same
     * way the primitive getters fall back.
     */
    public static NanoVisorToggleMode visorToggleMode() {
        return safeGetEnum(VISOR_TOGGLE_MODE, DEFAULT_VISOR_TOGGLE_MODE);
    }

    public static boolean visorOverlayEnabled() {
        return safeGetBoolean(VISOR_OVERLAY_ENABLED, DEFAULT_VISOR_OVERLAY_ENABLED);
    }

    public static boolean zoomEnabled() {
        return safeGetBoolean(ZOOM_ENABLED, DEFAULT_ZOOM_ENABLED);
    }

    /**
     * Reads the baseline multiplier on its own. Callers that need it larger than
     * zoomMaxFovMultiplier must check that themselves, since the spec does not relate the two.
     */
    public static double zoomMinFovMultiplier() {
        return safeGetDouble(ZOOM_MIN_FOV_MULTIPLIER, DEFAULT_ZOOM_MIN_FOV_MULTIPLIER);
    }

    public static double zoomMaxFovMultiplier() {
        return safeGetDouble(ZOOM_MAX_FOV_MULTIPLIER, DEFAULT_ZOOM_MAX_FOV_MULTIPLIER);
    }

    public static double zoomSmoothness() {
        return safeGetDouble(ZOOM_SMOOTHNESS, DEFAULT_ZOOM_SMOOTHNESS);
    }

    public static boolean zoomHoldToUse() {
        return safeGetBoolean(ZOOM_HOLD_TO_USE, DEFAULT_ZOOM_HOLD_TO_USE);
    }

    public static double zoomLookSensitivityMultiplier() {
        return safeGetDouble(ZOOM_LOOK_SENSITIVITY_MULTIPLIER, DEFAULT_ZOOM_LOOK_SENSITIVITY_MULTIPLIER);
    }

    public static boolean markTargetEnabled() {
        return safeGetBoolean(MARK_TARGET_ENABLED, DEFAULT_MARK_TARGET_ENABLED);
    }

    /**
     * Once loaded, this is within 1.0 to 256.0. Before loading, it is the 100.0 default.
     */
    public static double markRange() {
        return safeGetDouble(MARK_RANGE, DEFAULT_MARK_RANGE);
    }

    /**
     * The value is in ticks, not seconds. The default of 800 is 40 seconds at 20 ticks per second.
     */
    public static int markGlowDurationTicks() {
        return safeGetInt(MARK_GLOW_DURATION_TICKS, DEFAULT_MARK_GLOW_DURATION_TICKS);
    }

    public static boolean markOnlyLivingEntities() {
        return safeGetBoolean(MARK_ONLY_LIVING_ENTITIES, DEFAULT_MARK_ONLY_LIVING_ENTITIES);
    }

    public static boolean markRequireLineOfSight() {
        return safeGetBoolean(MARK_REQUIRE_LINE_OF_SIGHT, DEFAULT_MARK_REQUIRE_LINE_OF_SIGHT);
    }

    /**
     * Once loaded, the value is between 1 and 64, so a caller sizing a collection from it never
     * gets zero.
     */
    public static int maxMarkedTargets() {
        return safeGetInt(MAX_MARKED_TARGETS, DEFAULT_MAX_MARKED_TARGETS);
    }

    public static boolean bowBallisticAssistEnabled() {
        return safeGetBoolean(BOW_BALLISTIC_ASSIST_ENABLED, DEFAULT_BOW_BALLISTIC_ASSIST_ENABLED);
    }

    public static boolean bowBallisticAssistHudIndicator() {
        return safeGetBoolean(BOW_BALLISTIC_ASSIST_HUD_INDICATOR, DEFAULT_BOW_BALLISTIC_ASSIST_HUD_INDICATOR);
    }

    /**
     * Returns at least 1 once loaded, so using it as a divisor or modulus does not hit zero.
     */
    public static int bowBallisticAssistSolveIntervalTicks() {
        return safeGetInt(BOW_BALLISTIC_ASSIST_SOLVE_INTERVAL_TICKS, DEFAULT_BOW_BALLISTIC_ASSIST_SOLVE_INTERVAL_TICKS);
    }

    public static int bowBallisticAssistMaxFlightTicks() {
        return safeGetInt(BOW_BALLISTIC_ASSIST_MAX_FLIGHT_TICKS, DEFAULT_BOW_BALLISTIC_ASSIST_MAX_FLIGHT_TICKS);
    }

    public static double bowBallisticAssistAimConeDegrees() {
        return safeGetDouble(BOW_BALLISTIC_ASSIST_AIM_CONE_DEGREES, DEFAULT_BOW_BALLISTIC_ASSIST_AIM_CONE_DEGREES);
    }

    public static double bowBallisticAssistLineOpacity() {
        return safeGetDouble(BOW_BALLISTIC_ASSIST_LINE_OPACITY, DEFAULT_BOW_BALLISTIC_ASSIST_LINE_OPACITY);
    }

    public static boolean bowFireControlCameraAssistEnabled() {
        return safeGetBoolean(BOW_FIRE_CONTROL_CAMERA_ASSIST_ENABLED, DEFAULT_BOW_FIRE_CONTROL_CAMERA_ASSIST_ENABLED);
    }

    /**
     * Returns a blend factor in 0.0 to 1.0. The default is 0.50.
     */
    public static double bowFireControlCameraAssistStrength() {
        return safeGetDouble(BOW_FIRE_CONTROL_CAMERA_ASSIST_STRENGTH, DEFAULT_BOW_FIRE_CONTROL_CAMERA_ASSIST_STRENGTH);
    }

    public static double bowFireControlActivationConeDegrees() {
        return safeGetDouble(BOW_FIRE_CONTROL_ACTIVATION_CONE_DEGREES, DEFAULT_BOW_FIRE_CONTROL_ACTIVATION_CONE_DEGREES);
    }

    /**
     * The cap is in degrees per client tick. Strength from bowFireControlCameraAssistStrength is
     * applied after it, per the builder comment.
     */
    public static double bowFireControlMaxTurnRateDegrees() {
        return safeGetDouble(BOW_FIRE_CONTROL_MAX_TURN_RATE_DEGREES, DEFAULT_BOW_FIRE_CONTROL_MAX_TURN_RATE_DEGREES);
    }

    public static boolean bowFireControlLeadPrediction() {
        return safeGetBoolean(BOW_FIRE_CONTROL_LEAD_PREDICTION, DEFAULT_BOW_FIRE_CONTROL_LEAD_PREDICTION);
    }

    public static double bowFireControlMarkerRadius() {
        return safeGetDouble(BOW_FIRE_CONTROL_MARKER_RADIUS, DEFAULT_BOW_FIRE_CONTROL_MARKER_RADIUS);
    }

    public static boolean showDistanceToTarget() {
        return safeGetBoolean(SHOW_DISTANCE_TO_TARGET, DEFAULT_SHOW_DISTANCE_TO_TARGET);
    }

    public static boolean showDistanceToBlock() {
        return safeGetBoolean(SHOW_DISTANCE_TO_BLOCK, DEFAULT_SHOW_DISTANCE_TO_BLOCK);
    }

    /**
     * Both distance ceilings default to 512.0, the largest value the spec allows.
     */
    public static double maxDistanceToTarget() {
        return safeGetDouble(MAX_DISTANCE_TO_TARGET, DEFAULT_MAX_DISTANCE_TO_TARGET);
    }

    public static double maxDistanceToBlock() {
        return safeGetDouble(MAX_DISTANCE_TO_BLOCK, DEFAULT_MAX_DISTANCE_TO_BLOCK);
    }

    public static boolean showTargetName() {
        return safeGetBoolean(SHOW_TARGET_NAME, DEFAULT_SHOW_TARGET_NAME);
    }

    public static boolean showEnergyPercent() {
        return safeGetBoolean(SHOW_ENERGY_PERCENT, DEFAULT_SHOW_ENERGY_PERCENT);
    }

    public static double hudOpacity() {
        return safeGetDouble(HUD_OPACITY, DEFAULT_HUD_OPACITY);
    }

    public static double hudScale() {
        return safeGetDouble(HUD_SCALE, DEFAULT_HUD_SCALE);
    }

    /**
     * The offsets come back as ints through safeGetInt, with 0 as the unloaded fallback.
     */
    public static int hudOffsetX() {
        return safeGetInt(HUD_OFFSET_X, DEFAULT_HUD_OFFSET_X);
    }

    public static int hudOffsetY() {
        return safeGetInt(HUD_OFFSET_Y, DEFAULT_HUD_OFFSET_Y);
    }

    /**
     * The four arrow getters return reference-space coordinates. The defaults trace a 75-unit
     * vertical path at x = 702.
     */
    public static double visorZoomArrowStartX() {
        return safeGetDouble(VISOR_ZOOM_ARROW_START_X, DEFAULT_VISOR_ZOOM_ARROW_START_X);
    }

    public static double visorZoomArrowStartY() {
        return safeGetDouble(VISOR_ZOOM_ARROW_START_Y, DEFAULT_VISOR_ZOOM_ARROW_START_Y);
    }

    public static double visorZoomArrowEndX() {
        return safeGetDouble(VISOR_ZOOM_ARROW_END_X, DEFAULT_VISOR_ZOOM_ARROW_END_X);
    }

    public static double visorZoomArrowEndY() {
        return safeGetDouble(VISOR_ZOOM_ARROW_END_Y, DEFAULT_VISOR_ZOOM_ARROW_END_Y);
    }

    public static boolean hudVignetteEnabled() {
        return safeGetBoolean(HUD_VIGNETTE_ENABLED, DEFAULT_HUD_VIGNETTE_ENABLED);
    }

    /**
     * Intensity is returned in 0.0 to 1.0, while hudVignetteStrength returns a separate multiplier
     * in 0.1 to 3.0.
     */
    public static double hudVignetteIntensity() {
        return safeGetDouble(HUD_VIGNETTE_INTENSITY, DEFAULT_HUD_VIGNETTE_INTENSITY);
    }

    public static double hudVignetteStrength() {
        return safeGetDouble(HUD_VIGNETTE_STRENGTH, DEFAULT_HUD_VIGNETTE_STRENGTH);
    }

    public static double hudVignetteSizeToCenter() {
        return safeGetDouble(HUD_VIGNETTE_SIZE_TO_CENTER, DEFAULT_HUD_VIGNETTE_SIZE_TO_CENTER);
    }

    public static boolean debugVisorInfo() {
        return safeGetBoolean(DEBUG_VISOR_INFO, DEFAULT_DEBUG_VISOR_INFO);
    }

    public static boolean debugTargetingInfo() {
        return safeGetBoolean(DEBUG_TARGETING_INFO, DEFAULT_DEBUG_TARGETING_INFO);
    }

    public static boolean debugHudAnchors() {
        return safeGetBoolean(DEBUG_HUD_ANCHORS, DEFAULT_DEBUG_HUD_ANCHORS);
    }

    /**
     * Falls back to 0.10 when the spec is not loaded, like every other getter.
     */
    public static double configScreenBackgroundOpacity() {
        return safeGetDouble(CONFIG_SCREEN_BACKGROUND_OPACITY, DEFAULT_CONFIG_SCREEN_BACKGROUND_OPACITY);
    }

    /**
     * Setters store the value and save the file immediately. No range check happens in this class,
     * so callers should pass values inside the declared bounds. Any runtime exception, including
     * the one thrown when the spec is not loaded, is dropped, and the call returns normally.
     */
    public static void setVisorEnabled(boolean value) {
        safeSetBoolean(VISOR_ENABLED, value);
    }

    /**
     * Goes through the generic safeSetEnum, so the same set-then-save order and exception handling
     * apply to the toggle mode.
     */
    public static void setVisorToggleMode(NanoVisorToggleMode value) {
        safeSetEnum(VISOR_TOGGLE_MODE, value);
    }

    public static void setVisorOverlayEnabled(boolean value) {
        safeSetBoolean(VISOR_OVERLAY_ENABLED, value);
    }

    public static void setZoomEnabled(boolean value) {
        safeSetBoolean(ZOOM_ENABLED, value);
    }

    /**
     * Accepts any double. Setting the baseline below the boosted multiplier is not rejected here.
     */
    public static void setZoomMinFovMultiplier(double value) {
        safeSetDouble(ZOOM_MIN_FOV_MULTIPLIER, value);
    }

    public static void setZoomMaxFovMultiplier(double value) {
        safeSetDouble(ZOOM_MAX_FOV_MULTIPLIER, value);
    }

    public static void setZoomSmoothness(double value) {
        safeSetDouble(ZOOM_SMOOTHNESS, value);
    }

    public static void setZoomHoldToUse(boolean value) {
        safeSetBoolean(ZOOM_HOLD_TO_USE, value);
    }

    public static void setZoomLookSensitivityMultiplier(double value) {
        safeSetDouble(ZOOM_LOOK_SENSITIVITY_MULTIPLIER, value);
    }

    public static void setMarkTargetEnabled(boolean value) {
        safeSetBoolean(MARK_TARGET_ENABLED, value);
    }

    public static void setMarkRange(double value) {
        safeSetDouble(MARK_RANGE, value);
    }

    /**
     * Takes ticks. Callers should stay within 1 to 12000 to match the declared range.
     */
    public static void setMarkGlowDurationTicks(int value) {
        safeSetInt(MARK_GLOW_DURATION_TICKS, value);
    }

    public static void setMarkOnlyLivingEntities(boolean value) {
        safeSetBoolean(MARK_ONLY_LIVING_ENTITIES, value);
    }

    public static void setMarkRequireLineOfSight(boolean value) {
        safeSetBoolean(MARK_REQUIRE_LINE_OF_SIGHT, value);
    }

    /**
     * Callers should stay within the declared 1 to 64.
     */
    public static void setMaxMarkedTargets(int value) {
        safeSetInt(MAX_MARKED_TARGETS, value);
    }

    public static void setBowBallisticAssistEnabled(boolean value) {
        safeSetBoolean(BOW_BALLISTIC_ASSIST_ENABLED, value);
    }

    public static void setBowBallisticAssistHudIndicator(boolean value) {
        safeSetBoolean(BOW_BALLISTIC_ASSIST_HUD_INDICATOR, value);
    }

    /**
     * The declared range is 1 to 20 ticks. A value outside it is not rejected here.
     */
    public static void setBowBallisticAssistSolveIntervalTicks(int value) {
        safeSetInt(BOW_BALLISTIC_ASSIST_SOLVE_INTERVAL_TICKS, value);
    }

    public static void setBowBallisticAssistMaxFlightTicks(int value) {
        safeSetInt(BOW_BALLISTIC_ASSIST_MAX_FLIGHT_TICKS, value);
    }

    public static void setBowBallisticAssistAimConeDegrees(double value) {
        safeSetDouble(BOW_BALLISTIC_ASSIST_AIM_CONE_DEGREES, value);
    }

    public static void setBowBallisticAssistLineOpacity(double value) {
        safeSetDouble(BOW_BALLISTIC_ASSIST_LINE_OPACITY, value);
    }

    public static void setBowFireControlCameraAssistEnabled(boolean value) {
        safeSetBoolean(BOW_FIRE_CONTROL_CAMERA_ASSIST_ENABLED, value);
    }

    /**
     * Expects a blend factor in 0.0 to 1.0 to match the declared bounds.
     */
    public static void setBowFireControlCameraAssistStrength(double value) {
        safeSetDouble(BOW_FIRE_CONTROL_CAMERA_ASSIST_STRENGTH, value);
    }

    public static void setBowFireControlActivationConeDegrees(double value) {
        safeSetDouble(BOW_FIRE_CONTROL_ACTIVATION_CONE_DEGREES, value);
    }

    public static void setBowFireControlMaxTurnRateDegrees(double value) {
        safeSetDouble(BOW_FIRE_CONTROL_MAX_TURN_RATE_DEGREES, value);
    }

    public static void setBowFireControlLeadPrediction(boolean value) {
        safeSetBoolean(BOW_FIRE_CONTROL_LEAD_PREDICTION, value);
    }

    public static void setBowFireControlMarkerRadius(double value) {
        safeSetDouble(BOW_FIRE_CONTROL_MARKER_RADIUS, value);
    }

    public static void setShowDistanceToTarget(boolean value) {
        safeSetBoolean(SHOW_DISTANCE_TO_TARGET, value);
    }

    public static void setShowDistanceToBlock(boolean value) {
        safeSetBoolean(SHOW_DISTANCE_TO_BLOCK, value);
    }

    public static void setMaxDistanceToTarget(double value) {
        safeSetDouble(MAX_DISTANCE_TO_TARGET, value);
    }

    public static void setMaxDistanceToBlock(double value) {
        safeSetDouble(MAX_DISTANCE_TO_BLOCK, value);
    }

    public static void setShowTargetName(boolean value) {
        safeSetBoolean(SHOW_TARGET_NAME, value);
    }

    public static void setShowEnergyPercent(boolean value) {
        safeSetBoolean(SHOW_ENERGY_PERCENT, value);
    }

    /**
     * Opacity is expected in 0.0 to 1.0, and scale in 0.25 to 4.0 for the next setter.
     */
    public static void setHudOpacity(double value) {
        safeSetDouble(HUD_OPACITY, value);
    }

    public static void setHudScale(double value) {
        safeSetDouble(HUD_SCALE, value);
    }

    /**
     * The offsets are ints and are expected within -2000 to 2000.
     */
    public static void setHudOffsetX(int value) {
        safeSetInt(HUD_OFFSET_X, value);
    }

    public static void setHudOffsetY(int value) {
        safeSetInt(HUD_OFFSET_Y, value);
    }

    /**
     * The four arrow setters each change one coordinate and save each time. Moving the whole arrow
     * therefore triggers four separate saves.
     */
    public static void setVisorZoomArrowStartX(double value) {
        safeSetDouble(VISOR_ZOOM_ARROW_START_X, value);
    }

    public static void setVisorZoomArrowStartY(double value) {
        safeSetDouble(VISOR_ZOOM_ARROW_START_Y, value);
    }

    public static void setVisorZoomArrowEndX(double value) {
        safeSetDouble(VISOR_ZOOM_ARROW_END_X, value);
    }

    public static void setVisorZoomArrowEndY(double value) {
        safeSetDouble(VISOR_ZOOM_ARROW_END_Y, value);
    }

    public static void setHudVignetteEnabled(boolean value) {
        safeSetBoolean(HUD_VIGNETTE_ENABLED, value);
    }

    /**
     * Intensity is expected in 0.0 to 1.0. The strength setter below expects 0.1 to 3.0.
     */
    public static void setHudVignetteIntensity(double value) {
        safeSetDouble(HUD_VIGNETTE_INTENSITY, value);
    }

    public static void setHudVignetteStrength(double value) {
        safeSetDouble(HUD_VIGNETTE_STRENGTH, value);
    }

    public static void setHudVignetteSizeToCenter(double value) {
        safeSetDouble(HUD_VIGNETTE_SIZE_TO_CENTER, value);
    }

    public static void setDebugVisorInfo(boolean value) {
        safeSetBoolean(DEBUG_VISOR_INFO, value);
    }

    public static void setDebugTargetingInfo(boolean value) {
        safeSetBoolean(DEBUG_TARGETING_INFO, value);
    }

    public static void setDebugHudAnchors(boolean value) {
        safeSetBoolean(DEBUG_HUD_ANCHORS, value);
    }

    /**
     * The last setter follows the same set-then-save pattern, with failures ignored.
     */
    public static void setConfigScreenBackgroundOpacity(double value) {
        safeSetDouble(CONFIG_SCREEN_BACKGROUND_OPACITY, value);
    }

    /**
     * Reads the live value and unboxes it. Only IllegalStateException, the exception a spec value
     * throws when read before its config is loaded, triggers the fallback. Any other exception
     * reaches the caller.
     */
    private static boolean safeGetBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    /**
     * Same pattern as safeGetBoolean, for int entries.
     */
    private static int safeGetInt(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    /**
     * Same pattern as safeGetBoolean, for double entries.
     */
    private static double safeGetDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    /**
     * Generic over the enum type, so one helper covers any enum entry. It keeps the same
     * IllegalStateException-only fallback.
     */
    private static <T extends Enum<T>> T safeGetEnum(ForgeConfigSpec.EnumValue<T> value, T fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    /**
     * set runs before save, so save writes the new value to disk. If set throws, save is skipped.
     * If save throws after set succeeded, the new value stays in memory for this session but is
     * not written. Unlike the getters, this catches every RuntimeException.
     */
    private static void safeSetBoolean(ForgeConfigSpec.BooleanValue value, boolean target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Same set-then-save order and broad catch as safeSetBoolean, for int entries.
     */
    private static void safeSetInt(ForgeConfigSpec.IntValue value, int target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Same set-then-save order and broad catch as safeSetBoolean, for double entries.
     */
    private static void safeSetDouble(ForgeConfigSpec.DoubleValue value, double target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Generic counterpart for enum entries, with the same order and the same handling of
     * exceptions.
     */
    private static <T extends Enum<T>> void safeSetEnum(ForgeConfigSpec.EnumValue<T> value, T target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }
}
