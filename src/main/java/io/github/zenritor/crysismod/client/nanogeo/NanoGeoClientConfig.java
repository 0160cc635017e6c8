/*
 * Declares each setting in four places: a public DEFAULT_ constant, a private spec field assigned
 * once in the static block, a getter, and for some settings a setter and a default accessor. The
 * static block opens one section per push, defines the keys inside it, closes it with pop, and
 * finally builds SPEC. Reads go through the safeGet helpers, and every double-backed setting
 * except the three forced bone rotations is narrowed to float on the way out. Writes go through
 * the safeSet helpers, which widen floats back to double. Pulse colors are kept as text and turned
 * into packed 0xRRGGBB integers by parseRgb, while the nested enums provide the allowed values of
 * every enum key.
 */
package io.github.zenritor.crysismod.client.nanogeo;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-side settings for the NanoGeo armor renderer and the Armor Mode overlay, declared once on
 * a static ForgeConfigSpec. The spec is registered as a COMMON config, so this class must stay free
 * of client-only classes: it loads on a dedicated server too. Every getter falls back to its
 * DEFAULT_ constant when the spec cannot answer, and every setter writes and saves at once,
 * swallowing any runtime failure.
 */
public final class NanoGeoClientConfig {
    /**
     * BUILDER carries the open section path between calls, so the push, define and pop calls in
     * the static block depend on their order. It is declared above that block because static
     * initialisers run top to bottom and the block uses it at once.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * These defaults are used both by the spec definitions and by the getter fallbacks. Each one
     * is named "DEFAULT_" plus the name of its spec field, because CrysisModConfigDefaults pairs
     * them by that name when it resets the file. Values read as float are still stored as double
     * defaults, since the spec holds them as DoubleValue and the reset hands the constant to it
     * unchanged.
     */
    public static final boolean DEFAULT_ARMOR_MODE_OVERLAY_ENABLED = true;
    /**
     * Unlike the boolean, int, double and String defaults, which are compile-time constants, the
     * enum defaults are ordinary static fields set in textual order. They must stay above the
     * static block; declared below it, defineEnum would be handed null.
     */
    public static final ArmorModeOverlayBackend DEFAULT_ARMOR_MODE_OVERLAY_BACKEND = ArmorModeOverlayBackend.AUTO;
    /**
     * CHAOTIC_PATCH_FLOW, not NANO_PLASMA_FIELD, is the default pattern.
     * armorModeOverlayPatternMode has no setter in this class, so only the file changes it.
     */
    public static final ArmorModeOverlayPatternMode DEFAULT_ARMOR_MODE_OVERLAY_PATTERN_MODE = ArmorModeOverlayPatternMode.CHAOTIC_PATCH_FLOW;
    /**
     * NanosuitArmorModeOverlayState redirects the older armor_mode.png path to this texture, so the
     * default must be the current path and not the legacy one.
     */
    public static final String DEFAULT_ARMOR_MODE_OVERLAY_TEXTURE = "crysismod:textures/armor/nanosuit_armor_mode.png";
    /**
     * Alphas in this class are on a 0..255 scale and are divided by 255 where they are used, so
     * 255 is fully opaque.
     */
    public static final int DEFAULT_ARMOR_MODE_OVERLAY_ALPHA = 255;
    /**
     * Brightness 1.0 sits a quarter of the way along its 0..4 range, so the settings screen's
     * Brightness slider starts at position (1 - 0) / (4 - 0) = 0.25 and reads 1.00.
     */
    public static final double DEFAULT_ARMOR_MODE_OVERLAY_BRIGHTNESS = 1.0D;
    /**
     * Each tint channel defaults to 1.0, the middle of its 0..2 range, so its screen slider starts
     * at position (1 - 0) / (2 - 0) = 0.5.
     */
    public static final double DEFAULT_ARMOR_MODE_OVERLAY_TINT_R = 1.0D;
    public static final double DEFAULT_ARMOR_MODE_OVERLAY_TINT_G = 1.0D;
    public static final double DEFAULT_ARMOR_MODE_OVERLAY_TINT_B = 1.0D;
    /**
     * Fullbright has a getter but neither a setter nor a default accessor here, so of the code
     * shown only the config file changes it.
     */
    public static final boolean DEFAULT_ARMOR_MODE_OVERLAY_FULLBRIGHT = true;
    /**
     * Both view toggles default to on; the overlay settings screen shows them as First person and
     * Third person and resets them to these two values.
     */
    public static final boolean DEFAULT_ARMOR_MODE_OVERLAY_RENDER_IN_FIRST_PERSON = true;
    public static final boolean DEFAULT_ARMOR_MODE_OVERLAY_RENDER_IN_THIRD_PERSON = true;
    /**
     * Matches the 512x512 fallback size of an empty pulse center set. The shader uses this size
     * only when the loaded center set records no width of its own.
     */
    public static final int DEFAULT_ARMOR_MODE_HEX_TEXTURE_SIZE_PX = 512;

    /**
     * The transition keys, from this flag down to DEFAULT_ARMOR_MODE_TRANSITION_AFFECTS_PULSES,
     * have getters but no setters and no default accessors here.
     */
    public static final boolean DEFAULT_ARMOR_MODE_TRANSITION_ENABLED = true;
    /**
     * The transition is a linear ramp, so 0.5 seconds moves progress from 0 to 1 in half a second.
     */
    public static final double DEFAULT_ARMOR_MODE_TRANSITION_DURATION_SECONDS = 0.5D;
    /**
     * 2.0 is inside the 1..16 range; the getter returns it as 2.0f with no rounding or cap, so any
     * such step is left to whoever reads it.
     */
    public static final double DEFAULT_ARMOR_MODE_TRANSITION_PIXEL_BLOCK_SIZE_PX = 2.0D;
    /**
     * With a fade window of 0.3 the largest usable stagger is 0.7, since delay plus fade is capped
     * at 1. The default stagger sits exactly on that cap.
     */
    public static final double DEFAULT_ARMOR_MODE_TRANSITION_STAGGER_AMOUNT = 0.7D;
    /**
     * 0.3 is well above the 0.01 floor of its range. Read through the float getter it becomes
     * 0.3f, which widens back to 0.30000001192092896.
     */
    public static final double DEFAULT_ARMOR_MODE_TRANSITION_FADE_WINDOW = 0.3D;
    /**
     * The seed range stops at 10000, far below 2^24 = 16777216, so every whole-number seed
     * survives the narrowing to float in armorModeTransitionSeed exactly.
     */
    public static final double DEFAULT_ARMOR_MODE_TRANSITION_SEED = 1.0D;
    /**
     * The transition applies to the pulse layers by default; as with the rest of its section, this
     * flag is read only through its getter.
     */
    public static final boolean DEFAULT_ARMOR_MODE_TRANSITION_AFFECTS_PULSES = true;

    /**
     * On the 0..255 scale 96 is about 38% (96 / 255 ≈ 0.376), so the blob inside is far more
     * transparent than its rim at 200 (≈ 0.784).
     */
    public static final int DEFAULT_ARMOR_MODE_PLASMA_BLOB_INNER_ALPHA = 96;
    /**
     * 12 blobs out of a 0..64 range; the count is an IntValue, and 0 is itself inside the range.
     */
    public static final int DEFAULT_ARMOR_MODE_PLASMA_BLOB_COUNT = 12;
    /**
     * Min 10 and max 28 both use the 1..256 range, and as with the patch sizes nothing in the spec
     * keeps the min below the max.
     */
    public static final double DEFAULT_ARMOR_MODE_PLASMA_BLOB_MIN_SIZE_PX = 10.0D;
    public static final double DEFAULT_ARMOR_MODE_PLASMA_BLOB_MAX_SIZE_PX = 28.0D;
    /**
     * Edge softness 4 sits in 0..64 and the rim width below, 1.5, in 0..32; both ranges admit 0.
     */
    public static final double DEFAULT_ARMOR_MODE_PLASMA_BLOB_EDGE_SOFTNESS_PX = 4.0D;
    public static final int DEFAULT_ARMOR_MODE_PLASMA_BLOB_RIM_ALPHA = 200;
    public static final double DEFAULT_ARMOR_MODE_PLASMA_BLOB_RIM_WIDTH_PX = 1.5D;
    /**
     * The rim brightness multiplier 1.5 uses the same 0..4 range as the overlay and pulse
     * brightness keys.
     */
    public static final double DEFAULT_ARMOR_MODE_PLASMA_BLOB_RIM_BRIGHTNESS = 1.5D;
    /**
     * 6.0 lies in 0..256; the range starts at 0, so a drift speed of zero passes validation.
     */
    public static final double DEFAULT_ARMOR_MODE_PLASMA_BLOB_DRIFT_SPEED_PX_PER_SECOND = 6.0D;
    public static final double DEFAULT_ARMOR_MODE_PLASMA_BLOB_DRIFT_RANGE_SCALE = 1.0D;
    /**
     * 0.35 on a 0..1 scale. None of the plasma keys has a setter here; their getters are the only
     * access.
     */
    public static final double DEFAULT_ARMOR_MODE_PLASMA_BLOB_SHAPE_DISTORTION = 0.35D;

    /**
     * The patch texture alpha 160 is about 63% of 255 (160 / 255 ≈ 0.627), while the spot alpha
     * below defaults to the full 255.
     */
    public static final int DEFAULT_ARMOR_MODE_PATCH_TEXTURE_ALPHA = 160;
    public static final int DEFAULT_ARMOR_MODE_PATCH_SPOT_ALPHA = 255;
    /**
     * Min and max share the 1..16 range and nothing forces min below max. The compat renderer
     * sorts the pair itself; the defaults are ordered anyway.
     */
    public static final double DEFAULT_ARMOR_MODE_PATCH_MIN_SIZE_PX = 2.0D;
    /**
     * 6 is inside 1..16 and leaves a default spread of 4 pixels between the minimum and maximum
     * patch size.
     */
    public static final double DEFAULT_ARMOR_MODE_PATCH_MAX_SIZE_PX = 6.0D;
    /**
     * At frequency 1 the compat patch loop lasts 4 seconds (four cycles per loop).
     */
    public static final double DEFAULT_ARMOR_MODE_PATCH_FREQUENCY = 1.0D;
    /**
     * Edge softness 1.0 lies in 0.25..3; it comes back as a float and is written back, widened to
     * double, by setArmorModePatchCloudEdgeSoftness.
     */
    public static final double DEFAULT_ARMOR_MODE_PATCH_CLOUD_EDGE_SOFTNESS = 1.0D;
    /**
     * 0.5 is the midpoint of 0..1, so the screen's Patch density slider starts halfway and reads
     * 0.50. Being a power-of-two fraction, 0.5 also survives the double-to-float-to-double round
     * trip exactly.
     */
    public static final double DEFAULT_ARMOR_MODE_PATCH_DENSITY = 0.5D;
    /**
     * SOFT_CLOUD_ARCHETYPES is the second of three flow variants. This enum key has a setter,
     * unlike the backend and pattern mode above.
     */
    public static final ArmorModePatchFlowVariant DEFAULT_ARMOR_MODE_PATCH_FLOW_VARIANT = ArmorModePatchFlowVariant.SOFT_CLOUD_ARCHETYPES;

    /**
     * Pulses default to on; the screen's Pulses toggle flips this stored value and resets it to
     * true.
     */
    public static final boolean DEFAULT_ARMOR_MODE_PULSE_ENABLED = true;
    /**
     * FROZEN_JSON is the single constant of ArmorModePulseCenterSource, so this key has one legal
     * value and needs no setter.
     */
    public static final ArmorModePulseCenterSource DEFAULT_ARMOR_MODE_PULSE_CENTER_SOURCE = ArmorModePulseCenterSource.FROZEN_JSON;
    /**
     * CRYSIS_ELECTRIC_RING is the default ring look; with no setter here, only the file switches
     * it to SIMPLE_RING.
     */
    public static final ArmorModePulseVisualMode DEFAULT_ARMOR_MODE_PULSE_VISUAL_MODE = ArmorModePulseVisualMode.CRYSIS_ELECTRIC_RING;
    /**
     * The shader arrays hold 64 centers, so the range stops there. Force-visible debug mode uses
     * its own cap of 8 instead of this value.
     */
    public static final int DEFAULT_ARMOR_MODE_PULSE_MAX_CENTERS = 32;
    /**
     * The pulse center markers are red pixels inside the overlay texture itself. An alpha of 0
     * hides them, and 255 leaves them fully visible for authoring.
     */
    public static final int DEFAULT_ARMOR_MODE_PULSE_CENTER_MARKER_ALPHA = 0;
    /**
     * The interval 2.0 lies in 0.25..10 and the duration below, 1.2, lies in 0.25..5, so with the
     * defaults one pulse ends 0.8 seconds before the next from the same center. The two ranges
     * overlap, so a duration longer than the interval also validates.
     */
    public static final double DEFAULT_ARMOR_MODE_PULSE_INTERVAL_SECONDS = 2.0D;
    /**
     * Read as a float, 1.2 becomes 1.2f, which widens to 1.2000000476837158; that widened value is
     * what setArmorModePulseDurationSeconds would store if handed the getter's result.
     */
    public static final double DEFAULT_ARMOR_MODE_PULSE_DURATION_SECONDS = 1.2D;
    /**
     * With these defaults the ring grows from radius 2 to radius 48, 46 texture pixels over one
     * pulse.
     */
    public static final double DEFAULT_ARMOR_MODE_PULSE_START_RADIUS_PX = 2.0D;
    /**
     * The compat renderer clamps radii to 96 source pixels, so the default end radius stays well
     * below that.
     */
    public static final double DEFAULT_ARMOR_MODE_PULSE_END_RADIUS_PX = 48.0D;
    /**
     * Core width 1.0 lies in 0.25..4; it is the only one of the four core and glow size keys whose
     * range excludes 0.
     */
    public static final double DEFAULT_ARMOR_MODE_PULSE_CORE_WIDTH_PX = 1.0D;
    /**
     * Glow radius 2 and glow softness 1.5 both sit in the lower quarter of their 0..8 ranges.
     */
    public static final double DEFAULT_ARMOR_MODE_PULSE_GLOW_RADIUS_PX = 2.0D;
    public static final double DEFAULT_ARMOR_MODE_PULSE_CORE_SOFTNESS_PX = 0.5D;
    public static final double DEFAULT_ARMOR_MODE_PULSE_GLOW_SOFTNESS_PX = 1.5D;
    /**
     * The core defaults to fully opaque 255 and the glow below to 160, about 63% (160 / 255 ≈
     * 0.627).
     */
    public static final int DEFAULT_ARMOR_MODE_PULSE_CORE_ALPHA = 255;
    public static final int DEFAULT_ARMOR_MODE_PULSE_GLOW_ALPHA = 160;
    /**
     * Colors are stored as "#RRGGBB" text. These are the same pale and saturated cyans that the
     * force-visible debug path uses (0xD9FAFF and 0x59D9FF).
     */
    public static final String DEFAULT_ARMOR_MODE_PULSE_CORE_COLOR = "#D9FAFF";
    public static final String DEFAULT_ARMOR_MODE_PULSE_GLOW_COLOR = "#59D9FF";
    /**
     * Pulse brightness shares the 0..4 range of the overlay brightness but starts higher, at 1.5.
     */
    public static final double DEFAULT_ARMOR_MODE_PULSE_BRIGHTNESS = 1.5D;
    /**
     * 1.5 lies in 0.25..6; the lower bound keeps the exponent strictly above 0.
     */
    public static final double DEFAULT_ARMOR_MODE_PULSE_FADE_POWER = 1.5D;
    /**
     * 1.5 texture pixels out of an allowed 0..16.
     */
    public static final double DEFAULT_ARMOR_MODE_PULSE_RING_DISTORTION_PX = 1.5D;
    /**
     * The electric noise blends integer frequencies, 1 + control / 8. A control of 12 gives 2.5, an
     * even mix of frequencies 2 and 3.
     */
    public static final double DEFAULT_ARMOR_MODE_PULSE_RING_DISTORTION_FREQUENCY = 12.0D;
    /**
     * Energy variation 0.35, width variation 0.25 and brightness variation 0.3 all use 0..1; of
     * the three, only the energy variation has a setter and a default accessor.
     */
    public static final double DEFAULT_ARMOR_MODE_PULSE_RING_ENERGY_VARIATION = 0.35D;
    public static final double DEFAULT_ARMOR_MODE_PULSE_WIDTH_VARIATION = 0.25D;
    public static final double DEFAULT_ARMOR_MODE_PULSE_BRIGHTNESS_VARIATION = 0.3D;
    /**
     * Edge roughness 0.25 and rotation randomness 0.5 are read only through their getters.
     */
    public static final double DEFAULT_ARMOR_MODE_PULSE_EDGE_ROUGHNESS = 0.25D;
    public static final double DEFAULT_ARMOR_MODE_PULSE_PATTERN_ROTATION_RANDOMNESS = 0.5D;
    /**
     * Merging is on by default; none of the four merge keys has a setter or a default accessor.
     */
    public static final boolean DEFAULT_ARMOR_MODE_PULSE_MERGING_ENABLED = true;
    /**
     * Strength 0.5 of 0..1, join softness 2 of 0..32 pixels and boost 0.35 of 0..4.
     */
    public static final double DEFAULT_ARMOR_MODE_PULSE_MERGE_STRENGTH = 0.5D;
    public static final double DEFAULT_ARMOR_MODE_PULSE_MERGE_SOFTNESS_PX = 2.0D;
    public static final double DEFAULT_ARMOR_MODE_PULSE_MERGE_BRIGHTNESS_BOOST = 0.35D;
    /**
     * Both pulse debug switches default to off and, like the merge keys, have getters only.
     */
    public static final boolean DEFAULT_ARMOR_MODE_PULSE_DEBUG_FORCE_VISIBLE = false;
    public static final boolean DEFAULT_ARMOR_MODE_PULSE_DEBUG_OUTPUT_ONLY_PULSE = false;

    /**
     * QUALITY_OPTIMIZED, the first of five constants, is the compat default; neither compat preset
     * has a setter here.
     */
    public static final ArmorModeCompatPerformancePreset DEFAULT_ARMOR_MODE_COMPAT_PERFORMANCE_PRESET = ArmorModeCompatPerformancePreset.QUALITY_OPTIMIZED;
    /**
     * SHARP is the first of the two compat pulse presets.
     */
    public static final ArmorModeCompatPulsePreset DEFAULT_ARMOR_MODE_COMPAT_PULSE_PRESET = ArmorModeCompatPulsePreset.SHARP;
    /**
     * The renderers floor this at 64 for the base flow mask, and pulse targets never go below 512
     * whatever is configured here.
     */
    public static final int DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_MAX_RESOLUTION = 256;
    /**
     * At 50 ms the base texture steps 20 times per second. Transitions refresh at half the
     * interval, never faster than every 16 ms.
     */
    public static final int DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_UPDATE_INTERVAL_MILLIS = 50;
    /**
     * Glow strength 1.0 lies in 0..1.5, so the file can raise it by at most half again.
     */
    public static final double DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_GLOW_STRENGTH = 1.0D;
    /**
     * Both compat switches default to on; every compat key is read-only in this class, so they
     * change only in the file.
     */
    public static final boolean DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_UV_COVERAGE_MASK_ENABLED = true;
    public static final boolean DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_SHELL_ENABLED = true;
    /**
     * A shell of 0.02 scales the pulse layers to 1.02 times the model. The renderers never go below
     * 0.006, even with the shell disabled.
     */
    public static final double DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_SHELL_SCALE = 0.02D;

    /**
     * Of the two Armor Mode debug switches, only debugArmorModeOverlay has a setter and a default
     * accessor; the plasma field one has a getter only.
     */
    public static final boolean DEFAULT_DEBUG_ARMOR_MODE_OVERLAY = false;
    public static final boolean DEFAULT_DEBUG_ARMOR_MODE_PLASMA_FIELD = false;

    /**
     * From here to the end of the list, every NANO_GEO_ setting has a getter, a setter and a
     * default accessor.
     */
    public static final boolean DEFAULT_NANO_GEO_DEBUG_RENDER_ENABLED = false;
    public static final boolean DEFAULT_NANO_GEO_LOG_MODEL_LOAD = false;
    public static final boolean DEFAULT_NANO_GEO_EXPERIMENTAL_ARMOR_ITEMS_ENABLED = false;
    /**
     * The two first-person arm flags are the only NANO_GEO_ booleans that default to true; every
     * other one starts off.
     */
    public static final boolean DEFAULT_NANO_GEO_FPV_ARMS_ENABLED = true;
    public static final boolean DEFAULT_NANO_GEO_FPV_ARMS_RENDER_BOTH_HANDS = true;
    public static final boolean DEFAULT_NANO_GEO_FPV_ARMS_DEBUG = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_FPV_VISIBLE_BONES = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_UV = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_UV_FACE_COLORS = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_VERTEX_COLORS = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_TINT_LEFT_RIGHT = false;
    /**
     * ENTITY_CUTOUT_NO_CULL is the first of the three debug render types.
     */
    public static final NanoGeoDebugRenderType DEFAULT_NANO_GEO_DEBUG_RENDER_TYPE = NanoGeoDebugRenderType.ENTITY_CUTOUT_NO_CULL;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_ARMOR_CHEST_ONLY_FULL_MODEL = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_USE_GRADIENT_ARMOR_TEXTURE = false;
    public static final boolean DEFAULT_NANO_GEO_SHOW_ADVANCED_DEBUG_OPTIONS = false;
    public static final boolean DEFAULT_NANO_GEO_PERF_PROFILING_ENABLED = false;
    /**
     * 5 seconds, inside the 1..3600 range; as an IntValue it holds whole seconds only.
     */
    public static final int DEFAULT_NANO_GEO_PERF_LOG_EVERY_SECONDS = 5;
    public static final boolean DEFAULT_NANO_GEO_PERF_COMPARE_MODE = false;
    public static final boolean DEFAULT_NANO_GEO_PERF_TRACK_ALLOCATIONS = false;
    public static final boolean DEFAULT_NANO_GEO_PERF_SHOW_OVERLAY = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_UV_LOG_CUBES = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_UV_RENDER_CHECKER = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_LOG_RESOURCES = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_LOG_VISIBLE_BONES = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_LOG_BONE_TRANSFORMS = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_PERF_ENABLED = false;
    /**
     * Counted in render passes, not ticks: 120 logs one line every 120 passes.
     */
    public static final int DEFAULT_NANO_GEO_DEBUG_PERF_LOG_INTERVAL = 120;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_PERF_LOG_STATIC = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_RENDER_AXES = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_SHOW_BONE_PIVOTS = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_SHOW_BONE_AXES = false;
    /**
     * The bone, face and UV-log filters are off while blank, so every string default is empty.
     */
    public static final String DEFAULT_NANO_GEO_DEBUG_BONE_NAME = "";
    public static final String DEFAULT_NANO_GEO_DEBUG_RENDER_ONLY_BONE = "";
    public static final boolean DEFAULT_NANO_GEO_DEBUG_HIDE_CHILDREN = false;
    public static final boolean DEFAULT_NANO_GEO_DEBUG_FREEZE_PLAYER_POSE = false;
    /**
     * The forced rotations default to 0 on all three axes, accept -360..360, and are the only
     * settings read back as double rather than float.
     */
    public static final double DEFAULT_NANO_GEO_DEBUG_FORCE_BONE_ROTATION_X = 0.0D;
    public static final double DEFAULT_NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Y = 0.0D;
    public static final double DEFAULT_NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Z = 0.0D;
    /**
     * Any index of 0 or above turns the cube filter on, so -1 is the "off" value.
     */
    public static final int DEFAULT_NANO_GEO_DEBUG_RENDER_ONLY_CUBE_INDEX = -1;
    /**
     * Stored as typed with no check against the face names listed in its spec comment, so an
     * unlisted name is kept unchanged.
     */
    public static final String DEFAULT_NANO_GEO_DEBUG_RENDER_ONLY_FACE = "";
    public static final String DEFAULT_NANO_GEO_DEBUG_LOG_UV_FOR_BONE = "";

    /**
     * Used when a stored color string cannot be parsed. They match the two color defaults above.
     */
    private static final int FALLBACK_PULSE_CORE_RGB = 0xD9FAFF;
    private static final int FALLBACK_PULSE_GLOW_RGB = 0x59D9FF;

    /**
     * Each spec field is final and is assigned exactly once in the static block; the compiler
     * rejects any field left unassigned there or assigned twice.
     */
    private static final ForgeConfigSpec.BooleanValue ARMOR_MODE_OVERLAY_ENABLED;
    private static final ForgeConfigSpec.EnumValue<ArmorModeOverlayBackend> ARMOR_MODE_OVERLAY_BACKEND;
    private static final ForgeConfigSpec.EnumValue<ArmorModeOverlayPatternMode> ARMOR_MODE_OVERLAY_PATTERN_MODE;
    /**
     * String settings are plain ConfigValue<String> with no range or validator, so any text the
     * file holds reaches the getter as is.
     */
    private static final ForgeConfigSpec.ConfigValue<String> ARMOR_MODE_OVERLAY_TEXTURE;
    /**
     * IntValue fields carry their range from defineInRange; the int getters return the stored
     * value with no further clamping in this class.
     */
    private static final ForgeConfigSpec.IntValue ARMOR_MODE_OVERLAY_ALPHA;
    /**
     * DoubleValue fields are narrowed to float by their getters, except the three forced bone
     * rotations further down.
     */
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_OVERLAY_BRIGHTNESS;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_OVERLAY_TINT_R;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_OVERLAY_TINT_G;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_OVERLAY_TINT_B;
    private static final ForgeConfigSpec.BooleanValue ARMOR_MODE_OVERLAY_FULLBRIGHT;
    private static final ForgeConfigSpec.BooleanValue ARMOR_MODE_OVERLAY_RENDER_IN_FIRST_PERSON;
    private static final ForgeConfigSpec.BooleanValue ARMOR_MODE_OVERLAY_RENDER_IN_THIRD_PERSON;
    private static final ForgeConfigSpec.IntValue ARMOR_MODE_HEX_TEXTURE_SIZE_PX;
    private static final ForgeConfigSpec.BooleanValue ARMOR_MODE_TRANSITION_ENABLED;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_TRANSITION_DURATION_SECONDS;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_TRANSITION_PIXEL_BLOCK_SIZE_PX;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_TRANSITION_STAGGER_AMOUNT;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_TRANSITION_FADE_WINDOW;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_TRANSITION_SEED;
    private static final ForgeConfigSpec.BooleanValue ARMOR_MODE_TRANSITION_AFFECTS_PULSES;
    private static final ForgeConfigSpec.IntValue ARMOR_MODE_PLASMA_BLOB_INNER_ALPHA;
    private static final ForgeConfigSpec.IntValue ARMOR_MODE_PLASMA_BLOB_COUNT;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PLASMA_BLOB_MIN_SIZE_PX;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PLASMA_BLOB_MAX_SIZE_PX;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PLASMA_BLOB_EDGE_SOFTNESS_PX;
    private static final ForgeConfigSpec.IntValue ARMOR_MODE_PLASMA_BLOB_RIM_ALPHA;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PLASMA_BLOB_RIM_WIDTH_PX;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PLASMA_BLOB_RIM_BRIGHTNESS;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PLASMA_BLOB_DRIFT_SPEED_PX_PER_SECOND;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PLASMA_BLOB_DRIFT_RANGE_SCALE;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PLASMA_BLOB_SHAPE_DISTORTION;
    private static final ForgeConfigSpec.IntValue ARMOR_MODE_PATCH_TEXTURE_ALPHA;
    private static final ForgeConfigSpec.IntValue ARMOR_MODE_PATCH_SPOT_ALPHA;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PATCH_MIN_SIZE_PX;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PATCH_MAX_SIZE_PX;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PATCH_FREQUENCY;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PATCH_CLOUD_EDGE_SOFTNESS;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PATCH_DENSITY;
    /**
     * EnumValue fields come from defineEnum with a default constant, which makes every constant of
     * that enum an accepted value.
     */
    private static final ForgeConfigSpec.EnumValue<ArmorModePatchFlowVariant> ARMOR_MODE_PATCH_FLOW_VARIANT;
    private static final ForgeConfigSpec.BooleanValue ARMOR_MODE_PULSE_ENABLED;
    private static final ForgeConfigSpec.EnumValue<ArmorModePulseCenterSource> ARMOR_MODE_PULSE_CENTER_SOURCE;
    private static final ForgeConfigSpec.EnumValue<ArmorModePulseVisualMode> ARMOR_MODE_PULSE_VISUAL_MODE;
    private static final ForgeConfigSpec.IntValue ARMOR_MODE_PULSE_MAX_CENTERS;
    private static final ForgeConfigSpec.IntValue ARMOR_MODE_PULSE_CENTER_MARKER_ALPHA;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_INTERVAL_SECONDS;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_DURATION_SECONDS;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_START_RADIUS_PX;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_END_RADIUS_PX;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_CORE_WIDTH_PX;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_GLOW_RADIUS_PX;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_CORE_SOFTNESS_PX;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_GLOW_SOFTNESS_PX;
    private static final ForgeConfigSpec.IntValue ARMOR_MODE_PULSE_CORE_ALPHA;
    private static final ForgeConfigSpec.IntValue ARMOR_MODE_PULSE_GLOW_ALPHA;
    private static final ForgeConfigSpec.ConfigValue<String> ARMOR_MODE_PULSE_CORE_COLOR;
    private static final ForgeConfigSpec.ConfigValue<String> ARMOR_MODE_PULSE_GLOW_COLOR;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_BRIGHTNESS;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_FADE_POWER;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_RING_DISTORTION_PX;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_RING_DISTORTION_FREQUENCY;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_RING_ENERGY_VARIATION;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_WIDTH_VARIATION;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_BRIGHTNESS_VARIATION;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_EDGE_ROUGHNESS;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_PATTERN_ROTATION_RANDOMNESS;
    private static final ForgeConfigSpec.BooleanValue ARMOR_MODE_PULSE_MERGING_ENABLED;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_MERGE_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_MERGE_SOFTNESS_PX;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_PULSE_MERGE_BRIGHTNESS_BOOST;
    private static final ForgeConfigSpec.BooleanValue ARMOR_MODE_PULSE_DEBUG_FORCE_VISIBLE;
    private static final ForgeConfigSpec.BooleanValue ARMOR_MODE_PULSE_DEBUG_OUTPUT_ONLY_PULSE;
    private static final ForgeConfigSpec.EnumValue<ArmorModeCompatPerformancePreset> ARMOR_MODE_COMPAT_PERFORMANCE_PRESET;
    private static final ForgeConfigSpec.EnumValue<ArmorModeCompatPulsePreset> ARMOR_MODE_COMPAT_PULSE_PRESET;
    private static final ForgeConfigSpec.IntValue ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_MAX_RESOLUTION;
    private static final ForgeConfigSpec.IntValue ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_UPDATE_INTERVAL_MILLIS;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_GLOW_STRENGTH;
    private static final ForgeConfigSpec.BooleanValue ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_UV_COVERAGE_MASK_ENABLED;
    private static final ForgeConfigSpec.BooleanValue ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_SHELL_ENABLED;
    private static final ForgeConfigSpec.DoubleValue ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_SHELL_SCALE;
    private static final ForgeConfigSpec.BooleanValue DEBUG_ARMOR_MODE_OVERLAY;
    private static final ForgeConfigSpec.BooleanValue DEBUG_ARMOR_MODE_PLASMA_FIELD;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_RENDER_ENABLED;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_LOG_MODEL_LOAD;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_EXPERIMENTAL_ARMOR_ITEMS_ENABLED;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_FPV_ARMS_ENABLED;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_FPV_ARMS_RENDER_BOTH_HANDS;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_FPV_ARMS_DEBUG;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_FPV_VISIBLE_BONES;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_UV;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_UV_FACE_COLORS;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_VERTEX_COLORS;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_TINT_LEFT_RIGHT;
    private static final ForgeConfigSpec.EnumValue<NanoGeoDebugRenderType> NANO_GEO_DEBUG_RENDER_TYPE;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_ARMOR_CHEST_ONLY_FULL_MODEL;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_USE_GRADIENT_ARMOR_TEXTURE;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_SHOW_ADVANCED_DEBUG_OPTIONS;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_PERF_PROFILING_ENABLED;
    private static final ForgeConfigSpec.IntValue NANO_GEO_PERF_LOG_EVERY_SECONDS;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_PERF_COMPARE_MODE;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_PERF_TRACK_ALLOCATIONS;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_PERF_SHOW_OVERLAY;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_UV_LOG_CUBES;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_UV_RENDER_CHECKER;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_LOG_RESOURCES;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_LOG_VISIBLE_BONES;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_LOG_BONE_TRANSFORMS;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_PERF_ENABLED;
    private static final ForgeConfigSpec.IntValue NANO_GEO_DEBUG_PERF_LOG_INTERVAL;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_PERF_LOG_STATIC;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_RENDER_AXES;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_SHOW_BONE_PIVOTS;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_SHOW_BONE_AXES;
    private static final ForgeConfigSpec.ConfigValue<String> NANO_GEO_DEBUG_BONE_NAME;
    private static final ForgeConfigSpec.ConfigValue<String> NANO_GEO_DEBUG_RENDER_ONLY_BONE;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_HIDE_CHILDREN;
    private static final ForgeConfigSpec.BooleanValue NANO_GEO_DEBUG_FREEZE_PLAYER_POSE;
    private static final ForgeConfigSpec.DoubleValue NANO_GEO_DEBUG_FORCE_BONE_ROTATION_X;
    private static final ForgeConfigSpec.DoubleValue NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Y;
    private static final ForgeConfigSpec.DoubleValue NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Z;
    private static final ForgeConfigSpec.IntValue NANO_GEO_DEBUG_RENDER_ONLY_CUBE_INDEX;
    private static final ForgeConfigSpec.ConfigValue<String> NANO_GEO_DEBUG_RENDER_ONLY_FACE;
    private static final ForgeConfigSpec.ConfigValue<String> NANO_GEO_DEBUG_LOG_UV_FOR_BONE;

    /**
     * The built spec must be registered with Forge before values can be read from or saved to
     * disk. CrysisMod registers it as COMMON under the name nanogeo-client.toml.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        // Each push/pop pair becomes a section of the written file, so keys are addressed as
        // "armor_mode_overlay.armorModeOverlayEnabled" and so on. Renaming a section or key makes
        // a saved value unreachable and it falls back to its default.
        BUILDER.push("armor_mode_overlay");
        // define with a boolean default yields a BooleanValue, and the text passed to comment is
        // written above the key in the file.
        ARMOR_MODE_OVERLAY_ENABLED = BUILDER.comment("Master switch for the Armor Mode overlay on NanoGeo nanosuit armor.")
            .define("armorModeOverlayEnabled", DEFAULT_ARMOR_MODE_OVERLAY_ENABLED);
        // AUTO picks the custom shader normally and the dynamic texture path while an Iris or
        // OptiFine shader pack is active. Any other constant is used as is.
        ARMOR_MODE_OVERLAY_BACKEND = BUILDER.comment("Overlay render backend: AUTO, CUSTOM_SHADER, TEXTURE_FALLBACK, DYNAMIC_TEXTURE_COMPAT or DISABLED.")
            .defineEnum("armorModeOverlayBackend", DEFAULT_ARMOR_MODE_OVERLAY_BACKEND);
        // The allowed names follow the enum declared at the bottom of this class, so adding a
        // constant there widens what the file may hold.
        ARMOR_MODE_OVERLAY_PATTERN_MODE = BUILDER.comment("Pattern drawn by the custom overlay shader.")
            .defineEnum("armorModeOverlayPatternMode", DEFAULT_ARMOR_MODE_OVERLAY_PATTERN_MODE);
        // The string is parsed as a resource location by the overlay state. An unparseable value
        // falls back to the built-in texture there, so no validator is needed here.
        ARMOR_MODE_OVERLAY_TEXTURE = BUILDER.comment("Overlay texture resource location (namespace:path).")
            .define("armorModeOverlayTexture", DEFAULT_ARMOR_MODE_OVERLAY_TEXTURE);
        // The default of 255 sits exactly on the upper bound; both bounds of defineInRange are
        // inclusive.
        ARMOR_MODE_OVERLAY_ALPHA = BUILDER.comment("Overlay alpha (0-255).")
            .defineInRange("armorModeOverlayAlpha", DEFAULT_ARMOR_MODE_OVERLAY_ALPHA, 0, 255);
        // Both ends of 0..4 are valid values, so 0.0 and 4.0 pass as they are.
        ARMOR_MODE_OVERLAY_BRIGHTNESS = BUILDER.comment("Overlay brightness multiplier.")
            .defineInRange("armorModeOverlayBrightness", DEFAULT_ARMOR_MODE_OVERLAY_BRIGHTNESS, 0.0D, 4.0D);
        // The tint channels go up to 2, so a channel can be boosted as well as filtered out.
        ARMOR_MODE_OVERLAY_TINT_R = BUILDER.comment("Overlay red filter multiplier.")
            .defineInRange("armorModeOverlayTintR", DEFAULT_ARMOR_MODE_OVERLAY_TINT_R, 0.0D, 2.0D);
        ARMOR_MODE_OVERLAY_TINT_G = BUILDER.comment("Overlay green filter multiplier.")
            .defineInRange("armorModeOverlayTintG", DEFAULT_ARMOR_MODE_OVERLAY_TINT_G, 0.0D, 2.0D);
        ARMOR_MODE_OVERLAY_TINT_B = BUILDER.comment("Overlay blue filter multiplier.")
            .defineInRange("armorModeOverlayTintB", DEFAULT_ARMOR_MODE_OVERLAY_TINT_B, 0.0D, 2.0D);
        ARMOR_MODE_OVERLAY_FULLBRIGHT = BUILDER.comment("Render the overlay at full brightness instead of world light.")
            .define("armorModeOverlayFullbright", DEFAULT_ARMOR_MODE_OVERLAY_FULLBRIGHT);
        ARMOR_MODE_OVERLAY_RENDER_IN_FIRST_PERSON = BUILDER.comment("Render the overlay on first-person arms.")
            .define("armorModeOverlayRenderInFirstPerson", DEFAULT_ARMOR_MODE_OVERLAY_RENDER_IN_FIRST_PERSON);
        ARMOR_MODE_OVERLAY_RENDER_IN_THIRD_PERSON = BUILDER.comment("Render the overlay on the third-person player model.")
            .define("armorModeOverlayRenderInThirdPerson", DEFAULT_ARMOR_MODE_OVERLAY_RENDER_IN_THIRD_PERSON);
        // The 16..4096 bounds contain the 512 default, a power of two.
        ARMOR_MODE_HEX_TEXTURE_SIZE_PX = BUILDER.comment("Overlay texture size in pixels used by the shader when pulse centers record none.")
            .defineInRange("armorModeHexTextureSizePx", DEFAULT_ARMOR_MODE_HEX_TEXTURE_SIZE_PX, 16, 4096);
        // Each pop closes the section opened by the matching push; without it every later section
        // would nest under armor_mode_overlay and all their key paths would change.
        BUILDER.pop();

        // A fresh top-level section, since the previous pop returned the path to the root.
        BUILDER.push("armor_mode_transition");
        ARMOR_MODE_TRANSITION_ENABLED = BUILDER.comment("Animate the overlay in and out when Armor Mode toggles.")
            .define("armorModeTransitionEnabled", DEFAULT_ARMOR_MODE_TRANSITION_ENABLED);
        // The 0.1 floor matches the floor the transition state applies, so the rate stays finite.
        ARMOR_MODE_TRANSITION_DURATION_SECONDS = BUILDER.comment("Overlay transition duration in seconds.")
            .defineInRange("armorModeTransitionDurationSeconds", DEFAULT_ARMOR_MODE_TRANSITION_DURATION_SECONDS, 0.1D, 10.0D);
        // The block size is a double, so a fractional size such as 1.5 passes validation.
        ARMOR_MODE_TRANSITION_PIXEL_BLOCK_SIZE_PX = BUILDER.comment("Pixel block size of the transition dissolve (the compat path rounds and caps it at 2).")
            .defineInRange("armorModeTransitionPixelBlockSizePx", DEFAULT_ARMOR_MODE_TRANSITION_PIXEL_BLOCK_SIZE_PX, 1.0D, 16.0D);
        // Stagger 0..1 and fade window 0.01..1 are validated separately, so in the file their sum
        // can reach 2.0.
        ARMOR_MODE_TRANSITION_STAGGER_AMOUNT = BUILDER.comment("How far the per-block start delays are spread (0-1).")
            .defineInRange("armorModeTransitionStaggerAmount", DEFAULT_ARMOR_MODE_TRANSITION_STAGGER_AMOUNT, 0.0D, 1.0D);
        // The lower bound keeps the fade from becoming a zero-width step.
        ARMOR_MODE_TRANSITION_FADE_WINDOW = BUILDER.comment("Fraction of the transition over which each block fades (0.01-1).")
            .defineInRange("armorModeTransitionFadeWindow", DEFAULT_ARMOR_MODE_TRANSITION_FADE_WINDOW, 0.01D, 1.0D);
        // Stored as a double, so a fractional seed such as 2.5 is kept as written.
        ARMOR_MODE_TRANSITION_SEED = BUILDER.comment("Seed offset for the transition block pattern.")
            .defineInRange("armorModeTransitionSeed", DEFAULT_ARMOR_MODE_TRANSITION_SEED, 0.0D, 10000.0D);
        ARMOR_MODE_TRANSITION_AFFECTS_PULSES = BUILDER.comment("Apply the transition mask to the pulse layers too.")
            .define("armorModeTransitionAffectsPulses", DEFAULT_ARMOR_MODE_TRANSITION_AFFECTS_PULSES);
        // Closes armor_mode_transition; the plasma section that follows is again top-level.
        BUILDER.pop();

        // The plasma blob keys are only uploaded to the custom overlay shader. The compat backend
        // does not read them.
        BUILDER.push("armor_mode_plasma");
        // In this section the alpha keys use int 0..255, while the size, softness and speed keys
        // use doubles.
        ARMOR_MODE_PLASMA_BLOB_INNER_ALPHA = BUILDER.comment("Plasma blob inner alpha (0-255).")
            .defineInRange("armorModePlasmaBlobInnerAlpha", DEFAULT_ARMOR_MODE_PLASMA_BLOB_INNER_ALPHA, 0, 255);
        // The count is an IntValue capped at 64, so fractional counts cannot be stored.
        ARMOR_MODE_PLASMA_BLOB_COUNT = BUILDER.comment("Number of plasma blobs.")
            .defineInRange("armorModePlasmaBlobCount", DEFAULT_ARMOR_MODE_PLASMA_BLOB_COUNT, 0, 64);
        ARMOR_MODE_PLASMA_BLOB_MIN_SIZE_PX = BUILDER.comment("Minimum plasma blob size in texture pixels.")
            .defineInRange("armorModePlasmaBlobMinSizePx", DEFAULT_ARMOR_MODE_PLASMA_BLOB_MIN_SIZE_PX, 1.0D, 256.0D);
        ARMOR_MODE_PLASMA_BLOB_MAX_SIZE_PX = BUILDER.comment("Maximum plasma blob size in texture pixels.")
            .defineInRange("armorModePlasmaBlobMaxSizePx", DEFAULT_ARMOR_MODE_PLASMA_BLOB_MAX_SIZE_PX, 1.0D, 256.0D);
        ARMOR_MODE_PLASMA_BLOB_EDGE_SOFTNESS_PX = BUILDER.comment("Plasma blob edge softness in texture pixels.")
            .defineInRange("armorModePlasmaBlobEdgeSoftnessPx", DEFAULT_ARMOR_MODE_PLASMA_BLOB_EDGE_SOFTNESS_PX, 0.0D, 64.0D);
        ARMOR_MODE_PLASMA_BLOB_RIM_ALPHA = BUILDER.comment("Plasma blob rim alpha (0-255).")
            .defineInRange("armorModePlasmaBlobRimAlpha", DEFAULT_ARMOR_MODE_PLASMA_BLOB_RIM_ALPHA, 0, 255);
        ARMOR_MODE_PLASMA_BLOB_RIM_WIDTH_PX = BUILDER.comment("Plasma blob rim width in texture pixels.")
            .defineInRange("armorModePlasmaBlobRimWidthPx", DEFAULT_ARMOR_MODE_PLASMA_BLOB_RIM_WIDTH_PX, 0.0D, 32.0D);
        ARMOR_MODE_PLASMA_BLOB_RIM_BRIGHTNESS = BUILDER.comment("Plasma blob rim brightness multiplier.")
            .defineInRange("armorModePlasmaBlobRimBrightness", DEFAULT_ARMOR_MODE_PLASMA_BLOB_RIM_BRIGHTNESS, 0.0D, 4.0D);
        ARMOR_MODE_PLASMA_BLOB_DRIFT_SPEED_PX_PER_SECOND = BUILDER.comment("Plasma blob drift speed in texture pixels per second.")
            .defineInRange("armorModePlasmaBlobDriftSpeedPxPerSecond", DEFAULT_ARMOR_MODE_PLASMA_BLOB_DRIFT_SPEED_PX_PER_SECOND, 0.0D, 256.0D);
        ARMOR_MODE_PLASMA_BLOB_DRIFT_RANGE_SCALE = BUILDER.comment("Plasma blob drift range multiplier.")
            .defineInRange("armorModePlasmaBlobDriftRangeScale", DEFAULT_ARMOR_MODE_PLASMA_BLOB_DRIFT_RANGE_SCALE, 0.0D, 4.0D);
        ARMOR_MODE_PLASMA_BLOB_SHAPE_DISTORTION = BUILDER.comment("Plasma blob shape distortion (0-1).")
            .defineInRange("armorModePlasmaBlobShapeDistortion", DEFAULT_ARMOR_MODE_PLASMA_BLOB_SHAPE_DISTORTION, 0.0D, 1.0D);
        // Closes armor_mode_plasma before the patch section opens.
        BUILDER.pop();

        // The patch ranges below match the sliders of the config screen's Armor Mode category, so
        // any slider value can be stored without Forge correcting it.
        BUILDER.push("armor_mode_patch");
        // Both patch alphas are int 0..255.
        ARMOR_MODE_PATCH_TEXTURE_ALPHA = BUILDER.comment("Patch layer texture alpha (0-255).")
            .defineInRange("armorModePatchTextureAlpha", DEFAULT_ARMOR_MODE_PATCH_TEXTURE_ALPHA, 0, 255);
        ARMOR_MODE_PATCH_SPOT_ALPHA = BUILDER.comment("Patch spot alpha (0-255).")
            .defineInRange("armorModePatchSpotAlpha", DEFAULT_ARMOR_MODE_PATCH_SPOT_ALPHA, 0, 255);
        // Min and max size each accept 1..16 on their own, so a file holding min 16 and max 1
        // validates.
        ARMOR_MODE_PATCH_MIN_SIZE_PX = BUILDER.comment("Minimum patch size in texture pixels.")
            .defineInRange("armorModePatchMinSizePx", DEFAULT_ARMOR_MODE_PATCH_MIN_SIZE_PX, 1.0D, 16.0D);
        ARMOR_MODE_PATCH_MAX_SIZE_PX = BUILDER.comment("Maximum patch size in texture pixels.")
            .defineInRange("armorModePatchMaxSizePx", DEFAULT_ARMOR_MODE_PATCH_MAX_SIZE_PX, 1.0D, 16.0D);
        // The frequency bottoms out at 0.1, never 0.
        ARMOR_MODE_PATCH_FREQUENCY = BUILDER.comment("Patch flow frequency (cycles per loop unit).")
            .defineInRange("armorModePatchFrequency", DEFAULT_ARMOR_MODE_PATCH_FREQUENCY, 0.1D, 6.0D);
        ARMOR_MODE_PATCH_CLOUD_EDGE_SOFTNESS = BUILDER.comment("Edge softness of soft cloud patches.")
            .defineInRange("armorModePatchCloudEdgeSoftness", DEFAULT_ARMOR_MODE_PATCH_CLOUD_EDGE_SOFTNESS, 0.25D, 3.0D);
        // Density 0..1 is inclusive at both ends.
        ARMOR_MODE_PATCH_DENSITY = BUILDER.comment("Fraction of patch cells that are active (0-1).")
            .defineInRange("armorModePatchDensity", DEFAULT_ARMOR_MODE_PATCH_DENSITY, 0.0D, 1.0D);
        ARMOR_MODE_PATCH_FLOW_VARIANT = BUILDER.comment("Patch flow animation variant.")
            .defineEnum("armorModePatchFlowVariant", DEFAULT_ARMOR_MODE_PATCH_FLOW_VARIANT);
        // Closes armor_mode_patch.
        BUILDER.pop();

        BUILDER.push("armor_mode_pulse");
        ARMOR_MODE_PULSE_ENABLED = BUILDER.comment("Enable the expanding energy pulses of the Armor Mode overlay.")
            .define("armorModePulseEnabled", DEFAULT_ARMOR_MODE_PULSE_ENABLED);
        // With one constant in the enum, FROZEN_JSON is the only value this key accepts.
        ARMOR_MODE_PULSE_CENTER_SOURCE = BUILDER.comment("Where pulse centers come from.")
            .defineEnum("armorModePulseCenterSource", DEFAULT_ARMOR_MODE_PULSE_CENTER_SOURCE);
        ARMOR_MODE_PULSE_VISUAL_MODE = BUILDER.comment("Pulse ring look.")
            .defineEnum("armorModePulseVisualMode", DEFAULT_ARMOR_MODE_PULSE_VISUAL_MODE);
        // The 0..64 range admits zero centers.
        ARMOR_MODE_PULSE_MAX_CENTERS = BUILDER.comment("Maximum number of pulse centers used (0-64).")
            .defineInRange("armorModePulseMaxCenters", DEFAULT_ARMOR_MODE_PULSE_MAX_CENTERS, 0, 64);
        // The default of 0 sits on the lower bound of 0..255.
        ARMOR_MODE_PULSE_CENTER_MARKER_ALPHA = BUILDER.comment("Alpha of the red pulse center marker pixels in the overlay texture (0-255).")
            .defineInRange("armorModePulseCenterMarkerAlpha", DEFAULT_ARMOR_MODE_PULSE_CENTER_MARKER_ALPHA, 0, 255);
        // The 0.25 floor allows at most 1 / 0.25 = 4 pulses per second from one center.
        ARMOR_MODE_PULSE_INTERVAL_SECONDS = BUILDER.comment("Seconds between pulses from one center.")
            .defineInRange("armorModePulseIntervalSeconds", DEFAULT_ARMOR_MODE_PULSE_INTERVAL_SECONDS, 0.25D, 10.0D);
        ARMOR_MODE_PULSE_DURATION_SECONDS = BUILDER.comment("Lifetime of one pulse in seconds.")
            .defineInRange("armorModePulseDurationSeconds", DEFAULT_ARMOR_MODE_PULSE_DURATION_SECONDS, 0.25D, 5.0D);
        // Start and end radius have separate ranges. A start at or above the end only produces a
        // debug warning, not a correction.
        ARMOR_MODE_PULSE_START_RADIUS_PX = BUILDER.comment("Pulse ring start radius in texture pixels.")
            .defineInRange("armorModePulseStartRadiusPx", DEFAULT_ARMOR_MODE_PULSE_START_RADIUS_PX, 0.0D, 128.0D);
        // The end radius has a floor of 4 while the start radius may be 0; start 128 with end 4
        // also passes, since each range is checked alone.
        ARMOR_MODE_PULSE_END_RADIUS_PX = BUILDER.comment("Pulse ring end radius in texture pixels.")
            .defineInRange("armorModePulseEndRadiusPx", DEFAULT_ARMOR_MODE_PULSE_END_RADIUS_PX, 4.0D, 512.0D);
        // Core width 0.25..4 excludes 0, unlike the glow and softness keys below.
        ARMOR_MODE_PULSE_CORE_WIDTH_PX = BUILDER.comment("Pulse ring core width in texture pixels.")
            .defineInRange("armorModePulseCoreWidthPx", DEFAULT_ARMOR_MODE_PULSE_CORE_WIDTH_PX, 0.25D, 4.0D);
        ARMOR_MODE_PULSE_GLOW_RADIUS_PX = BUILDER.comment("Pulse ring glow radius in texture pixels.")
            .defineInRange("armorModePulseGlowRadiusPx", DEFAULT_ARMOR_MODE_PULSE_GLOW_RADIUS_PX, 0.0D, 8.0D);
        ARMOR_MODE_PULSE_CORE_SOFTNESS_PX = BUILDER.comment("Pulse ring core edge softness in texture pixels.")
            .defineInRange("armorModePulseCoreSoftnessPx", DEFAULT_ARMOR_MODE_PULSE_CORE_SOFTNESS_PX, 0.0D, 4.0D);
        ARMOR_MODE_PULSE_GLOW_SOFTNESS_PX = BUILDER.comment("Pulse ring glow edge softness in texture pixels.")
            .defineInRange("armorModePulseGlowSoftnessPx", DEFAULT_ARMOR_MODE_PULSE_GLOW_SOFTNESS_PX, 0.0D, 8.0D);
        // Core and glow alpha share the 0..255 int scale of the other alpha keys.
        ARMOR_MODE_PULSE_CORE_ALPHA = BUILDER.comment("Pulse core alpha (0-255).")
            .defineInRange("armorModePulseCoreAlpha", DEFAULT_ARMOR_MODE_PULSE_CORE_ALPHA, 0, 255);
        ARMOR_MODE_PULSE_GLOW_ALPHA = BUILDER.comment("Pulse glow alpha (0-255).")
            .defineInRange("armorModePulseGlowAlpha", DEFAULT_ARMOR_MODE_PULSE_GLOW_ALPHA, 0, 255);
        // Colors are free text. A value that is not six (or eight) hex digits falls back to the
        // default color when read through the Rgb getters.
        ARMOR_MODE_PULSE_CORE_COLOR = BUILDER.comment("Pulse core color as #RRGGBB.")
            .define("armorModePulseCoreColor", DEFAULT_ARMOR_MODE_PULSE_CORE_COLOR);
        // Stored as free text like the core color; a malformed glow color is kept in the file and
        // only replaced when read through armorModePulseGlowColorRgb.
        ARMOR_MODE_PULSE_GLOW_COLOR = BUILDER.comment("Pulse glow color as #RRGGBB.")
            .define("armorModePulseGlowColor", DEFAULT_ARMOR_MODE_PULSE_GLOW_COLOR);
        ARMOR_MODE_PULSE_BRIGHTNESS = BUILDER.comment("Pulse brightness multiplier.")
            .defineInRange("armorModePulseBrightness", DEFAULT_ARMOR_MODE_PULSE_BRIGHTNESS, 0.0D, 4.0D);
        // The 0.25 floor keeps the exponent away from 0.
        ARMOR_MODE_PULSE_FADE_POWER = BUILDER.comment("Exponent of the pulse fade-out curve.")
            .defineInRange("armorModePulseFadePower", DEFAULT_ARMOR_MODE_PULSE_FADE_POWER, 0.25D, 6.0D);
        ARMOR_MODE_PULSE_RING_DISTORTION_PX = BUILDER.comment("Electric ring radial distortion in texture pixels.")
            .defineInRange("armorModePulseRingDistortionPx", DEFAULT_ARMOR_MODE_PULSE_RING_DISTORTION_PX, 0.0D, 16.0D);
        // Controls of 32 and above all give the top noise frequency, so 32 is the useful maximum.
        ARMOR_MODE_PULSE_RING_DISTORTION_FREQUENCY = BUILDER.comment("Electric ring distortion frequency control (0-32).")
            .defineInRange("armorModePulseRingDistortionFrequency", DEFAULT_ARMOR_MODE_PULSE_RING_DISTORTION_FREQUENCY, 0.0D, 32.0D);
        ARMOR_MODE_PULSE_RING_ENERGY_VARIATION = BUILDER.comment("Electric ring energy variation along the ring (0-1).")
            .defineInRange("armorModePulseRingEnergyVariation", DEFAULT_ARMOR_MODE_PULSE_RING_ENERGY_VARIATION, 0.0D, 1.0D);
        ARMOR_MODE_PULSE_WIDTH_VARIATION = BUILDER.comment("Electric ring width variation (0-1).")
            .defineInRange("armorModePulseWidthVariation", DEFAULT_ARMOR_MODE_PULSE_WIDTH_VARIATION, 0.0D, 1.0D);
        ARMOR_MODE_PULSE_BRIGHTNESS_VARIATION = BUILDER.comment("Per-pulse brightness variation (0-1).")
            .defineInRange("armorModePulseBrightnessVariation", DEFAULT_ARMOR_MODE_PULSE_BRIGHTNESS_VARIATION, 0.0D, 1.0D);
        ARMOR_MODE_PULSE_EDGE_ROUGHNESS = BUILDER.comment("Electric ring edge roughness (0-1).")
            .defineInRange("armorModePulseEdgeRoughness", DEFAULT_ARMOR_MODE_PULSE_EDGE_ROUGHNESS, 0.0D, 1.0D);
        ARMOR_MODE_PULSE_PATTERN_ROTATION_RANDOMNESS = BUILDER.comment("Random rotation of the ring pattern per pulse (0-1).")
            .defineInRange("armorModePulsePatternRotationRandomness", DEFAULT_ARMOR_MODE_PULSE_PATTERN_ROTATION_RANDOMNESS, 0.0D, 1.0D);
        ARMOR_MODE_PULSE_MERGING_ENABLED = BUILDER.comment("Merge overlapping pulse rings into one field.")
            .define("armorModePulseMergingEnabled", DEFAULT_ARMOR_MODE_PULSE_MERGING_ENABLED);
        // Strength 0..1, softness 0..32 and boost 0..4 are independent ranges.
        ARMOR_MODE_PULSE_MERGE_STRENGTH = BUILDER.comment("Strength of the ring merge (0-1).")
            .defineInRange("armorModePulseMergeStrength", DEFAULT_ARMOR_MODE_PULSE_MERGE_STRENGTH, 0.0D, 1.0D);
        ARMOR_MODE_PULSE_MERGE_SOFTNESS_PX = BUILDER.comment("Softness of merged ring joins in texture pixels.")
            .defineInRange("armorModePulseMergeSoftnessPx", DEFAULT_ARMOR_MODE_PULSE_MERGE_SOFTNESS_PX, 0.0D, 32.0D);
        ARMOR_MODE_PULSE_MERGE_BRIGHTNESS_BOOST = BUILDER.comment("Extra brightness where rings merge.")
            .defineInRange("armorModePulseMergeBrightnessBoost", DEFAULT_ARMOR_MODE_PULSE_MERGE_BRIGHTNESS_BOOST, 0.0D, 4.0D);
        // Force-visible replaces most pulse settings with fixed debug values, so it should stay
        // off outside of debugging.
        ARMOR_MODE_PULSE_DEBUG_FORCE_VISIBLE = BUILDER.comment("Debug: force pulses visible with fixed debug parameters.")
            .define("armorModePulseDebugForceVisible", DEFAULT_ARMOR_MODE_PULSE_DEBUG_FORCE_VISIBLE);
        ARMOR_MODE_PULSE_DEBUG_OUTPUT_ONLY_PULSE = BUILDER.comment("Debug: output only the pulse layer.")
            .define("armorModePulseDebugOutputOnlyPulse", DEFAULT_ARMOR_MODE_PULSE_DEBUG_OUTPUT_ONLY_PULSE);
        // Closes armor_mode_pulse, the longest section.
        BUILDER.pop();

        BUILDER.push("armor_mode_compat");
        // Performance and pulse presets are both enum keys with no setter in this class.
        ARMOR_MODE_COMPAT_PERFORMANCE_PRESET = BUILDER.comment("Performance preset of the dynamic texture compatibility backend.")
            .defineEnum("armorModeCompatPerformancePreset", DEFAULT_ARMOR_MODE_COMPAT_PERFORMANCE_PRESET);
        ARMOR_MODE_COMPAT_PULSE_PRESET = BUILDER.comment("Pulse texture filtering of the compatibility backend.")
            .defineEnum("armorModeCompatPulsePreset", DEFAULT_ARMOR_MODE_COMPAT_PULSE_PRESET);
        // 64..4096 as an int; the 256 default is four times the floor.
        ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_MAX_RESOLUTION = BUILDER.comment("Maximum side of the compatibility base flow texture in pixels.")
            .defineInRange("armorModeDynamicTextureCompatMaxResolution", DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_MAX_RESOLUTION, 64, 4096);
        // 16..1000 milliseconds, so the shortest interval allows 1000 / 16 = 62.5 updates per
        // second and the longest one per second.
        ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_UPDATE_INTERVAL_MILLIS = BUILDER.comment("Milliseconds between compatibility texture updates.")
            .defineInRange("armorModeDynamicTextureCompatUpdateIntervalMillis", DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_UPDATE_INTERVAL_MILLIS, 16, 1000);
        ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_GLOW_STRENGTH = BUILDER.comment("Glow strength of the compatibility patch layer.")
            .defineInRange("armorModeDynamicTextureCompatGlowStrength", DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_GLOW_STRENGTH, 0.0D, 1.5D);
        ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_UV_COVERAGE_MASK_ENABLED = BUILDER.comment("Limit compatibility textures to the UV area the armor model covers.")
            .define("armorModeDynamicTextureCompatUvCoverageMaskEnabled", DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_UV_COVERAGE_MASK_ENABLED);
        ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_SHELL_ENABLED = BUILDER.comment("Draw compatibility pulses on a slightly enlarged shell.")
            .define("armorModeDynamicTextureCompatShellEnabled", DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_SHELL_ENABLED);
        // At the 0.25 upper bound the shell would be 1.25 times the model, going by the 0.02 = 2%
        // reading in its comment.
        ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_SHELL_SCALE = BUILDER.comment("Extra scale of the pulse shell (0.02 = 2% larger).")
            .defineInRange("armorModeDynamicTextureCompatShellScale", DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_SHELL_SCALE, 0.0D, 0.25D);
        // Closes armor_mode_compat.
        BUILDER.pop();

        // A two-key section; only debugArmorModeOverlay in it has a setter.
        BUILDER.push("armor_mode_debug");
        DEBUG_ARMOR_MODE_OVERLAY = BUILDER.comment("Debug: log Armor Mode overlay state, backend and compatibility timings.")
            .define("debugArmorModeOverlay", DEFAULT_DEBUG_ARMOR_MODE_OVERLAY);
        DEBUG_ARMOR_MODE_PLASMA_FIELD = BUILDER.comment("Debug: log the overlay shader and pulse center setup.")
            .define("debugArmorModePlasmaField", DEFAULT_DEBUG_ARMOR_MODE_PLASMA_FIELD);
        BUILDER.pop();

        // The nanogeo section holds the general model and first-person arm switches.
        BUILDER.push("nanogeo");
        NANO_GEO_DEBUG_RENDER_ENABLED = BUILDER.comment("Render the static NanoGeo debug model next to the local player.")
            .define("nanoGeoDebugRenderEnabled", DEFAULT_NANO_GEO_DEBUG_RENDER_ENABLED);
        NANO_GEO_LOG_MODEL_LOAD = BUILDER.comment("Log NanoGeo model loading and render path selection.")
            .define("nanoGeoLogModelLoad", DEFAULT_NANO_GEO_LOG_MODEL_LOAD);
        NANO_GEO_EXPERIMENTAL_ARMOR_ITEMS_ENABLED = BUILDER.comment("Enable the experimental NanoGeo armor items.")
            .define("nanoGeoExperimentalArmorItemsEnabled", DEFAULT_NANO_GEO_EXPERIMENTAL_ARMOR_ITEMS_ENABLED);
        NANO_GEO_FPV_ARMS_ENABLED = BUILDER.comment("Render NanoGeo first-person arms.")
            .define("nanoGeoFpvArmsEnabled", DEFAULT_NANO_GEO_FPV_ARMS_ENABLED);
        NANO_GEO_FPV_ARMS_RENDER_BOTH_HANDS = BUILDER.comment("Render NanoGeo first-person arms for the off hand as well.")
            .define("nanoGeoFpvArmsRenderBothHands", DEFAULT_NANO_GEO_FPV_ARMS_RENDER_BOTH_HANDS);
        NANO_GEO_FPV_ARMS_DEBUG = BUILDER.comment("Debug: log NanoGeo first-person arm rendering.")
            .define("nanoGeoFpvArmsDebug", DEFAULT_NANO_GEO_FPV_ARMS_DEBUG);
        // Closes nanogeo before the debug keys open their own section.
        BUILDER.pop();

        // nanogeo_debug collects the render, UV and bone debugging keys.
        BUILDER.push("nanogeo_debug");
        NANO_GEO_DEBUG_FPV_VISIBLE_BONES = BUILDER.comment("Debug: log the bones visible in first-person arm mode.")
            .define("nanoGeoDebugFpvVisibleBones", DEFAULT_NANO_GEO_DEBUG_FPV_VISIBLE_BONES);
        NANO_GEO_DEBUG_UV = BUILDER.comment("Debug: enable UV debugging.")
            .define("nanoGeoDebugUv", DEFAULT_NANO_GEO_DEBUG_UV);
        NANO_GEO_DEBUG_UV_FACE_COLORS = BUILDER.comment("Debug: tint each cube face with its own color (needs UV debugging).")
            .define("nanoGeoDebugUvFaceColors", DEFAULT_NANO_GEO_DEBUG_UV_FACE_COLORS);
        NANO_GEO_DEBUG_VERTEX_COLORS = BUILDER.comment("Debug: tint vertices by corner (needs UV debugging).")
            .define("nanoGeoDebugVertexColors", DEFAULT_NANO_GEO_DEBUG_VERTEX_COLORS);
        NANO_GEO_DEBUG_TINT_LEFT_RIGHT = BUILDER.comment("Debug: tint left and right side bones differently.")
            .define("nanoGeoDebugTintLeftRight", DEFAULT_NANO_GEO_DEBUG_TINT_LEFT_RIGHT);
        NANO_GEO_DEBUG_RENDER_TYPE = BUILDER.comment("Debug: render type of the static debug model.")
            .defineEnum("nanoGeoDebugRenderType", DEFAULT_NANO_GEO_DEBUG_RENDER_TYPE);
        NANO_GEO_DEBUG_ARMOR_CHEST_ONLY_FULL_MODEL = BUILDER.comment("Debug: render the full armor model from the chest slot only.")
            .define("nanoGeoDebugArmorChestOnlyFullModel", DEFAULT_NANO_GEO_DEBUG_ARMOR_CHEST_ONLY_FULL_MODEL);
        NANO_GEO_DEBUG_USE_GRADIENT_ARMOR_TEXTURE = BUILDER.comment("Debug: use the UV gradient texture on NanoGeo armor.")
            .define("nanoGeoDebugUseGradientArmorTexture", DEFAULT_NANO_GEO_DEBUG_USE_GRADIENT_ARMOR_TEXTURE);
        // The settings screen builds the advanced entries only when this was already on as the
        // screen opened.
        NANO_GEO_SHOW_ADVANCED_DEBUG_OPTIONS = BUILDER.comment("Show the advanced NanoGeo debug options in the settings screen.")
            .define("nanoGeoShowAdvancedDebugOptions", DEFAULT_NANO_GEO_SHOW_ADVANCED_DEBUG_OPTIONS);
        NANO_GEO_DEBUG_UV_LOG_CUBES = BUILDER.comment("Debug: log cube UVs when a model loads (needs UV debugging).")
            .define("nanoGeoDebugUvLogCubes", DEFAULT_NANO_GEO_DEBUG_UV_LOG_CUBES);
        NANO_GEO_DEBUG_UV_RENDER_CHECKER = BUILDER.comment("Debug: draw the debug model with the checker texture (needs UV debugging).")
            .define("nanoGeoDebugUvRenderChecker", DEFAULT_NANO_GEO_DEBUG_UV_RENDER_CHECKER);
        NANO_GEO_DEBUG_LOG_RESOURCES = BUILDER.comment("Debug: log resolved NanoGeo resources and render types.")
            .define("nanoGeoDebugLogResources", DEFAULT_NANO_GEO_DEBUG_LOG_RESOURCES);
        NANO_GEO_DEBUG_LOG_VISIBLE_BONES = BUILDER.comment("Debug: log visible armor bones.")
            .define("nanoGeoDebugLogVisibleBones", DEFAULT_NANO_GEO_DEBUG_LOG_VISIBLE_BONES);
        NANO_GEO_DEBUG_LOG_BONE_TRANSFORMS = BUILDER.comment("Debug: log bone transforms once per bone.")
            .define("nanoGeoDebugLogBoneTransforms", DEFAULT_NANO_GEO_DEBUG_LOG_BONE_TRANSFORMS);
        NANO_GEO_DEBUG_RENDER_AXES = BUILDER.comment("Debug: render model axes.")
            .define("nanoGeoDebugRenderAxes", DEFAULT_NANO_GEO_DEBUG_RENDER_AXES);
        NANO_GEO_DEBUG_SHOW_BONE_PIVOTS = BUILDER.comment("Debug: draw bone pivot markers.")
            .define("nanoGeoDebugShowBonePivots", DEFAULT_NANO_GEO_DEBUG_SHOW_BONE_PIVOTS);
        NANO_GEO_DEBUG_SHOW_BONE_AXES = BUILDER.comment("Debug: draw bone axis markers.")
            .define("nanoGeoDebugShowBoneAxes", DEFAULT_NANO_GEO_DEBUG_SHOW_BONE_AXES);
        // Free text, stored as typed; blank selects all bones.
        NANO_GEO_DEBUG_BONE_NAME = BUILDER.comment("Debug: focus bone for markers, transform logging and forced rotation (blank = all).")
            .define("nanoGeoDebugBoneName", DEFAULT_NANO_GEO_DEBUG_BONE_NAME);
        NANO_GEO_DEBUG_RENDER_ONLY_BONE = BUILDER.comment("Debug: render only this bone (blank = all).")
            .define("nanoGeoDebugRenderOnlyBone", DEFAULT_NANO_GEO_DEBUG_RENDER_ONLY_BONE);
        NANO_GEO_DEBUG_HIDE_CHILDREN = BUILDER.comment("Debug: hide the children of the render-only bone.")
            .define("nanoGeoDebugHideChildren", DEFAULT_NANO_GEO_DEBUG_HIDE_CHILDREN);
        NANO_GEO_DEBUG_FREEZE_PLAYER_POSE = BUILDER.comment("Debug: freeze the player pose used for NanoGeo armor.")
            .define("nanoGeoDebugFreezePlayerPose", DEFAULT_NANO_GEO_DEBUG_FREEZE_PLAYER_POSE);
        // Rotations are in degrees and are converted to radians by the armor renderer.
        NANO_GEO_DEBUG_FORCE_BONE_ROTATION_X = BUILDER.comment("Debug: extra X rotation in degrees for the focus bone.")
            .defineInRange("nanoGeoDebugForceBoneRotationX", DEFAULT_NANO_GEO_DEBUG_FORCE_BONE_ROTATION_X, -360.0D, 360.0D);
        // Each axis accepts -360..360 degrees, one full turn either way.
        NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Y = BUILDER.comment("Debug: extra Y rotation in degrees for the focus bone.")
            .defineInRange("nanoGeoDebugForceBoneRotationY", DEFAULT_NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Y, -360.0D, 360.0D);
        NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Z = BUILDER.comment("Debug: extra Z rotation in degrees for the focus bone.")
            .defineInRange("nanoGeoDebugForceBoneRotationZ", DEFAULT_NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Z, -360.0D, 360.0D);
        // The lower bound -1 is the default and the only negative value accepted.
        NANO_GEO_DEBUG_RENDER_ONLY_CUBE_INDEX = BUILDER.comment("Debug: render only this cube index of each bone (-1 = all).")
            .defineInRange("nanoGeoDebugRenderOnlyCubeIndex", DEFAULT_NANO_GEO_DEBUG_RENDER_ONLY_CUBE_INDEX, -1, 4096);
        NANO_GEO_DEBUG_RENDER_ONLY_FACE = BUILDER.comment("Debug: render only this face: north, south, east, west, up or down (blank = all).")
            .define("nanoGeoDebugRenderOnlyFace", DEFAULT_NANO_GEO_DEBUG_RENDER_ONLY_FACE);
        NANO_GEO_DEBUG_LOG_UV_FOR_BONE = BUILDER.comment("Debug: restrict cube UV logging to this bone (blank = all).")
            .define("nanoGeoDebugLogUvForBone", DEFAULT_NANO_GEO_DEBUG_LOG_UV_FOR_BONE);
        // Closes nanogeo_debug.
        BUILDER.pop();

        // The nanoGeoDebugPerf keys are defined in this section, not in nanogeo_debug, so their
        // full paths begin with nanogeo_perf.
        BUILDER.push("nanogeo_perf");
        NANO_GEO_PERF_PROFILING_ENABLED = BUILDER.comment("Enable the NanoGeo section profiler.")
            .define("nanoGeoPerfProfilingEnabled", DEFAULT_NANO_GEO_PERF_PROFILING_ENABLED);
        // Whole seconds from 1 to 3600.
        NANO_GEO_PERF_LOG_EVERY_SECONDS = BUILDER.comment("Seconds between NanoGeo profiler log snapshots.")
            .defineInRange("nanoGeoPerfLogEverySeconds", DEFAULT_NANO_GEO_PERF_LOG_EVERY_SECONDS, 1, 3600);
        NANO_GEO_PERF_COMPARE_MODE = BUILDER.comment("Mark profiler log lines as [COMPARE] for A/B runs.")
            .define("nanoGeoPerfCompareMode", DEFAULT_NANO_GEO_PERF_COMPARE_MODE);
        NANO_GEO_PERF_TRACK_ALLOCATIONS = BUILDER.comment("Track NanoGeo renderer allocations while profiling.")
            .define("nanoGeoPerfTrackAllocations", DEFAULT_NANO_GEO_PERF_TRACK_ALLOCATIONS);
        NANO_GEO_PERF_SHOW_OVERLAY = BUILDER.comment("Show the NanoGeo profiler overlay.")
            .define("nanoGeoPerfShowOverlay", DEFAULT_NANO_GEO_PERF_SHOW_OVERLAY);
        NANO_GEO_DEBUG_PERF_ENABLED = BUILDER.comment("Debug: collect per-pass NanoGeo render metrics.")
            .define("nanoGeoDebugPerfEnabled", DEFAULT_NANO_GEO_DEBUG_PERF_ENABLED);
        // 1..100000 render passes between log lines.
        NANO_GEO_DEBUG_PERF_LOG_INTERVAL = BUILDER.comment("Debug: render passes between render metric log lines.")
            .defineInRange("nanoGeoDebugPerfLogInterval", DEFAULT_NANO_GEO_DEBUG_PERF_LOG_INTERVAL, 1, 100000);
        NANO_GEO_DEBUG_PERF_LOG_STATIC = BUILDER.comment("Debug: also log metrics of static (non-armor) render passes.")
            .define("nanoGeoDebugPerfLogStatic", DEFAULT_NANO_GEO_DEBUG_PERF_LOG_STATIC);
        // The pop must come before build, so the spec closes the last section it opened.
        BUILDER.pop();

        // build runs once, after the last pop; a key defined after this line would not belong to
        // SPEC.
        SPEC = BUILDER.build();
    }

    /**
     * Private, so the class serves only through its static members.
     */
    private NanoGeoClientConfig() {
    }

    /**
     * The getters read the live config value. If the spec is not loaded yet, or the read fails,
     * they return the matching DEFAULT_ constant instead of throwing. Values stored as double but
     * used by render code as float are narrowed here.
     */
    public static boolean armorModeOverlayEnabled() { return safeGetBoolean(ARMOR_MODE_OVERLAY_ENABLED, DEFAULT_ARMOR_MODE_OVERLAY_ENABLED); }
    /**
     * Returns the stored constant as is; resolving AUTO to a concrete backend is up to the caller.
     */
    public static ArmorModeOverlayBackend armorModeOverlayBackend() { return safeGetEnum(ARMOR_MODE_OVERLAY_BACKEND, DEFAULT_ARMOR_MODE_OVERLAY_BACKEND); }
    public static ArmorModeOverlayPatternMode armorModeOverlayPatternMode() { return safeGetEnum(ARMOR_MODE_OVERLAY_PATTERN_MODE, DEFAULT_ARMOR_MODE_OVERLAY_PATTERN_MODE); }
    /**
     * Returns the raw string; nothing here checks that it parses as a resource location.
     */
    public static String armorModeOverlayTexture() { return safeGetString(ARMOR_MODE_OVERLAY_TEXTURE, DEFAULT_ARMOR_MODE_OVERLAY_TEXTURE); }
    /**
     * Returned unchanged on the 0..255 scale; the overlay settings screen reads it as a double for
     * its Alpha slider.
     */
    public static int armorModeOverlayAlpha() { return safeGetInt(ARMOR_MODE_OVERLAY_ALPHA, DEFAULT_ARMOR_MODE_OVERLAY_ALPHA); }
    /**
     * A stored 1.23 comes back as 1.23f, which widens to 1.2300000190734863; the range top 4.0
     * fits a float exactly.
     */
    public static float armorModeOverlayBrightness() { return safeGetFloat(ARMOR_MODE_OVERLAY_BRIGHTNESS, DEFAULT_ARMOR_MODE_OVERLAY_BRIGHTNESS); }
    public static float armorModeOverlayTintR() { return safeGetFloat(ARMOR_MODE_OVERLAY_TINT_R, DEFAULT_ARMOR_MODE_OVERLAY_TINT_R); }
    public static float armorModeOverlayTintG() { return safeGetFloat(ARMOR_MODE_OVERLAY_TINT_G, DEFAULT_ARMOR_MODE_OVERLAY_TINT_G); }
    public static float armorModeOverlayTintB() { return safeGetFloat(ARMOR_MODE_OVERLAY_TINT_B, DEFAULT_ARMOR_MODE_OVERLAY_TINT_B); }
    public static boolean armorModeOverlayFullbright() { return safeGetBoolean(ARMOR_MODE_OVERLAY_FULLBRIGHT, DEFAULT_ARMOR_MODE_OVERLAY_FULLBRIGHT); }
    public static boolean armorModeOverlayRenderInFirstPerson() { return safeGetBoolean(ARMOR_MODE_OVERLAY_RENDER_IN_FIRST_PERSON, DEFAULT_ARMOR_MODE_OVERLAY_RENDER_IN_FIRST_PERSON); }
    public static boolean armorModeOverlayRenderInThirdPerson() { return safeGetBoolean(ARMOR_MODE_OVERLAY_RENDER_IN_THIRD_PERSON, DEFAULT_ARMOR_MODE_OVERLAY_RENDER_IN_THIRD_PERSON); }
    /**
     * Returns the int size as stored, 512 unless the file says otherwise.
     */
    public static int armorModeHexTextureSizePx() { return safeGetInt(ARMOR_MODE_HEX_TEXTURE_SIZE_PX, DEFAULT_ARMOR_MODE_HEX_TEXTURE_SIZE_PX); }
    public static boolean armorModeTransitionEnabled() { return safeGetBoolean(ARMOR_MODE_TRANSITION_ENABLED, DEFAULT_ARMOR_MODE_TRANSITION_ENABLED); }
    /**
     * The 0.1 floor of the range also bounds what this float can return.
     */
    public static float armorModeTransitionDurationSeconds() { return safeGetFloat(ARMOR_MODE_TRANSITION_DURATION_SECONDS, DEFAULT_ARMOR_MODE_TRANSITION_DURATION_SECONDS); }
    public static float armorModeTransitionPixelBlockSizePx() { return safeGetFloat(ARMOR_MODE_TRANSITION_PIXEL_BLOCK_SIZE_PX, DEFAULT_ARMOR_MODE_TRANSITION_PIXEL_BLOCK_SIZE_PX); }
    public static float armorModeTransitionStaggerAmount() { return safeGetFloat(ARMOR_MODE_TRANSITION_STAGGER_AMOUNT, DEFAULT_ARMOR_MODE_TRANSITION_STAGGER_AMOUNT); }
    public static float armorModeTransitionFadeWindow() { return safeGetFloat(ARMOR_MODE_TRANSITION_FADE_WINDOW, DEFAULT_ARMOR_MODE_TRANSITION_FADE_WINDOW); }
    /**
     * Whole seeds up to the 10000 maximum come back exactly; fractional ones are rounded to the
     * nearest float.
     */
    public static float armorModeTransitionSeed() { return safeGetFloat(ARMOR_MODE_TRANSITION_SEED, DEFAULT_ARMOR_MODE_TRANSITION_SEED); }
    public static boolean armorModeTransitionAffectsPulses() { return safeGetBoolean(ARMOR_MODE_TRANSITION_AFFECTS_PULSES, DEFAULT_ARMOR_MODE_TRANSITION_AFFECTS_PULSES); }
    public static int armorModePlasmaBlobInnerAlpha() { return safeGetInt(ARMOR_MODE_PLASMA_BLOB_INNER_ALPHA, DEFAULT_ARMOR_MODE_PLASMA_BLOB_INNER_ALPHA); }
    /**
     * An int straight from the IntValue, from 0 to 64.
     */
    public static int armorModePlasmaBlobCount() { return safeGetInt(ARMOR_MODE_PLASMA_BLOB_COUNT, DEFAULT_ARMOR_MODE_PLASMA_BLOB_COUNT); }
    public static float armorModePlasmaBlobMinSizePx() { return safeGetFloat(ARMOR_MODE_PLASMA_BLOB_MIN_SIZE_PX, DEFAULT_ARMOR_MODE_PLASMA_BLOB_MIN_SIZE_PX); }
    public static float armorModePlasmaBlobMaxSizePx() { return safeGetFloat(ARMOR_MODE_PLASMA_BLOB_MAX_SIZE_PX, DEFAULT_ARMOR_MODE_PLASMA_BLOB_MAX_SIZE_PX); }
    public static float armorModePlasmaBlobEdgeSoftnessPx() { return safeGetFloat(ARMOR_MODE_PLASMA_BLOB_EDGE_SOFTNESS_PX, DEFAULT_ARMOR_MODE_PLASMA_BLOB_EDGE_SOFTNESS_PX); }
    public static int armorModePlasmaBlobRimAlpha() { return safeGetInt(ARMOR_MODE_PLASMA_BLOB_RIM_ALPHA, DEFAULT_ARMOR_MODE_PLASMA_BLOB_RIM_ALPHA); }
    public static float armorModePlasmaBlobRimWidthPx() { return safeGetFloat(ARMOR_MODE_PLASMA_BLOB_RIM_WIDTH_PX, DEFAULT_ARMOR_MODE_PLASMA_BLOB_RIM_WIDTH_PX); }
    public static float armorModePlasmaBlobRimBrightness() { return safeGetFloat(ARMOR_MODE_PLASMA_BLOB_RIM_BRIGHTNESS, DEFAULT_ARMOR_MODE_PLASMA_BLOB_RIM_BRIGHTNESS); }
    public static float armorModePlasmaBlobDriftSpeedPxPerSecond() { return safeGetFloat(ARMOR_MODE_PLASMA_BLOB_DRIFT_SPEED_PX_PER_SECOND, DEFAULT_ARMOR_MODE_PLASMA_BLOB_DRIFT_SPEED_PX_PER_SECOND); }
    public static float armorModePlasmaBlobDriftRangeScale() { return safeGetFloat(ARMOR_MODE_PLASMA_BLOB_DRIFT_RANGE_SCALE, DEFAULT_ARMOR_MODE_PLASMA_BLOB_DRIFT_RANGE_SCALE); }
    public static float armorModePlasmaBlobShapeDistortion() { return safeGetFloat(ARMOR_MODE_PLASMA_BLOB_SHAPE_DISTORTION, DEFAULT_ARMOR_MODE_PLASMA_BLOB_SHAPE_DISTORTION); }
    public static int armorModePatchTextureAlpha() { return safeGetInt(ARMOR_MODE_PATCH_TEXTURE_ALPHA, DEFAULT_ARMOR_MODE_PATCH_TEXTURE_ALPHA); }
    public static int armorModePatchSpotAlpha() { return safeGetInt(ARMOR_MODE_PATCH_SPOT_ALPHA, DEFAULT_ARMOR_MODE_PATCH_SPOT_ALPHA); }
    public static float armorModePatchMinSizePx() { return safeGetFloat(ARMOR_MODE_PATCH_MIN_SIZE_PX, DEFAULT_ARMOR_MODE_PATCH_MIN_SIZE_PX); }
    public static float armorModePatchMaxSizePx() { return safeGetFloat(ARMOR_MODE_PATCH_MAX_SIZE_PX, DEFAULT_ARMOR_MODE_PATCH_MAX_SIZE_PX); }
    public static float armorModePatchFrequency() { return safeGetFloat(ARMOR_MODE_PATCH_FREQUENCY, DEFAULT_ARMOR_MODE_PATCH_FREQUENCY); }
    public static float armorModePatchCloudEdgeSoftness() { return safeGetFloat(ARMOR_MODE_PATCH_CLOUD_EDGE_SOFTNESS, DEFAULT_ARMOR_MODE_PATCH_CLOUD_EDGE_SOFTNESS); }
    /**
     * The screen wraps this float getter as a DoubleSupplier, widening it again; 0.5 widens to
     * exactly 0.5.
     */
    public static float armorModePatchDensity() { return safeGetFloat(ARMOR_MODE_PATCH_DENSITY, DEFAULT_ARMOR_MODE_PATCH_DENSITY); }
    public static ArmorModePatchFlowVariant armorModePatchFlowVariant() { return safeGetEnum(ARMOR_MODE_PATCH_FLOW_VARIANT, DEFAULT_ARMOR_MODE_PATCH_FLOW_VARIANT); }
    public static boolean armorModePulseEnabled() { return safeGetBoolean(ARMOR_MODE_PULSE_ENABLED, DEFAULT_ARMOR_MODE_PULSE_ENABLED); }
    public static ArmorModePulseCenterSource armorModePulseCenterSource() { return safeGetEnum(ARMOR_MODE_PULSE_CENTER_SOURCE, DEFAULT_ARMOR_MODE_PULSE_CENTER_SOURCE); }
    public static ArmorModePulseVisualMode armorModePulseVisualMode() { return safeGetEnum(ARMOR_MODE_PULSE_VISUAL_MODE, DEFAULT_ARMOR_MODE_PULSE_VISUAL_MODE); }
    /**
     * An int from 0 to 64.
     */
    public static int armorModePulseMaxCenters() { return safeGetInt(ARMOR_MODE_PULSE_MAX_CENTERS, DEFAULT_ARMOR_MODE_PULSE_MAX_CENTERS); }
    public static int armorModePulseCenterMarkerAlpha() { return safeGetInt(ARMOR_MODE_PULSE_CENTER_MARKER_ALPHA, DEFAULT_ARMOR_MODE_PULSE_CENTER_MARKER_ALPHA); }
    /**
     * The float interval in seconds, never below the 0.25 range floor when it comes from the file.
     */
    public static float armorModePulseIntervalSeconds() { return safeGetFloat(ARMOR_MODE_PULSE_INTERVAL_SECONDS, DEFAULT_ARMOR_MODE_PULSE_INTERVAL_SECONDS); }
    public static float armorModePulseDurationSeconds() { return safeGetFloat(ARMOR_MODE_PULSE_DURATION_SECONDS, DEFAULT_ARMOR_MODE_PULSE_DURATION_SECONDS); }
    public static float armorModePulseStartRadiusPx() { return safeGetFloat(ARMOR_MODE_PULSE_START_RADIUS_PX, DEFAULT_ARMOR_MODE_PULSE_START_RADIUS_PX); }
    public static float armorModePulseEndRadiusPx() { return safeGetFloat(ARMOR_MODE_PULSE_END_RADIUS_PX, DEFAULT_ARMOR_MODE_PULSE_END_RADIUS_PX); }
    public static float armorModePulseCoreWidthPx() { return safeGetFloat(ARMOR_MODE_PULSE_CORE_WIDTH_PX, DEFAULT_ARMOR_MODE_PULSE_CORE_WIDTH_PX); }
    public static float armorModePulseGlowRadiusPx() { return safeGetFloat(ARMOR_MODE_PULSE_GLOW_RADIUS_PX, DEFAULT_ARMOR_MODE_PULSE_GLOW_RADIUS_PX); }
    public static float armorModePulseCoreSoftnessPx() { return safeGetFloat(ARMOR_MODE_PULSE_CORE_SOFTNESS_PX, DEFAULT_ARMOR_MODE_PULSE_CORE_SOFTNESS_PX); }
    public static float armorModePulseGlowSoftnessPx() { return safeGetFloat(ARMOR_MODE_PULSE_GLOW_SOFTNESS_PX, DEFAULT_ARMOR_MODE_PULSE_GLOW_SOFTNESS_PX); }
    public static int armorModePulseCoreAlpha() { return safeGetInt(ARMOR_MODE_PULSE_CORE_ALPHA, DEFAULT_ARMOR_MODE_PULSE_CORE_ALPHA); }
    public static int armorModePulseGlowAlpha() { return safeGetInt(ARMOR_MODE_PULSE_GLOW_ALPHA, DEFAULT_ARMOR_MODE_PULSE_GLOW_ALPHA); }
    /**
     * The raw text, possibly malformed; armorModePulseCoreColorRgb is the parsed form.
     */
    public static String armorModePulseCoreColor() { return safeGetString(ARMOR_MODE_PULSE_CORE_COLOR, DEFAULT_ARMOR_MODE_PULSE_CORE_COLOR); }
    public static String armorModePulseGlowColor() { return safeGetString(ARMOR_MODE_PULSE_GLOW_COLOR, DEFAULT_ARMOR_MODE_PULSE_GLOW_COLOR); }
    public static float armorModePulseBrightness() { return safeGetFloat(ARMOR_MODE_PULSE_BRIGHTNESS, DEFAULT_ARMOR_MODE_PULSE_BRIGHTNESS); }
    public static float armorModePulseFadePower() { return safeGetFloat(ARMOR_MODE_PULSE_FADE_POWER, DEFAULT_ARMOR_MODE_PULSE_FADE_POWER); }
    public static float armorModePulseRingDistortionPx() { return safeGetFloat(ARMOR_MODE_PULSE_RING_DISTORTION_PX, DEFAULT_ARMOR_MODE_PULSE_RING_DISTORTION_PX); }
    /**
     * The control value, not the derived noise frequency.
     */
    public static float armorModePulseRingDistortionFrequency() { return safeGetFloat(ARMOR_MODE_PULSE_RING_DISTORTION_FREQUENCY, DEFAULT_ARMOR_MODE_PULSE_RING_DISTORTION_FREQUENCY); }
    public static float armorModePulseRingEnergyVariation() { return safeGetFloat(ARMOR_MODE_PULSE_RING_ENERGY_VARIATION, DEFAULT_ARMOR_MODE_PULSE_RING_ENERGY_VARIATION); }
    public static float armorModePulseWidthVariation() { return safeGetFloat(ARMOR_MODE_PULSE_WIDTH_VARIATION, DEFAULT_ARMOR_MODE_PULSE_WIDTH_VARIATION); }
    public static float armorModePulseBrightnessVariation() { return safeGetFloat(ARMOR_MODE_PULSE_BRIGHTNESS_VARIATION, DEFAULT_ARMOR_MODE_PULSE_BRIGHTNESS_VARIATION); }
    public static float armorModePulseEdgeRoughness() { return safeGetFloat(ARMOR_MODE_PULSE_EDGE_ROUGHNESS, DEFAULT_ARMOR_MODE_PULSE_EDGE_ROUGHNESS); }
    public static float armorModePulsePatternRotationRandomness() { return safeGetFloat(ARMOR_MODE_PULSE_PATTERN_ROTATION_RANDOMNESS, DEFAULT_ARMOR_MODE_PULSE_PATTERN_ROTATION_RANDOMNESS); }
    public static boolean armorModePulseMergingEnabled() { return safeGetBoolean(ARMOR_MODE_PULSE_MERGING_ENABLED, DEFAULT_ARMOR_MODE_PULSE_MERGING_ENABLED); }
    public static float armorModePulseMergeStrength() { return safeGetFloat(ARMOR_MODE_PULSE_MERGE_STRENGTH, DEFAULT_ARMOR_MODE_PULSE_MERGE_STRENGTH); }
    public static float armorModePulseMergeSoftnessPx() { return safeGetFloat(ARMOR_MODE_PULSE_MERGE_SOFTNESS_PX, DEFAULT_ARMOR_MODE_PULSE_MERGE_SOFTNESS_PX); }
    public static float armorModePulseMergeBrightnessBoost() { return safeGetFloat(ARMOR_MODE_PULSE_MERGE_BRIGHTNESS_BOOST, DEFAULT_ARMOR_MODE_PULSE_MERGE_BRIGHTNESS_BOOST); }
    /**
     * Getter only; the switch can be turned on only through the file.
     */
    public static boolean armorModePulseDebugForceVisible() { return safeGetBoolean(ARMOR_MODE_PULSE_DEBUG_FORCE_VISIBLE, DEFAULT_ARMOR_MODE_PULSE_DEBUG_FORCE_VISIBLE); }
    public static boolean armorModePulseDebugOutputOnlyPulse() { return safeGetBoolean(ARMOR_MODE_PULSE_DEBUG_OUTPUT_ONLY_PULSE, DEFAULT_ARMOR_MODE_PULSE_DEBUG_OUTPUT_ONLY_PULSE); }
    public static ArmorModeCompatPerformancePreset armorModeCompatPerformancePreset() { return safeGetEnum(ARMOR_MODE_COMPAT_PERFORMANCE_PRESET, DEFAULT_ARMOR_MODE_COMPAT_PERFORMANCE_PRESET); }
    public static ArmorModeCompatPulsePreset armorModeCompatPulsePreset() { return safeGetEnum(ARMOR_MODE_COMPAT_PULSE_PRESET, DEFAULT_ARMOR_MODE_COMPAT_PULSE_PRESET); }
    /**
     * The configured maximum from 64 to 4096, returned without the further floors mentioned on its
     * default.
     */
    public static int armorModeDynamicTextureCompatMaxResolution() { return safeGetInt(ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_MAX_RESOLUTION, DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_MAX_RESOLUTION); }
    /**
     * Milliseconds as an int from 16 to 1000.
     */
    public static int armorModeDynamicTextureCompatUpdateIntervalMillis() { return safeGetInt(ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_UPDATE_INTERVAL_MILLIS, DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_UPDATE_INTERVAL_MILLIS); }
    public static float armorModeDynamicTextureCompatGlowStrength() { return safeGetFloat(ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_GLOW_STRENGTH, DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_GLOW_STRENGTH); }
    public static boolean armorModeDynamicTextureCompatUvCoverageMaskEnabled() { return safeGetBoolean(ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_UV_COVERAGE_MASK_ENABLED, DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_UV_COVERAGE_MASK_ENABLED); }
    public static boolean armorModeDynamicTextureCompatShellEnabled() { return safeGetBoolean(ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_SHELL_ENABLED, DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_SHELL_ENABLED); }
    /**
     * Narrowed like the other doubles; 0.02 becomes 0.02f.
     */
    public static float armorModeDynamicTextureCompatShellScale() { return safeGetFloat(ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_SHELL_SCALE, DEFAULT_ARMOR_MODE_DYNAMIC_TEXTURE_COMPAT_SHELL_SCALE); }
    public static boolean debugArmorModeOverlay() { return safeGetBoolean(DEBUG_ARMOR_MODE_OVERLAY, DEFAULT_DEBUG_ARMOR_MODE_OVERLAY); }
    public static boolean debugArmorModePlasmaField() { return safeGetBoolean(DEBUG_ARMOR_MODE_PLASMA_FIELD, DEFAULT_DEBUG_ARMOR_MODE_PLASMA_FIELD); }
    public static boolean nanoGeoDebugRenderEnabled() { return safeGetBoolean(NANO_GEO_DEBUG_RENDER_ENABLED, DEFAULT_NANO_GEO_DEBUG_RENDER_ENABLED); }
    public static boolean nanoGeoLogModelLoad() { return safeGetBoolean(NANO_GEO_LOG_MODEL_LOAD, DEFAULT_NANO_GEO_LOG_MODEL_LOAD); }
    public static boolean nanoGeoExperimentalArmorItemsEnabled() { return safeGetBoolean(NANO_GEO_EXPERIMENTAL_ARMOR_ITEMS_ENABLED, DEFAULT_NANO_GEO_EXPERIMENTAL_ARMOR_ITEMS_ENABLED); }
    public static boolean nanoGeoFpvArmsEnabled() { return safeGetBoolean(NANO_GEO_FPV_ARMS_ENABLED, DEFAULT_NANO_GEO_FPV_ARMS_ENABLED); }
    public static boolean nanoGeoFpvArmsRenderBothHands() { return safeGetBoolean(NANO_GEO_FPV_ARMS_RENDER_BOTH_HANDS, DEFAULT_NANO_GEO_FPV_ARMS_RENDER_BOTH_HANDS); }
    public static boolean nanoGeoFpvArmsDebug() { return safeGetBoolean(NANO_GEO_FPV_ARMS_DEBUG, DEFAULT_NANO_GEO_FPV_ARMS_DEBUG); }
    public static boolean nanoGeoDebugFpvVisibleBones() { return safeGetBoolean(NANO_GEO_DEBUG_FPV_VISIBLE_BONES, DEFAULT_NANO_GEO_DEBUG_FPV_VISIBLE_BONES); }
    public static boolean nanoGeoDebugUv() { return safeGetBoolean(NANO_GEO_DEBUG_UV, DEFAULT_NANO_GEO_DEBUG_UV); }
    public static boolean nanoGeoDebugUvFaceColors() { return safeGetBoolean(NANO_GEO_DEBUG_UV_FACE_COLORS, DEFAULT_NANO_GEO_DEBUG_UV_FACE_COLORS); }
    public static boolean nanoGeoDebugVertexColors() { return safeGetBoolean(NANO_GEO_DEBUG_VERTEX_COLORS, DEFAULT_NANO_GEO_DEBUG_VERTEX_COLORS); }
    public static boolean nanoGeoDebugTintLeftRight() { return safeGetBoolean(NANO_GEO_DEBUG_TINT_LEFT_RIGHT, DEFAULT_NANO_GEO_DEBUG_TINT_LEFT_RIGHT); }
    /**
     * One of the three NanoGeoDebugRenderType constants, or the default on a failed read.
     */
    public static NanoGeoDebugRenderType nanoGeoDebugRenderType() { return safeGetEnum(NANO_GEO_DEBUG_RENDER_TYPE, DEFAULT_NANO_GEO_DEBUG_RENDER_TYPE); }
    public static boolean nanoGeoDebugArmorChestOnlyFullModel() { return safeGetBoolean(NANO_GEO_DEBUG_ARMOR_CHEST_ONLY_FULL_MODEL, DEFAULT_NANO_GEO_DEBUG_ARMOR_CHEST_ONLY_FULL_MODEL); }
    public static boolean nanoGeoDebugUseGradientArmorTexture() { return safeGetBoolean(NANO_GEO_DEBUG_USE_GRADIENT_ARMOR_TEXTURE, DEFAULT_NANO_GEO_DEBUG_USE_GRADIENT_ARMOR_TEXTURE); }
    /**
     * Read afresh on each call; nothing in this class caches it.
     */
    public static boolean nanoGeoShowAdvancedDebugOptions() { return safeGetBoolean(NANO_GEO_SHOW_ADVANCED_DEBUG_OPTIONS, DEFAULT_NANO_GEO_SHOW_ADVANCED_DEBUG_OPTIONS); }
    public static boolean nanoGeoPerfProfilingEnabled() { return safeGetBoolean(NANO_GEO_PERF_PROFILING_ENABLED, DEFAULT_NANO_GEO_PERF_PROFILING_ENABLED); }
    public static int nanoGeoPerfLogEverySeconds() { return safeGetInt(NANO_GEO_PERF_LOG_EVERY_SECONDS, DEFAULT_NANO_GEO_PERF_LOG_EVERY_SECONDS); }
    public static boolean nanoGeoPerfCompareMode() { return safeGetBoolean(NANO_GEO_PERF_COMPARE_MODE, DEFAULT_NANO_GEO_PERF_COMPARE_MODE); }
    public static boolean nanoGeoPerfTrackAllocations() { return safeGetBoolean(NANO_GEO_PERF_TRACK_ALLOCATIONS, DEFAULT_NANO_GEO_PERF_TRACK_ALLOCATIONS); }
    public static boolean nanoGeoPerfShowOverlay() { return safeGetBoolean(NANO_GEO_PERF_SHOW_OVERLAY, DEFAULT_NANO_GEO_PERF_SHOW_OVERLAY); }
    public static boolean nanoGeoDebugUvLogCubes() { return safeGetBoolean(NANO_GEO_DEBUG_UV_LOG_CUBES, DEFAULT_NANO_GEO_DEBUG_UV_LOG_CUBES); }
    public static boolean nanoGeoDebugUvRenderChecker() { return safeGetBoolean(NANO_GEO_DEBUG_UV_RENDER_CHECKER, DEFAULT_NANO_GEO_DEBUG_UV_RENDER_CHECKER); }
    public static boolean nanoGeoDebugLogResources() { return safeGetBoolean(NANO_GEO_DEBUG_LOG_RESOURCES, DEFAULT_NANO_GEO_DEBUG_LOG_RESOURCES); }
    public static boolean nanoGeoDebugLogVisibleBones() { return safeGetBoolean(NANO_GEO_DEBUG_LOG_VISIBLE_BONES, DEFAULT_NANO_GEO_DEBUG_LOG_VISIBLE_BONES); }
    public static boolean nanoGeoDebugLogBoneTransforms() { return safeGetBoolean(NANO_GEO_DEBUG_LOG_BONE_TRANSFORMS, DEFAULT_NANO_GEO_DEBUG_LOG_BONE_TRANSFORMS); }
    public static boolean nanoGeoDebugPerfEnabled() { return safeGetBoolean(NANO_GEO_DEBUG_PERF_ENABLED, DEFAULT_NANO_GEO_DEBUG_PERF_ENABLED); }
    /**
     * An int count of render passes, 120 unless changed.
     */
    public static int nanoGeoDebugPerfLogInterval() { return safeGetInt(NANO_GEO_DEBUG_PERF_LOG_INTERVAL, DEFAULT_NANO_GEO_DEBUG_PERF_LOG_INTERVAL); }
    public static boolean nanoGeoDebugPerfLogStatic() { return safeGetBoolean(NANO_GEO_DEBUG_PERF_LOG_STATIC, DEFAULT_NANO_GEO_DEBUG_PERF_LOG_STATIC); }
    public static boolean nanoGeoDebugRenderAxes() { return safeGetBoolean(NANO_GEO_DEBUG_RENDER_AXES, DEFAULT_NANO_GEO_DEBUG_RENDER_AXES); }
    public static boolean nanoGeoDebugShowBonePivots() { return safeGetBoolean(NANO_GEO_DEBUG_SHOW_BONE_PIVOTS, DEFAULT_NANO_GEO_DEBUG_SHOW_BONE_PIVOTS); }
    public static boolean nanoGeoDebugShowBoneAxes() { return safeGetBoolean(NANO_GEO_DEBUG_SHOW_BONE_AXES, DEFAULT_NANO_GEO_DEBUG_SHOW_BONE_AXES); }
    /**
     * setNanoGeoDebugBoneName(null) stores an empty string, which reads back here as empty, the
     * same as the default.
     */
    public static String nanoGeoDebugBoneName() { return safeGetString(NANO_GEO_DEBUG_BONE_NAME, DEFAULT_NANO_GEO_DEBUG_BONE_NAME); }
    public static String nanoGeoDebugRenderOnlyBone() { return safeGetString(NANO_GEO_DEBUG_RENDER_ONLY_BONE, DEFAULT_NANO_GEO_DEBUG_RENDER_ONLY_BONE); }
    public static boolean nanoGeoDebugHideChildren() { return safeGetBoolean(NANO_GEO_DEBUG_HIDE_CHILDREN, DEFAULT_NANO_GEO_DEBUG_HIDE_CHILDREN); }
    public static boolean nanoGeoDebugFreezePlayerPose() { return safeGetBoolean(NANO_GEO_DEBUG_FREEZE_PLAYER_POSE, DEFAULT_NANO_GEO_DEBUG_FREEZE_PLAYER_POSE); }
    /**
     * Returns double through safeGetDouble, unlike the other double-backed settings, which are
     * narrowed to float.
     */
    public static double nanoGeoDebugForceBoneRotationX() { return safeGetDouble(NANO_GEO_DEBUG_FORCE_BONE_ROTATION_X, DEFAULT_NANO_GEO_DEBUG_FORCE_BONE_ROTATION_X); }
    public static double nanoGeoDebugForceBoneRotationY() { return safeGetDouble(NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Y, DEFAULT_NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Y); }
    public static double nanoGeoDebugForceBoneRotationZ() { return safeGetDouble(NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Z, DEFAULT_NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Z); }
    /**
     * -1 unless changed; any value from 0 to 4096 selects a cube index.
     */
    public static int nanoGeoDebugRenderOnlyCubeIndex() { return safeGetInt(NANO_GEO_DEBUG_RENDER_ONLY_CUBE_INDEX, DEFAULT_NANO_GEO_DEBUG_RENDER_ONLY_CUBE_INDEX); }
    public static String nanoGeoDebugRenderOnlyFace() { return safeGetString(NANO_GEO_DEBUG_RENDER_ONLY_FACE, DEFAULT_NANO_GEO_DEBUG_RENDER_ONLY_FACE); }
    public static String nanoGeoDebugLogUvForBone() { return safeGetString(NANO_GEO_DEBUG_LOG_UV_FOR_BONE, DEFAULT_NANO_GEO_DEBUG_LOG_UV_FOR_BONE); }

    /**
     * The pulse colors as 0xRRGGBB with the alpha byte cleared, ready for channel extraction. A
     * stored string that does not parse gives the default color instead.
     */
    public static int armorModePulseCoreColorRgb() { return parseRgb(armorModePulseCoreColor(), FALLBACK_PULSE_CORE_RGB); }
    /**
     * The default "#59D9FF" loses its '#' and parses to 0x59D9FF; a stored "0x8059D9FF" gives
     * 0x59D9FF too, with the 0x80 byte dropped.
     */
    public static int armorModePulseGlowColorRgb() { return parseRgb(armorModePulseGlowColor(), FALLBACK_PULSE_GLOW_RGB); }

    /**
     * The default accessors return the DEFAULT_ constants unchanged, so the settings screen's reset
     * buttons and a fresh config file agree. Float settings report their double default.
     */
    public static boolean defaultArmorModeOverlayEnabled() { return DEFAULT_ARMOR_MODE_OVERLAY_ENABLED; }
    /**
     * Returns the int 255; the overlay settings screen passes DEFAULT_ARMOR_MODE_OVERLAY_ALPHA
     * directly rather than calling this.
     */
    public static int defaultArmorModeOverlayAlpha() { return DEFAULT_ARMOR_MODE_OVERLAY_ALPHA; }
    /**
     * Returns double 1.0, while armorModeOverlayBrightness returns float.
     */
    public static double defaultArmorModeOverlayBrightness() { return DEFAULT_ARMOR_MODE_OVERLAY_BRIGHTNESS; }
    public static double defaultArmorModeOverlayTintR() { return DEFAULT_ARMOR_MODE_OVERLAY_TINT_R; }
    public static double defaultArmorModeOverlayTintG() { return DEFAULT_ARMOR_MODE_OVERLAY_TINT_G; }
    public static double defaultArmorModeOverlayTintB() { return DEFAULT_ARMOR_MODE_OVERLAY_TINT_B; }
    public static boolean defaultArmorModeOverlayRenderInFirstPerson() { return DEFAULT_ARMOR_MODE_OVERLAY_RENDER_IN_FIRST_PERSON; }
    public static boolean defaultArmorModeOverlayRenderInThirdPerson() { return DEFAULT_ARMOR_MODE_OVERLAY_RENDER_IN_THIRD_PERSON; }
    public static int defaultArmorModePatchTextureAlpha() { return DEFAULT_ARMOR_MODE_PATCH_TEXTURE_ALPHA; }
    public static int defaultArmorModePatchSpotAlpha() { return DEFAULT_ARMOR_MODE_PATCH_SPOT_ALPHA; }
    public static double defaultArmorModePatchMinSizePx() { return DEFAULT_ARMOR_MODE_PATCH_MIN_SIZE_PX; }
    public static double defaultArmorModePatchMaxSizePx() { return DEFAULT_ARMOR_MODE_PATCH_MAX_SIZE_PX; }
    public static double defaultArmorModePatchFrequency() { return DEFAULT_ARMOR_MODE_PATCH_FREQUENCY; }
    public static double defaultArmorModePatchCloudEdgeSoftness() { return DEFAULT_ARMOR_MODE_PATCH_CLOUD_EDGE_SOFTNESS; }
    /**
     * 0.5, the value the screen's Patch density reset writes back.
     */
    public static double defaultArmorModePatchDensity() { return DEFAULT_ARMOR_MODE_PATCH_DENSITY; }
    /**
     * The one enum default exposed here, apart from the debug render type below.
     */
    public static ArmorModePatchFlowVariant defaultArmorModePatchFlowVariant() { return DEFAULT_ARMOR_MODE_PATCH_FLOW_VARIANT; }
    public static boolean defaultArmorModePulseEnabled() { return DEFAULT_ARMOR_MODE_PULSE_ENABLED; }
    public static int defaultArmorModePulseMaxCenters() { return DEFAULT_ARMOR_MODE_PULSE_MAX_CENTERS; }
    public static int defaultArmorModePulseCenterMarkerAlpha() { return DEFAULT_ARMOR_MODE_PULSE_CENTER_MARKER_ALPHA; }
    public static double defaultArmorModePulseIntervalSeconds() { return DEFAULT_ARMOR_MODE_PULSE_INTERVAL_SECONDS; }
    public static double defaultArmorModePulseDurationSeconds() { return DEFAULT_ARMOR_MODE_PULSE_DURATION_SECONDS; }
    public static double defaultArmorModePulseStartRadiusPx() { return DEFAULT_ARMOR_MODE_PULSE_START_RADIUS_PX; }
    public static double defaultArmorModePulseEndRadiusPx() { return DEFAULT_ARMOR_MODE_PULSE_END_RADIUS_PX; }
    public static double defaultArmorModePulseCoreWidthPx() { return DEFAULT_ARMOR_MODE_PULSE_CORE_WIDTH_PX; }
    public static double defaultArmorModePulseGlowRadiusPx() { return DEFAULT_ARMOR_MODE_PULSE_GLOW_RADIUS_PX; }
    public static double defaultArmorModePulseCoreSoftnessPx() { return DEFAULT_ARMOR_MODE_PULSE_CORE_SOFTNESS_PX; }
    public static double defaultArmorModePulseGlowSoftnessPx() { return DEFAULT_ARMOR_MODE_PULSE_GLOW_SOFTNESS_PX; }
    public static int defaultArmorModePulseCoreAlpha() { return DEFAULT_ARMOR_MODE_PULSE_CORE_ALPHA; }
    public static int defaultArmorModePulseGlowAlpha() { return DEFAULT_ARMOR_MODE_PULSE_GLOW_ALPHA; }
    /**
     * The text form; the matching integer comes from armorModePulseCoreColorRgb.
     */
    public static String defaultArmorModePulseCoreColor() { return DEFAULT_ARMOR_MODE_PULSE_CORE_COLOR; }
    public static String defaultArmorModePulseGlowColor() { return DEFAULT_ARMOR_MODE_PULSE_GLOW_COLOR; }
    public static double defaultArmorModePulseBrightness() { return DEFAULT_ARMOR_MODE_PULSE_BRIGHTNESS; }
    public static double defaultArmorModePulseFadePower() { return DEFAULT_ARMOR_MODE_PULSE_FADE_POWER; }
    public static double defaultArmorModePulseRingDistortionPx() { return DEFAULT_ARMOR_MODE_PULSE_RING_DISTORTION_PX; }
    public static double defaultArmorModePulseRingDistortionFrequency() { return DEFAULT_ARMOR_MODE_PULSE_RING_DISTORTION_FREQUENCY; }
    public static double defaultArmorModePulseRingEnergyVariation() { return DEFAULT_ARMOR_MODE_PULSE_RING_ENERGY_VARIATION; }
    /**
     * Default accessors stop at this one for the Armor Mode keys; the plasma field debug switch
     * has none.
     */
    public static boolean defaultDebugArmorModeOverlay() { return DEFAULT_DEBUG_ARMOR_MODE_OVERLAY; }
    public static boolean defaultNanoGeoDebugRenderEnabled() { return DEFAULT_NANO_GEO_DEBUG_RENDER_ENABLED; }
    public static boolean defaultNanoGeoLogModelLoad() { return DEFAULT_NANO_GEO_LOG_MODEL_LOAD; }
    public static boolean defaultNanoGeoExperimentalArmorItemsEnabled() { return DEFAULT_NANO_GEO_EXPERIMENTAL_ARMOR_ITEMS_ENABLED; }
    public static boolean defaultNanoGeoFpvArmsEnabled() { return DEFAULT_NANO_GEO_FPV_ARMS_ENABLED; }
    public static boolean defaultNanoGeoFpvArmsRenderBothHands() { return DEFAULT_NANO_GEO_FPV_ARMS_RENDER_BOTH_HANDS; }
    public static boolean defaultNanoGeoFpvArmsDebug() { return DEFAULT_NANO_GEO_FPV_ARMS_DEBUG; }
    public static boolean defaultNanoGeoDebugFpvVisibleBones() { return DEFAULT_NANO_GEO_DEBUG_FPV_VISIBLE_BONES; }
    public static boolean defaultNanoGeoDebugUv() { return DEFAULT_NANO_GEO_DEBUG_UV; }
    public static boolean defaultNanoGeoDebugUvFaceColors() { return DEFAULT_NANO_GEO_DEBUG_UV_FACE_COLORS; }
    public static boolean defaultNanoGeoDebugVertexColors() { return DEFAULT_NANO_GEO_DEBUG_VERTEX_COLORS; }
    public static boolean defaultNanoGeoDebugTintLeftRight() { return DEFAULT_NANO_GEO_DEBUG_TINT_LEFT_RIGHT; }
    /**
     * The enum constant itself, ENTITY_CUTOUT_NO_CULL.
     */
    public static NanoGeoDebugRenderType defaultNanoGeoDebugRenderType() { return DEFAULT_NANO_GEO_DEBUG_RENDER_TYPE; }
    public static boolean defaultNanoGeoDebugArmorChestOnlyFullModel() { return DEFAULT_NANO_GEO_DEBUG_ARMOR_CHEST_ONLY_FULL_MODEL; }
    public static boolean defaultNanoGeoDebugUseGradientArmorTexture() { return DEFAULT_NANO_GEO_DEBUG_USE_GRADIENT_ARMOR_TEXTURE; }
    public static boolean defaultNanoGeoShowAdvancedDebugOptions() { return DEFAULT_NANO_GEO_SHOW_ADVANCED_DEBUG_OPTIONS; }
    public static boolean defaultNanoGeoPerfProfilingEnabled() { return DEFAULT_NANO_GEO_PERF_PROFILING_ENABLED; }
    public static int defaultNanoGeoPerfLogEverySeconds() { return DEFAULT_NANO_GEO_PERF_LOG_EVERY_SECONDS; }
    public static boolean defaultNanoGeoPerfCompareMode() { return DEFAULT_NANO_GEO_PERF_COMPARE_MODE; }
    public static boolean defaultNanoGeoPerfTrackAllocations() { return DEFAULT_NANO_GEO_PERF_TRACK_ALLOCATIONS; }
    public static boolean defaultNanoGeoPerfShowOverlay() { return DEFAULT_NANO_GEO_PERF_SHOW_OVERLAY; }
    public static boolean defaultNanoGeoDebugUvLogCubes() { return DEFAULT_NANO_GEO_DEBUG_UV_LOG_CUBES; }
    public static boolean defaultNanoGeoDebugUvRenderChecker() { return DEFAULT_NANO_GEO_DEBUG_UV_RENDER_CHECKER; }
    public static boolean defaultNanoGeoDebugLogResources() { return DEFAULT_NANO_GEO_DEBUG_LOG_RESOURCES; }
    public static boolean defaultNanoGeoDebugLogVisibleBones() { return DEFAULT_NANO_GEO_DEBUG_LOG_VISIBLE_BONES; }
    public static boolean defaultNanoGeoDebugLogBoneTransforms() { return DEFAULT_NANO_GEO_DEBUG_LOG_BONE_TRANSFORMS; }
    public static boolean defaultNanoGeoDebugPerfEnabled() { return DEFAULT_NANO_GEO_DEBUG_PERF_ENABLED; }
    public static int defaultNanoGeoDebugPerfLogInterval() { return DEFAULT_NANO_GEO_DEBUG_PERF_LOG_INTERVAL; }
    public static boolean defaultNanoGeoDebugPerfLogStatic() { return DEFAULT_NANO_GEO_DEBUG_PERF_LOG_STATIC; }
    public static boolean defaultNanoGeoDebugRenderAxes() { return DEFAULT_NANO_GEO_DEBUG_RENDER_AXES; }
    public static boolean defaultNanoGeoDebugShowBonePivots() { return DEFAULT_NANO_GEO_DEBUG_SHOW_BONE_PIVOTS; }
    public static boolean defaultNanoGeoDebugShowBoneAxes() { return DEFAULT_NANO_GEO_DEBUG_SHOW_BONE_AXES; }
    public static String defaultNanoGeoDebugBoneName() { return DEFAULT_NANO_GEO_DEBUG_BONE_NAME; }
    public static String defaultNanoGeoDebugRenderOnlyBone() { return DEFAULT_NANO_GEO_DEBUG_RENDER_ONLY_BONE; }
    public static boolean defaultNanoGeoDebugHideChildren() { return DEFAULT_NANO_GEO_DEBUG_HIDE_CHILDREN; }
    public static boolean defaultNanoGeoDebugFreezePlayerPose() { return DEFAULT_NANO_GEO_DEBUG_FREEZE_PLAYER_POSE; }
    /**
     * Forced rotation defaults come back as double 0.0, matching the double getters.
     */
    public static double defaultNanoGeoDebugForceBoneRotationX() { return DEFAULT_NANO_GEO_DEBUG_FORCE_BONE_ROTATION_X; }
    public static double defaultNanoGeoDebugForceBoneRotationY() { return DEFAULT_NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Y; }
    public static double defaultNanoGeoDebugForceBoneRotationZ() { return DEFAULT_NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Z; }
    /**
     * -1, the lower bound of the cube index range.
     */
    public static int defaultNanoGeoDebugRenderOnlyCubeIndex() { return DEFAULT_NANO_GEO_DEBUG_RENDER_ONLY_CUBE_INDEX; }
    public static String defaultNanoGeoDebugRenderOnlyFace() { return DEFAULT_NANO_GEO_DEBUG_RENDER_ONLY_FACE; }
    public static String defaultNanoGeoDebugLogUvForBone() { return DEFAULT_NANO_GEO_DEBUG_LOG_UV_FOR_BONE; }

    /**
     * The setters write the value and save the file at once, so every call causes a disk write.
     * Failures are swallowed, so a call made before the config is loaded has no effect and raises
     * no error. Float setters widen to double, which is what the spec stores.
     */
    public static void setArmorModeOverlayEnabled(boolean value) { safeSetBoolean(ARMOR_MODE_OVERLAY_ENABLED, value); }
    /**
     * The int is stored as given; the screen rounds its slider value before calling this, so 127.5
     * arrives as 128.
     */
    public static void setArmorModeOverlayAlpha(int value) { safeSetInt(ARMOR_MODE_OVERLAY_ALPHA, value); }
    /**
     * The float widens on its way to safeSetDouble, so a slider value of 1.23 is stored as
     * 1.2300000190734863.
     */
    public static void setArmorModeOverlayBrightness(float value) { safeSetDouble(ARMOR_MODE_OVERLAY_BRIGHTNESS, value); }
    public static void setArmorModeOverlayTintR(float value) { safeSetDouble(ARMOR_MODE_OVERLAY_TINT_R, value); }
    public static void setArmorModeOverlayTintG(float value) { safeSetDouble(ARMOR_MODE_OVERLAY_TINT_G, value); }
    public static void setArmorModeOverlayTintB(float value) { safeSetDouble(ARMOR_MODE_OVERLAY_TINT_B, value); }
    public static void setArmorModeOverlayRenderInFirstPerson(boolean value) { safeSetBoolean(ARMOR_MODE_OVERLAY_RENDER_IN_FIRST_PERSON, value); }
    public static void setArmorModeOverlayRenderInThirdPerson(boolean value) { safeSetBoolean(ARMOR_MODE_OVERLAY_RENDER_IN_THIRD_PERSON, value); }
    public static void setArmorModePatchTextureAlpha(int value) { safeSetInt(ARMOR_MODE_PATCH_TEXTURE_ALPHA, value); }
    public static void setArmorModePatchSpotAlpha(int value) { safeSetInt(ARMOR_MODE_PATCH_SPOT_ALPHA, value); }
    public static void setArmorModePatchMinSizePx(float value) { safeSetDouble(ARMOR_MODE_PATCH_MIN_SIZE_PX, value); }
    public static void setArmorModePatchMaxSizePx(float value) { safeSetDouble(ARMOR_MODE_PATCH_MAX_SIZE_PX, value); }
    public static void setArmorModePatchFrequency(float value) { safeSetDouble(ARMOR_MODE_PATCH_FREQUENCY, value); }
    public static void setArmorModePatchCloudEdgeSoftness(float value) { safeSetDouble(ARMOR_MODE_PATCH_CLOUD_EDGE_SOFTNESS, value); }
    public static void setArmorModePatchDensity(float value) { safeSetDouble(ARMOR_MODE_PATCH_DENSITY, value); }
    /**
     * A null variant is dropped by safeSetEnum before any write.
     */
    public static void setArmorModePatchFlowVariant(ArmorModePatchFlowVariant value) { safeSetEnum(ARMOR_MODE_PATCH_FLOW_VARIANT, value); }
    public static void setArmorModePulseEnabled(boolean value) { safeSetBoolean(ARMOR_MODE_PULSE_ENABLED, value); }
    /**
     * Stored as given; no range check is made in this class.
     */
    public static void setArmorModePulseMaxCenters(int value) { safeSetInt(ARMOR_MODE_PULSE_MAX_CENTERS, value); }
    public static void setArmorModePulseCenterMarkerAlpha(int value) { safeSetInt(ARMOR_MODE_PULSE_CENTER_MARKER_ALPHA, value); }
    /**
     * The screen's Pulse interval slider feeds this with its own 0.25..10 range, the same as the
     * spec's.
     */
    public static void setArmorModePulseIntervalSeconds(float value) { safeSetDouble(ARMOR_MODE_PULSE_INTERVAL_SECONDS, value); }
    public static void setArmorModePulseDurationSeconds(float value) { safeSetDouble(ARMOR_MODE_PULSE_DURATION_SECONDS, value); }
    public static void setArmorModePulseStartRadiusPx(float value) { safeSetDouble(ARMOR_MODE_PULSE_START_RADIUS_PX, value); }
    public static void setArmorModePulseEndRadiusPx(float value) { safeSetDouble(ARMOR_MODE_PULSE_END_RADIUS_PX, value); }
    public static void setArmorModePulseCoreWidthPx(float value) { safeSetDouble(ARMOR_MODE_PULSE_CORE_WIDTH_PX, value); }
    public static void setArmorModePulseGlowRadiusPx(float value) { safeSetDouble(ARMOR_MODE_PULSE_GLOW_RADIUS_PX, value); }
    public static void setArmorModePulseCoreSoftnessPx(float value) { safeSetDouble(ARMOR_MODE_PULSE_CORE_SOFTNESS_PX, value); }
    public static void setArmorModePulseGlowSoftnessPx(float value) { safeSetDouble(ARMOR_MODE_PULSE_GLOW_SOFTNESS_PX, value); }
    public static void setArmorModePulseCoreAlpha(int value) { safeSetInt(ARMOR_MODE_PULSE_CORE_ALPHA, value); }
    public static void setArmorModePulseGlowAlpha(int value) { safeSetInt(ARMOR_MODE_PULSE_GLOW_ALPHA, value); }
    /**
     * The text is stored as given, even if malformed; only a read through the Rgb getter falls
     * back to the default color.
     */
    public static void setArmorModePulseCoreColor(String value) { safeSetString(ARMOR_MODE_PULSE_CORE_COLOR, value); }
    public static void setArmorModePulseGlowColor(String value) { safeSetString(ARMOR_MODE_PULSE_GLOW_COLOR, value); }
    public static void setArmorModePulseBrightness(float value) { safeSetDouble(ARMOR_MODE_PULSE_BRIGHTNESS, value); }
    public static void setArmorModePulseFadePower(float value) { safeSetDouble(ARMOR_MODE_PULSE_FADE_POWER, value); }
    public static void setArmorModePulseRingDistortionPx(float value) { safeSetDouble(ARMOR_MODE_PULSE_RING_DISTORTION_PX, value); }
    public static void setArmorModePulseRingDistortionFrequency(float value) { safeSetDouble(ARMOR_MODE_PULSE_RING_DISTORTION_FREQUENCY, value); }
    public static void setArmorModePulseRingEnergyVariation(float value) { safeSetDouble(ARMOR_MODE_PULSE_RING_ENERGY_VARIATION, value); }
    /**
     * The one Armor Mode debug switch with a setter.
     */
    public static void setDebugArmorModeOverlay(boolean value) { safeSetBoolean(DEBUG_ARMOR_MODE_OVERLAY, value); }
    public static void setNanoGeoDebugRenderEnabled(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_RENDER_ENABLED, value); }
    public static void setNanoGeoLogModelLoad(boolean value) { safeSetBoolean(NANO_GEO_LOG_MODEL_LOAD, value); }
    public static void setNanoGeoExperimentalArmorItemsEnabled(boolean value) { safeSetBoolean(NANO_GEO_EXPERIMENTAL_ARMOR_ITEMS_ENABLED, value); }
    public static void setNanoGeoFpvArmsEnabled(boolean value) { safeSetBoolean(NANO_GEO_FPV_ARMS_ENABLED, value); }
    public static void setNanoGeoFpvArmsRenderBothHands(boolean value) { safeSetBoolean(NANO_GEO_FPV_ARMS_RENDER_BOTH_HANDS, value); }
    public static void setNanoGeoFpvArmsDebug(boolean value) { safeSetBoolean(NANO_GEO_FPV_ARMS_DEBUG, value); }
    public static void setNanoGeoDebugFpvVisibleBones(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_FPV_VISIBLE_BONES, value); }
    public static void setNanoGeoDebugUv(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_UV, value); }
    public static void setNanoGeoDebugUvFaceColors(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_UV_FACE_COLORS, value); }
    public static void setNanoGeoDebugVertexColors(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_VERTEX_COLORS, value); }
    public static void setNanoGeoDebugTintLeftRight(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_TINT_LEFT_RIGHT, value); }
    /**
     * Goes through safeSetEnum, so null is ignored.
     */
    public static void setNanoGeoDebugRenderType(NanoGeoDebugRenderType value) { safeSetEnum(NANO_GEO_DEBUG_RENDER_TYPE, value); }
    public static void setNanoGeoDebugArmorChestOnlyFullModel(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_ARMOR_CHEST_ONLY_FULL_MODEL, value); }
    public static void setNanoGeoDebugUseGradientArmorTexture(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_USE_GRADIENT_ARMOR_TEXTURE, value); }
    /**
     * Saved at once, like every setter.
     */
    public static void setNanoGeoShowAdvancedDebugOptions(boolean value) { safeSetBoolean(NANO_GEO_SHOW_ADVANCED_DEBUG_OPTIONS, value); }
    public static void setNanoGeoPerfProfilingEnabled(boolean value) { safeSetBoolean(NANO_GEO_PERF_PROFILING_ENABLED, value); }
    public static void setNanoGeoPerfLogEverySeconds(int value) { safeSetInt(NANO_GEO_PERF_LOG_EVERY_SECONDS, value); }
    public static void setNanoGeoPerfCompareMode(boolean value) { safeSetBoolean(NANO_GEO_PERF_COMPARE_MODE, value); }
    public static void setNanoGeoPerfTrackAllocations(boolean value) { safeSetBoolean(NANO_GEO_PERF_TRACK_ALLOCATIONS, value); }
    public static void setNanoGeoPerfShowOverlay(boolean value) { safeSetBoolean(NANO_GEO_PERF_SHOW_OVERLAY, value); }
    public static void setNanoGeoDebugUvLogCubes(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_UV_LOG_CUBES, value); }
    public static void setNanoGeoDebugUvRenderChecker(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_UV_RENDER_CHECKER, value); }
    public static void setNanoGeoDebugLogResources(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_LOG_RESOURCES, value); }
    public static void setNanoGeoDebugLogVisibleBones(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_LOG_VISIBLE_BONES, value); }
    public static void setNanoGeoDebugLogBoneTransforms(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_LOG_BONE_TRANSFORMS, value); }
    public static void setNanoGeoDebugPerfEnabled(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_PERF_ENABLED, value); }
    public static void setNanoGeoDebugPerfLogInterval(int value) { safeSetInt(NANO_GEO_DEBUG_PERF_LOG_INTERVAL, value); }
    public static void setNanoGeoDebugPerfLogStatic(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_PERF_LOG_STATIC, value); }
    public static void setNanoGeoDebugRenderAxes(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_RENDER_AXES, value); }
    public static void setNanoGeoDebugShowBonePivots(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_SHOW_BONE_PIVOTS, value); }
    public static void setNanoGeoDebugShowBoneAxes(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_SHOW_BONE_AXES, value); }
    /**
     * null is stored as an empty string.
     */
    public static void setNanoGeoDebugBoneName(String value) { safeSetString(NANO_GEO_DEBUG_BONE_NAME, value); }
    public static void setNanoGeoDebugRenderOnlyBone(String value) { safeSetString(NANO_GEO_DEBUG_RENDER_ONLY_BONE, value); }
    public static void setNanoGeoDebugHideChildren(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_HIDE_CHILDREN, value); }
    public static void setNanoGeoDebugFreezePlayerPose(boolean value) { safeSetBoolean(NANO_GEO_DEBUG_FREEZE_PLAYER_POSE, value); }
    /**
     * The float argument widens, so 0.1f is stored as 0.10000000149011612.
     */
    public static void setNanoGeoDebugForceBoneRotationX(float value) { safeSetDouble(NANO_GEO_DEBUG_FORCE_BONE_ROTATION_X, value); }
    public static void setNanoGeoDebugForceBoneRotationY(float value) { safeSetDouble(NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Y, value); }
    public static void setNanoGeoDebugForceBoneRotationZ(float value) { safeSetDouble(NANO_GEO_DEBUG_FORCE_BONE_ROTATION_Z, value); }
    /**
     * The int is stored as given, -1 included.
     */
    public static void setNanoGeoDebugRenderOnlyCubeIndex(int value) { safeSetInt(NANO_GEO_DEBUG_RENDER_ONLY_CUBE_INDEX, value); }
    public static void setNanoGeoDebugRenderOnlyFace(String value) { safeSetString(NANO_GEO_DEBUG_RENDER_ONLY_FACE, value); }
    public static void setNanoGeoDebugLogUvForBone(String value) { safeSetString(NANO_GEO_DEBUG_LOG_UV_FOR_BONE, value); }

    /**
     * Accepts "#RRGGBB", "0xRRGGBB" or bare hex, with six or eight digits. With eight digits the
     * leading alpha byte is dropped, so the result is always 0xRRGGBB.
     */
    private static int parseRgb(String raw, int fallback) {
        // A null color falls straight back without parsing.
        if (raw == null) {
            return fallback;
        }
        // Surrounding whitespace is removed, so " #D9FAFF " still parses.
        String text = raw.trim();
        // Only one prefix is stripped: "##D9FAFF" leaves "#D9FAFF", seven characters, which falls
        // back at the length check.
        if (text.startsWith("#")) {
            text = text.substring(1);
        } else if (text.startsWith("0x") || text.startsWith("0X")) {
            // Both "0x" and "0X" are accepted; the digits that follow may be upper or lower case.
            text = text.substring(2);
        }
        // Five or seven digits, as in "D9FAF" or "D9FAFF0", fall back here before any parsing.
        if (text.length() != 6 && text.length() != 8) {
            return fallback;
        }
        // Once the length check passes, only non-hex characters can fail the parse.
        try {
            // parseUnsignedInt, because eight digits with a high alpha byte overflow a signed int.
            return Integer.parseUnsignedInt(text, 16) & 0x00FFFFFF;
        } catch (NumberFormatException ignored) {
            // For example "#GGHHII" passes the length check but throws during the parse and yields
            // the fallback.
            return fallback;
        }
    }

    /**
     * ForgeConfigSpec values throw a RuntimeException (IllegalStateException) when read before the
     * config is loaded. Catching it here lets render code query settings at any time.
     */
    private static boolean safeGetBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            // Nothing is cached in this class; every getter call comes through here again.
            return value.get();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * The same catch-and-fallback pattern for int settings.
     */
    private static int safeGetInt(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Used directly by the three rotation getters and through safeGetFloat by every other double
     * setting.
     */
    private static double safeGetDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value.get();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * The double value narrowed for render code, which works in float throughout.
     */
    private static float safeGetFloat(ForgeConfigSpec.DoubleValue value, double fallback) {
        // Values such as 4.0, 4096 or 10000 narrow exactly; 0.1 becomes 0.1f.
        return (float) safeGetDouble(value, fallback);
    }

    /**
     * A null read is treated like a failed one, so callers can call isBlank or equals on the
     * result without a null check.
     */
    private static String safeGetString(ForgeConfigSpec.ConfigValue<String> value, String fallback) {
        try {
            // null gets the same fallback as a thrown read.
            String result = value.get();
            return result == null ? fallback : result;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * A failed enum read returns the given default constant.
     */
    private static <E extends Enum<E>> E safeGetEnum(ForgeConfigSpec.EnumValue<E> value, E fallback) {
        try {
            return value.get();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * set updates the in-memory value and save writes the file. Both run inside the try, so a
     * failed set skips the save, and the caller gets no signal of failure.
     */
    private static void safeSetBoolean(ForgeConfigSpec.BooleanValue value, boolean target) {
        try {
            // set comes first so save writes the new value; with the two lines swapped, the file
            // would get the old one.
            value.set(target);
            // save is skipped when set throws, since both share one try.
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Same pattern for int settings.
     */
    private static void safeSetInt(ForgeConfigSpec.IntValue value, int target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Receives floats already widened by the setters, so 0.1f arrives as 0.10000000149011612.
     */
    private static void safeSetDouble(ForgeConfigSpec.DoubleValue value, double target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * A null string is stored as empty, which every string setting reads as "off" or as "use the
     * default color".
     */
    private static void safeSetString(ForgeConfigSpec.ConfigValue<String> value, String target) {
        try {
            // The empty string replaces null before set, so the stored text is never null.
            value.set(target == null ? "" : target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * A null enum is ignored rather than stored, since Forge would reject it on the next load.
     */
    private static <E extends Enum<E>> void safeSetEnum(ForgeConfigSpec.EnumValue<E> value, E target) {
        // The early return skips both set and save, so the file is not written for a null enum.
        if (target == null) {
            return;
        }
        // A non-null constant takes the same set-then-save path as the other helpers.
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Where the overlay is drawn from. The switch in NanoGeoShaderpackCompatibility has no default
     * branch, so a new constant must be mapped there as well.
     */
    public enum ArmorModeOverlayBackend {
        /** Custom shader normally, dynamic texture compat while a shader pack is active. */
        AUTO,
        /** The project's X-shimmer overlay shader. */
        CUSTOM_SHADER,
        /** The plain overlay texture on a stock shader. */
        TEXTURE_FALLBACK,
        /** CPU-animated dynamic textures on stock shaders, safe under shader packs. */
        DYNAMIC_TEXTURE_COMPAT,
        /** No overlay at all. */
        DISABLED
    }

    /**
     * Pattern drawn by the overlay shader. The shader's branch numbers (5 and 6) are assigned in
     * NanoGeoArmorModeXShimmerShader, not taken from the ordinal.
     */
    public enum ArmorModeOverlayPatternMode {
        /**
         * Neither pattern mode is selected through a setter here; the choice comes from the file.
         */
        NANO_PLASMA_FIELD,
        /**
         * The default pattern mode.
         */
        CHAOTIC_PATCH_FLOW
    }

    /**
     * Patch flow animation. The shader treats both archetype variants alike; only the compat
     * renderer draws SOFT_CLOUD_ARCHETYPES with soft lobes.
     */
    public enum ArmorModePatchFlowVariant {
        /**
         * One of the two archetype variants the shader treats alike.
         */
        FIXED_ARCHETYPE_LOOP,
        /**
         * The default flow variant.
         */
        SOFT_CLOUD_ARCHETYPES,
        /**
         * The third variant, settable through setArmorModePatchFlowVariant like the other two.
         */
        DYNAMIC_RESEED
    }

    /**
     * Pulse centers are read from the frozen pulse_centers.json (the bundled resource, or the copy
     * written by /armormode extract_pulse_centers). That is the only source the loader supports.
     */
    public enum ArmorModePulseCenterSource {
        /**
         * The default, and the only value the pulse center source key accepts.
         */
        FROZEN_JSON
    }

    /**
     * Ring look of a pulse: a plain soft ring, or the distorted electric ring. Force-visible debug
     * mode always uses the electric ring.
     */
    public enum ArmorModePulseVisualMode {
        /**
         * Chosen only through the file, since the visual mode has no setter.
         */
        SIMPLE_RING,
        /**
         * The default ring look.
         */
        CRYSIS_ELECTRIC_RING
    }

    /**
     * Performance presets of the dynamic texture compat backend. The culled presets skip back
     * faces, the composite presets pre-blend the layers into one texture, and UNSHADED_ARMOR_LAYER
     * draws the base layer at full-bright light without shading.
     */
    public enum ArmorModeCompatPerformancePreset {
        /**
         * The default performance preset.
         */
        QUALITY_OPTIMIZED,
        THIRD_PERSON_FAST,
        COMPOSITE_FAST,
        BASE_COMPOSITE_FAST,
        /**
         * The last of the five presets.
         */
        UNSHADED_ARMOR_LAYER
    }

    /**
     * Filtering of the compat pulse textures: SHARP samples nearest, LEGACY_SMOOTH is the older
     * bilinear look.
     */
    public enum ArmorModeCompatPulsePreset {
        /**
         * The default pulse filtering preset.
         */
        SHARP,
        /**
         * The alternative to SHARP, selectable only in the file.
         */
        LEGACY_SMOOTH
    }

    /**
     * Render type of the static debug model. NanoGeoTextureCache switches over every constant, so a
     * new one must be handled there.
     */
    public enum NanoGeoDebugRenderType {
        /**
         * The default debug render type.
         */
        ENTITY_CUTOUT_NO_CULL,
        ENTITY_TRANSLUCENT,
        /**
         * The third constant; any new one would follow it.
         */
        ARMOR_CUTOUT_NO_CULL
    }
}
