/*
 * Declares the client settings of the nanosuit minimap as a Forge config spec, giving each setting
 * a compile-time default, a spec entry, a static getter, a default accessor and a setter. The
 * static initializer defines every entry inside one "minimap" section and then builds SPEC, so
 * BUILDER and the enum defaults must already hold their values when it runs. Reads go through the
 * safeGet helpers, which return the loaded value or, if the entry throws, the matching DEFAULT
 * constant. Writes go through the safeSet helpers, which set the entry, save it straight away and
 * drop any runtime failure. The default accessors return the constants and never touch the spec.
 */
package io.github.zenritor.crysismod.client.minimap.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Static-only holder: the private constructor blocks instances and all state sits in static fields
 * fixed during class initialization, so the first call to any method here runs the whole static
 * block and builds SPEC. Java treats the primitive DEFAULT fields as constant variables, so
 * another class that reads one of them gets the value directly and does not trigger that
 * initialization; reading an enum default, SPEC or any method does trigger it.
 */
public final class NanoMinimapClientConfig {
    /**
     * Used only while the static block runs. It must be declared and assigned above that block,
     * because static initializers run in textual order; declared further down, it would still be
     * null when push is called.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Display defaults. Each constant is passed to define as the entry's default and is also what
     * the matching getter returns when reading the entry fails, so editing one here changes both
     * the value written for a missing key and the fallback. Keep each one inside the bounds given
     * to defineInRange in the static block.
     */
    public static final boolean DEFAULT_MINIMAP_ENABLED = true;
    /**
     * Accepted range is 32 to 2048 blocks. If the value is a half-range as the entry text says,
     * the default of 150 covers 150 blocks each side of the centre, 300 blocks across.
     */
    public static final int DEFAULT_MINIMAP_RANGE_BLOCKS = 150;
    /**
     * Width and height both accept 64 to 512; the defaults 150 by 100 give a landscape 3:2
     * viewport before any scale is applied.
     */
    public static final int DEFAULT_MINIMAP_WIDTH = 150;
    public static final int DEFAULT_MINIMAP_HEIGHT = 100;
    /**
     * Offsets accept -3000 to 3000, so negative values are valid and shift the anchor the other
     * way.
     */
    public static final int DEFAULT_MINIMAP_OFFSET_X = 40;
    public static final int DEFAULT_MINIMAP_OFFSET_Y = 16;
    /**
     * Panel opacity accepts 0.05 to 1.0, so the config cannot set the panel fully transparent,
     * while frame opacity below accepts 0.0. Scale accepts 0.25 to 4.0.
     */
    public static final double DEFAULT_MINIMAP_OPACITY = 0.6D;
    public static final double DEFAULT_MINIMAP_SCALE = 0.7D;
    public static final boolean DEFAULT_MINIMAP_USE_HUD_INERTIA = true;
    public static final boolean DEFAULT_ROTATE_WITH_PLAYER = true;
    public static final boolean DEFAULT_TERRAIN_ENABLED = true;
    /**
     * Unlike the primitive defaults this is an ordinary static field that is assigned during class
     * initialization. It sits above the static block so that defineEnum there receives HIGH; moved
     * below the block, defineEnum would be handed null.
     */
    public static final MinimapTerrainQuality DEFAULT_MINIMAP_TERRAIN_QUALITY = MinimapTerrainQuality.HIGH;
    public static final boolean DEFAULT_MINIMAP_HEIGHT_SHADING_ENABLED = true;
    /**
     * Same ordering rule as the quality default: it has to be assigned before the static block
     * passes it to defineEnum.
     */
    public static final MinimapHeightShadingMode DEFAULT_MINIMAP_HEIGHT_SHADING_MODE = MinimapHeightShadingMode.SIMPLE;
    /**
     * Shading strength accepts 0.0 to 1.0, so 0.5 is the midpoint of its range.
     */
    public static final double DEFAULT_MINIMAP_HEIGHT_SHADING_STRENGTH = 0.5D;
    /**
     * Brightness and contrast accept 0.25 to 2.0 and saturation accepts 0.0 to 2.0, so only
     * saturation can reach zero through the config.
     */
    public static final double DEFAULT_MINIMAP_TERRAIN_BRIGHTNESS = 1.0D;
    public static final double DEFAULT_MINIMAP_TERRAIN_CONTRAST = 1.1D;
    public static final double DEFAULT_MINIMAP_TERRAIN_SATURATION = 1.08D;
    public static final boolean DEFAULT_MINIMAP_WATER_TINT_ENABLED = true;
    public static final boolean DEFAULT_MINIMAP_BIOME_TINT_ENABLED = true;
    /**
     * Cache and queue budget defaults. Accepted ranges: tile size 8 to 64, cached regions 1 to
     * 512, tile updates per tick 1 to 64, queued updates 16 to 8192, retry cooldown 1 to 600
     * ticks. The spec checks each value on its own and does not relate them, so for example a
     * queue cap of 16 with 64 updates per tick is accepted.
     */
    public static final boolean DEFAULT_MINIMAP_USE_REGION_CACHE = true;
    public static final int DEFAULT_MINIMAP_TILE_SIZE = 16;
    public static final int DEFAULT_MINIMAP_MAX_CACHED_REGIONS = 64;
    public static final int DEFAULT_MINIMAP_TILE_UPDATES_PER_TICK = 12;
    public static final int DEFAULT_MINIMAP_MAX_QUEUED_TILE_UPDATES = 512;
    public static final int DEFAULT_MINIMAP_MISSING_TILE_RETRY_COOLDOWN_TICKS = 20;
    public static final boolean DEFAULT_MINIMAP_PRIORITIZE_CENTER_TILES = true;
    /**
     * Accepted range is 256 to 131072; the spec only checks the bounds.
     */
    public static final int DEFAULT_MINIMAP_MAX_SAMPLES_PER_TICK = 8288;
    /**
     * Resolution accepts 64 to 512, update interval 1 to 200 ticks and rows per tick 1 to 512;
     * none of these are checked against each other, so rows per tick may exceed the resolution.
     */
    public static final int DEFAULT_TERRAIN_INTERNAL_RESOLUTION = 128;
    public static final int DEFAULT_TERRAIN_UPDATE_INTERVAL_TICKS = 1;
    public static final int DEFAULT_TERRAIN_ROWS_PER_TICK = 48;
    /**
     * Overscan padding accepts 0 to 128 pixels, so 0 is a valid setting.
     */
    public static final int DEFAULT_MINIMAP_ROTATION_OVERSCAN_PADDING = 8;
    public static final boolean DEFAULT_TERRAIN_USE_LOADED_CHUNKS_ONLY = true;
    public static final boolean DEFAULT_MINIMAP_SHOW_PLAYER_MARKER = true;
    public static final boolean DEFAULT_MINIMAP_SHOW_TARGET_MARKER = true;
    public static final boolean DEFAULT_MINIMAP_SHOW_MARKED_ENTITIES = true;
    public static final boolean DEFAULT_MINIMAP_SHOW_NEARBY_ENTITIES = true;
    /**
     * Nearby scan range accepts 8 to 512 blocks, scan interval 1 to 200 ticks and the marker cap 1
     * to 256.
     */
    public static final int DEFAULT_MINIMAP_NEARBY_ENTITY_RANGE = 150;
    public static final int DEFAULT_MINIMAP_NEARBY_ENTITY_UPDATE_INTERVAL_TICKS = 20;
    public static final int DEFAULT_MINIMAP_MAX_NEARBY_ENTITY_MARKERS = 60;
    /**
     * Vertical limit accepts 1 to 256 and fade start 0 to 255. The defaults keep start (8) below
     * limit (20), but the spec does not require this: a start of 30 with a limit of 20 passes
     * validation.
     */
    public static final int DEFAULT_MINIMAP_ENTITY_VERTICAL_LIMIT = 20;
    public static final int DEFAULT_MINIMAP_ENTITY_VERTICAL_FADE_START = 8;
    /**
     * Both fade amounts accept 0.0 to 1.0.
     */
    public static final double DEFAULT_MINIMAP_ENTITY_VERTICAL_FADE_STRENGTH = 0.75D;
    public static final double DEFAULT_MINIMAP_ENTITY_UNDERGROUND_FADE = 0.3D;
    public static final boolean DEFAULT_MINIMAP_TARGET_IGNORE_VERTICAL_LIMIT = true;
    public static final boolean DEFAULT_MINIMAP_MARKED_IGNORE_VERTICAL_LIMIT = true;
    public static final boolean DEFAULT_MINIMAP_SURFACE_AWARE_NEARBY = true;
    public static final boolean DEFAULT_MINIMAP_CLAMP_MARKERS_TO_BOUNDS = true;
    /**
     * Marker scale accepts 0.25 to 4.0 and marker opacity 0.05 to 1.0, while highlight opacity
     * accepts 0.0, so the highlight can be set fully transparent but markers cannot.
     */
    public static final double DEFAULT_MINIMAP_MARKER_SCALE = 1.0D;
    public static final double DEFAULT_MINIMAP_MARKER_OPACITY = 1.0D;
    public static final double DEFAULT_MINIMAP_MARKED_HIGHLIGHT_OPACITY = 1.0D;
    public static final boolean DEFAULT_MINIMAP_USE_ENTITY_ICONS = true;
    /**
     * Icon size accepts 8 to 16, so the default of 8 sits at the lower bound; icon opacity accepts
     * 0.05 to 1.0.
     */
    public static final int DEFAULT_MINIMAP_ENTITY_ICON_SIZE = 8;
    public static final double DEFAULT_MINIMAP_ENTITY_ICON_OPACITY = 1.0D;
    public static final boolean DEFAULT_MINIMAP_FALLBACK_ENTITY_MARKERS = true;
    public static final boolean DEFAULT_MINIMAP_FRAME_ENABLED = true;
    /**
     * Frame opacity accepts 0.0 to 1.0.
     */
    public static final double DEFAULT_MINIMAP_FRAME_OPACITY = 0.7D;

    /**
     * Perspective defaults. The three perspective amounts and the edge arc all accept -1.0 to 1.0,
     * so the negative defaults -0.19 and -0.09 are valid. An axis Y of 0.0 sits at the centre of
     * its range.
     */
    public static final boolean DEFAULT_MINIMAP_PERSPECTIVE_ENABLED = true;
    public static final double DEFAULT_MINIMAP_PERSPECTIVE_RIGHT_SIDE = -0.19D;
    public static final double DEFAULT_MINIMAP_PERSPECTIVE_AXIS_X = 0.07D;
    public static final double DEFAULT_MINIMAP_PERSPECTIVE_AXIS_Y = 0.0D;
    public static final double DEFAULT_MINIMAP_EDGE_ARC_TOP_BOTTOM = -0.09D;
    public static final boolean DEFAULT_MINIMAP_PERSPECTIVE_DEBUG_BOUNDS = false;

    /**
     * Diagnostic defaults. Every one is false, so a freshly written config leaves all debug
     * drawing, tracing, freezing and forced terrain modes off until a key is changed.
     */
    public static final boolean DEFAULT_DEBUG_MINIMAP_BOUNDS = false;
    public static final boolean DEFAULT_DEBUG_MINIMAP_PERFORMANCE = false;
    public static final boolean DEFAULT_DEBUG_MINIMAP_CACHE = false;
    public static final boolean DEFAULT_DEBUG_MINIMAP_MARKERS = false;
    public static final boolean DEFAULT_DEBUG_FORCE_TERRAIN_REFRESH = false;
    public static final boolean DEFAULT_DEBUG_FORCE_SOLID_TERRAIN = false;
    public static final boolean DEFAULT_DEBUG_FORCE_CHECKERBOARD_TERRAIN = false;
    public static final boolean DEFAULT_DEBUG_DISABLE_REGION_CACHE = false;
    public static final boolean DEFAULT_DEBUG_DISABLE_TILE_QUEUE = false;
    public static final boolean DEFAULT_DEBUG_SHOW_ONLY_FRONT_TEXTURE = false;
    public static final boolean DEFAULT_DEBUG_SHOW_TERRAIN_ONLY = false;
    public static final boolean DEFAULT_DEBUG_DISABLE_MINIMAP_MASK = false;
    public static final boolean DEFAULT_DEBUG_DRAW_MINIMAP_MASK_BOUNDS = false;
    public static final boolean DEFAULT_DEBUG_FORCE_QUEUE_VISIBLE_TILES = false;
    public static final boolean DEFAULT_DEBUG_FORCE_RESAMPLE_VISIBLE_TILES = false;
    public static final boolean DEFAULT_DEBUG_MINIMAP_RENDER_TRACE = false;
    public static final boolean DEFAULT_DEBUG_FREEZE_HUD_INERTIA = false;
    public static final boolean DEFAULT_DEBUG_FREEZE_MAP_WORLD_MOVEMENT = false;
    public static final boolean DEFAULT_DEBUG_FREEZE_TERRAIN_SOURCE_OFFSET = false;
    public static final boolean DEFAULT_DEBUG_DISABLE_POSE_STACK_IN_MINIMAP = false;
    public static final boolean DEFAULT_DEBUG_FORCE_MANUAL_VIEWPORT_COORDINATES = false;
    public static final boolean DEFAULT_DEBUG_DRAW_TERRAIN_BOUNDS = false;
    public static final boolean DEFAULT_DEBUG_DRAW_FRAME_BOUNDS = false;
    public static final boolean DEFAULT_DEBUG_DRAW_MARKER_BOUNDS = false;
    public static final boolean DEFAULT_DEBUG_DRAW_SCISSOR_BOUNDS = false;
    public static final boolean DEFAULT_DEBUG_LOG_MINIMAP_TRACE_ONCE_PER_SECOND = false;
    public static final boolean DEFAULT_DEBUG_MINIMAP_COLORS = false;

    /**
     * Entry handles into the spec, each assigned exactly once in the static block. In this class
     * they are read only through the safeGet helpers and written only through the safeSet helpers,
     * so every access from here goes through the fallback and exception handling.
     */
    private static final ForgeConfigSpec.BooleanValue MINIMAP_ENABLED;
    private static final ForgeConfigSpec.IntValue MINIMAP_RANGE_BLOCKS;
    private static final ForgeConfigSpec.IntValue MINIMAP_WIDTH;
    private static final ForgeConfigSpec.IntValue MINIMAP_HEIGHT;
    private static final ForgeConfigSpec.IntValue MINIMAP_OFFSET_X;
    private static final ForgeConfigSpec.IntValue MINIMAP_OFFSET_Y;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_OPACITY;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_SCALE;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_USE_HUD_INERTIA;
    private static final ForgeConfigSpec.BooleanValue ROTATE_WITH_PLAYER;
    private static final ForgeConfigSpec.BooleanValue TERRAIN_ENABLED;
    /**
     * Typed enum entries, so get returns the constant itself and safeGetEnum needs no name lookup
     * or unboxing.
     */
    private static final ForgeConfigSpec.EnumValue<MinimapTerrainQuality> MINIMAP_TERRAIN_QUALITY;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_HEIGHT_SHADING_ENABLED;
    private static final ForgeConfigSpec.EnumValue<MinimapHeightShadingMode> MINIMAP_HEIGHT_SHADING_MODE;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_HEIGHT_SHADING_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_TERRAIN_BRIGHTNESS;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_TERRAIN_CONTRAST;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_TERRAIN_SATURATION;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_WATER_TINT_ENABLED;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_BIOME_TINT_ENABLED;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_USE_REGION_CACHE;
    private static final ForgeConfigSpec.IntValue MINIMAP_TILE_SIZE;
    private static final ForgeConfigSpec.IntValue MINIMAP_MAX_CACHED_REGIONS;
    private static final ForgeConfigSpec.IntValue MINIMAP_TILE_UPDATES_PER_TICK;
    private static final ForgeConfigSpec.IntValue MINIMAP_MAX_QUEUED_TILE_UPDATES;
    private static final ForgeConfigSpec.IntValue MINIMAP_MISSING_TILE_RETRY_COOLDOWN_TICKS;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_PRIORITIZE_CENTER_TILES;
    private static final ForgeConfigSpec.IntValue MINIMAP_MAX_SAMPLES_PER_TICK;
    /**
     * Terrain sampling entries. Their getters return the stored value as is, so code using them
     * relies on the bounds set by defineInRange.
     */
    private static final ForgeConfigSpec.IntValue TERRAIN_INTERNAL_RESOLUTION;
    private static final ForgeConfigSpec.IntValue TERRAIN_UPDATE_INTERVAL_TICKS;
    private static final ForgeConfigSpec.IntValue TERRAIN_ROWS_PER_TICK;
    private static final ForgeConfigSpec.IntValue MINIMAP_ROTATION_OVERSCAN_PADDING;
    private static final ForgeConfigSpec.BooleanValue TERRAIN_USE_LOADED_CHUNKS_ONLY;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_SHOW_PLAYER_MARKER;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_SHOW_TARGET_MARKER;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_SHOW_MARKED_ENTITIES;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_SHOW_NEARBY_ENTITIES;
    private static final ForgeConfigSpec.IntValue MINIMAP_NEARBY_ENTITY_RANGE;
    private static final ForgeConfigSpec.IntValue MINIMAP_NEARBY_ENTITY_UPDATE_INTERVAL_TICKS;
    private static final ForgeConfigSpec.IntValue MINIMAP_MAX_NEARBY_ENTITY_MARKERS;
    private static final ForgeConfigSpec.IntValue MINIMAP_ENTITY_VERTICAL_LIMIT;
    private static final ForgeConfigSpec.IntValue MINIMAP_ENTITY_VERTICAL_FADE_START;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_ENTITY_VERTICAL_FADE_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_ENTITY_UNDERGROUND_FADE;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_TARGET_IGNORE_VERTICAL_LIMIT;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_MARKED_IGNORE_VERTICAL_LIMIT;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_SURFACE_AWARE_NEARBY;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_CLAMP_MARKERS_TO_BOUNDS;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_MARKER_SCALE;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_MARKER_OPACITY;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_MARKED_HIGHLIGHT_OPACITY;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_USE_ENTITY_ICONS;
    private static final ForgeConfigSpec.IntValue MINIMAP_ENTITY_ICON_SIZE;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_ENTITY_ICON_OPACITY;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_FALLBACK_ENTITY_MARKERS;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_FRAME_ENABLED;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_FRAME_OPACITY;
    /**
     * Perspective entries sit in the same minimap section as the rest; the blank line in the
     * static block does not start a new section.
     */
    private static final ForgeConfigSpec.BooleanValue MINIMAP_PERSPECTIVE_ENABLED;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_PERSPECTIVE_RIGHT_SIDE;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_PERSPECTIVE_AXIS_X;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_PERSPECTIVE_AXIS_Y;
    private static final ForgeConfigSpec.DoubleValue MINIMAP_EDGE_ARC_TOP_BOTTOM;
    private static final ForgeConfigSpec.BooleanValue MINIMAP_PERSPECTIVE_DEBUG_BOUNDS;
    /**
     * Diagnostic entries, all BooleanValue; each pairs with one DEBUG default and one getter,
     * default accessor and setter below.
     */
    private static final ForgeConfigSpec.BooleanValue DEBUG_MINIMAP_BOUNDS;
    private static final ForgeConfigSpec.BooleanValue DEBUG_MINIMAP_PERFORMANCE;
    private static final ForgeConfigSpec.BooleanValue DEBUG_MINIMAP_CACHE;
    private static final ForgeConfigSpec.BooleanValue DEBUG_MINIMAP_MARKERS;
    private static final ForgeConfigSpec.BooleanValue DEBUG_FORCE_TERRAIN_REFRESH;
    private static final ForgeConfigSpec.BooleanValue DEBUG_FORCE_SOLID_TERRAIN;
    private static final ForgeConfigSpec.BooleanValue DEBUG_FORCE_CHECKERBOARD_TERRAIN;
    private static final ForgeConfigSpec.BooleanValue DEBUG_DISABLE_REGION_CACHE;
    private static final ForgeConfigSpec.BooleanValue DEBUG_DISABLE_TILE_QUEUE;
    private static final ForgeConfigSpec.BooleanValue DEBUG_SHOW_ONLY_FRONT_TEXTURE;
    private static final ForgeConfigSpec.BooleanValue DEBUG_SHOW_TERRAIN_ONLY;
    private static final ForgeConfigSpec.BooleanValue DEBUG_DISABLE_MINIMAP_MASK;
    private static final ForgeConfigSpec.BooleanValue DEBUG_DRAW_MINIMAP_MASK_BOUNDS;
    private static final ForgeConfigSpec.BooleanValue DEBUG_FORCE_QUEUE_VISIBLE_TILES;
    private static final ForgeConfigSpec.BooleanValue DEBUG_FORCE_RESAMPLE_VISIBLE_TILES;
    private static final ForgeConfigSpec.BooleanValue DEBUG_MINIMAP_RENDER_TRACE;
    private static final ForgeConfigSpec.BooleanValue DEBUG_FREEZE_HUD_INERTIA;
    private static final ForgeConfigSpec.BooleanValue DEBUG_FREEZE_MAP_WORLD_MOVEMENT;
    private static final ForgeConfigSpec.BooleanValue DEBUG_FREEZE_TERRAIN_SOURCE_OFFSET;
    private static final ForgeConfigSpec.BooleanValue DEBUG_DISABLE_POSE_STACK_IN_MINIMAP;
    private static final ForgeConfigSpec.BooleanValue DEBUG_FORCE_MANUAL_VIEWPORT_COORDINATES;
    private static final ForgeConfigSpec.BooleanValue DEBUG_DRAW_TERRAIN_BOUNDS;
    private static final ForgeConfigSpec.BooleanValue DEBUG_DRAW_FRAME_BOUNDS;
    private static final ForgeConfigSpec.BooleanValue DEBUG_DRAW_MARKER_BOUNDS;
    private static final ForgeConfigSpec.BooleanValue DEBUG_DRAW_SCISSOR_BOUNDS;
    private static final ForgeConfigSpec.BooleanValue DEBUG_LOG_MINIMAP_TRACE_ONCE_PER_SECOND;
    private static final ForgeConfigSpec.BooleanValue DEBUG_MINIMAP_COLORS;

    /**
     * The spec built from every entry above, assigned last in the static block. The entries hold
     * stored values only once a config file has been loaded against this spec; before that their
     * get calls can throw and the getters return the DEFAULT constants.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        // Every define between this push and the matching pop is placed in the minimap section, so
        // each key's path is minimap.<key>. Moving an entry outside this pair changes its path,
        // and a value already saved under the old path would no longer be read.
        BUILDER.push("minimap");
        // define returns the typed handle and records the default and the comment text that is
        // written into the file.
        MINIMAP_ENABLED = BUILDER.comment("Master switch for the custom nanosuit minimap.").define("minimapEnabled", DEFAULT_MINIMAP_ENABLED);
        // defineInRange records the default with a lower and upper bound. Keep each default inside
        // its bounds; here 150 lies within 32..2048, and the same holds for every ranged entry
        // below.
        MINIMAP_RANGE_BLOCKS = BUILDER.comment("Half-range in world blocks represented by minimap.").defineInRange("minimapRangeBlocks", DEFAULT_MINIMAP_RANGE_BLOCKS, 32, 2048);
        MINIMAP_WIDTH = BUILDER.comment("Minimap viewport width in UI pixels before scale.").defineInRange("minimapWidth", DEFAULT_MINIMAP_WIDTH, 64, 512);
        MINIMAP_HEIGHT = BUILDER.comment("Minimap viewport height in UI pixels before scale.").defineInRange("minimapHeight", DEFAULT_MINIMAP_HEIGHT, 64, 512);
        // Offsets are the only integer entries that accept negative values.
        MINIMAP_OFFSET_X = BUILDER.comment("Minimap offset X from bottom-left anchor.").defineInRange("minimapOffsetX", DEFAULT_MINIMAP_OFFSET_X, -3000, 3000);
        MINIMAP_OFFSET_Y = BUILDER.comment("Minimap offset Y from bottom-left anchor.").defineInRange("minimapOffsetY", DEFAULT_MINIMAP_OFFSET_Y, -3000, 3000);
        // Doubles use the double overload of defineInRange, so the bounds 0.05 and 1.0 are
        // compared as doubles.
        MINIMAP_OPACITY = BUILDER.comment("Minimap panel opacity.").defineInRange("minimapOpacity", DEFAULT_MINIMAP_OPACITY, 0.05D, 1.0D);
        MINIMAP_SCALE = BUILDER.comment("Minimap scale factor.").defineInRange("minimapScale", DEFAULT_MINIMAP_SCALE, 0.25D, 4.0D);
        MINIMAP_USE_HUD_INERTIA = BUILDER.comment("Apply nanosuit HUD inertia offset to minimap anchor.").define("minimapUseHudInertia", DEFAULT_MINIMAP_USE_HUD_INERTIA);
        // Stored as a plain boolean; the heading-up behaviour itself is not decided in this class.
        ROTATE_WITH_PLAYER = BUILDER.comment("Heading-up mode: rotate map content by player yaw.").define("rotateWithPlayer", DEFAULT_ROTATE_WITH_PLAYER);
        TERRAIN_ENABLED = BUILDER.comment("Enable terrain sampling layer.").define("terrainEnabled", DEFAULT_TERRAIN_ENABLED);
        // defineEnum takes its type from the default's class, which is why the default must be
        // non-null when this runs; the value is stored in the file by constant name.
        MINIMAP_TERRAIN_QUALITY = BUILDER.comment("Terrain color pipeline quality preset.").defineEnum("minimapTerrainQuality", DEFAULT_MINIMAP_TERRAIN_QUALITY);
        MINIMAP_HEIGHT_SHADING_ENABLED = BUILDER.comment("Enable terrain height shading in sampling pipeline.").define("minimapHeightShadingEnabled", DEFAULT_MINIMAP_HEIGHT_SHADING_ENABLED);
        MINIMAP_HEIGHT_SHADING_MODE = BUILDER.comment("Height shading mode for minimap terrain.").defineEnum("minimapHeightShadingMode", DEFAULT_MINIMAP_HEIGHT_SHADING_MODE);
        // Strength, brightness, contrast and saturation all use double bounds; the shading mode is
        // a separate enum entry defined just above.
        MINIMAP_HEIGHT_SHADING_STRENGTH = BUILDER.comment("Height shading intensity multiplier.").defineInRange("minimapHeightShadingStrength", DEFAULT_MINIMAP_HEIGHT_SHADING_STRENGTH, 0.0D, 1.0D);
        MINIMAP_TERRAIN_BRIGHTNESS = BUILDER.comment("Terrain color brightness multiplier.").defineInRange("minimapTerrainBrightness", DEFAULT_MINIMAP_TERRAIN_BRIGHTNESS, 0.25D, 2.0D);
        MINIMAP_TERRAIN_CONTRAST = BUILDER.comment("Terrain color contrast multiplier.").defineInRange("minimapTerrainContrast", DEFAULT_MINIMAP_TERRAIN_CONTRAST, 0.25D, 2.0D);
        MINIMAP_TERRAIN_SATURATION = BUILDER.comment("Terrain color saturation multiplier.").defineInRange("minimapTerrainSaturation", DEFAULT_MINIMAP_TERRAIN_SATURATION, 0.0D, 2.0D);
        MINIMAP_WATER_TINT_ENABLED = BUILDER.comment("Apply dedicated water tinting for minimap terrain colors.").define("minimapWaterTintEnabled", DEFAULT_MINIMAP_WATER_TINT_ENABLED);
        MINIMAP_BIOME_TINT_ENABLED = BUILDER.comment("Apply biome tinting for grass/foliage/water when supported.").define("minimapBiomeTintEnabled", DEFAULT_MINIMAP_BIOME_TINT_ENABLED);
        MINIMAP_USE_REGION_CACHE = BUILDER.comment("Use in-memory region/tile cache for minimap terrain.").define("minimapUseRegionCache", DEFAULT_MINIMAP_USE_REGION_CACHE);
        // Tile size bounds are 8 to 64; nothing here forces a power of two, so a value such as 24
        // is accepted.
        MINIMAP_TILE_SIZE = BUILDER.comment("Tile size in minimap pixels for region cache.").defineInRange("minimapTileSize", DEFAULT_MINIMAP_TILE_SIZE, 8, 64);
        MINIMAP_MAX_CACHED_REGIONS = BUILDER.comment("Maximum in-memory cached minimap regions.").defineInRange("minimapMaxCachedRegions", DEFAULT_MINIMAP_MAX_CACHED_REGIONS, 1, 512);
        MINIMAP_TILE_UPDATES_PER_TICK = BUILDER.comment("How many minimap tiles are sampled per client tick.").defineInRange("minimapTileUpdatesPerTick", DEFAULT_MINIMAP_TILE_UPDATES_PER_TICK, 1, 64);
        // The queue cap has the widest integer range in this block after the sample cap, 16 to
        // 8192.
        MINIMAP_MAX_QUEUED_TILE_UPDATES = BUILDER.comment("Maximum queued tile update requests per rebuild cycle.").defineInRange("minimapMaxQueuedTileUpdates", DEFAULT_MINIMAP_MAX_QUEUED_TILE_UPDATES, 16, 8192);
        MINIMAP_MISSING_TILE_RETRY_COOLDOWN_TICKS = BUILDER.comment("Retry cooldown for missing/unloaded tile chunks.").defineInRange("minimapMissingTileRetryCooldownTicks", DEFAULT_MINIMAP_MISSING_TILE_RETRY_COOLDOWN_TICKS, 1, 600);
        MINIMAP_PRIORITIZE_CENTER_TILES = BUILDER.comment("Prioritize tile updates close to minimap center.").define("minimapPrioritizeCenterTiles", DEFAULT_MINIMAP_PRIORITIZE_CENTER_TILES);
        // The largest upper bound in the whole spec: 131072 samples per tick.
        MINIMAP_MAX_SAMPLES_PER_TICK = BUILDER.comment("Hard cap for terrain samples per client tick.").defineInRange("minimapMaxSamplesPerTick", DEFAULT_MINIMAP_MAX_SAMPLES_PER_TICK, 256, 131072);
        TERRAIN_INTERNAL_RESOLUTION = BUILDER.comment("Internal terrain texture resolution.").defineInRange("terrainInternalResolution", DEFAULT_TERRAIN_INTERNAL_RESOLUTION, 64, 512);
        // A lower bound of 1 means the interval can never be 0 through the config.
        TERRAIN_UPDATE_INTERVAL_TICKS = BUILDER.comment("Minimum ticks between terrain updates.").defineInRange("terrainUpdateIntervalTicks", DEFAULT_TERRAIN_UPDATE_INTERVAL_TICKS, 1, 200);
        TERRAIN_ROWS_PER_TICK = BUILDER.comment("How many terrain rows are sampled each client tick.").defineInRange("terrainRowsPerTick", DEFAULT_TERRAIN_ROWS_PER_TICK, 1, 512);
        // A lower bound of 0 lets padding be switched off completely.
        MINIMAP_ROTATION_OVERSCAN_PADDING = BUILDER.comment("Extra minimap terrain source padding (pixels) to avoid corner holes when rotating.").defineInRange("minimapRotationOverscanPadding", DEFAULT_MINIMAP_ROTATION_OVERSCAN_PADDING, 0, 128);
        TERRAIN_USE_LOADED_CHUNKS_ONLY = BUILDER.comment("Use only already loaded chunks for sampling.").define("terrainUseLoadedChunksOnly", DEFAULT_TERRAIN_USE_LOADED_CHUNKS_ONLY);
        MINIMAP_SHOW_PLAYER_MARKER = BUILDER.comment("Render player marker on minimap.").define("minimapShowPlayerMarker", DEFAULT_MINIMAP_SHOW_PLAYER_MARKER);
        MINIMAP_SHOW_TARGET_MARKER = BUILDER.comment("Render current Nano Visor target marker on minimap.").define("minimapShowTargetMarker", DEFAULT_MINIMAP_SHOW_TARGET_MARKER);
        MINIMAP_SHOW_MARKED_ENTITIES = BUILDER.comment("Render glowing/marked entities on minimap.").define("minimapShowMarkedEntities", DEFAULT_MINIMAP_SHOW_MARKED_ENTITIES);
        MINIMAP_SHOW_NEARBY_ENTITIES = BUILDER.comment("Render nearby living entities on minimap.").define("minimapShowNearbyEntities", DEFAULT_MINIMAP_SHOW_NEARBY_ENTITIES);
        // Nearby range can go up to 512 blocks, above the default minimap half-range of 150; the
        // two values are not linked.
        MINIMAP_NEARBY_ENTITY_RANGE = BUILDER.comment("Nearby marker scan range in blocks.").defineInRange("minimapNearbyEntityRange", DEFAULT_MINIMAP_NEARBY_ENTITY_RANGE, 8, 512);
        MINIMAP_NEARBY_ENTITY_UPDATE_INTERVAL_TICKS = BUILDER.comment("Nearby marker scan interval in ticks.").defineInRange("minimapNearbyEntityUpdateIntervalTicks", DEFAULT_MINIMAP_NEARBY_ENTITY_UPDATE_INTERVAL_TICKS, 1, 200);
        MINIMAP_MAX_NEARBY_ENTITY_MARKERS = BUILDER.comment("Maximum nearby entity markers.").defineInRange("minimapMaxNearbyEntityMarkers", DEFAULT_MINIMAP_MAX_NEARBY_ENTITY_MARKERS, 1, 256);
        // Upper bound 256 here against 255 for fade start on the next entry.
        MINIMAP_ENTITY_VERTICAL_LIMIT = BUILDER.comment("Max Y-distance for nearby entity markers.").defineInRange("minimapEntityVerticalLimit", DEFAULT_MINIMAP_ENTITY_VERTICAL_LIMIT, 1, 256);
        MINIMAP_ENTITY_VERTICAL_FADE_START = BUILDER.comment("Start Y-distance where nearby marker depth fade begins.").defineInRange("minimapEntityVerticalFadeStart", DEFAULT_MINIMAP_ENTITY_VERTICAL_FADE_START, 0, 255);
        // Both fade amounts on this and the next line accept the full 0.0 to 1.0 range.
        MINIMAP_ENTITY_VERTICAL_FADE_STRENGTH = BUILDER.comment("Strength of Y-depth fade for nearby entities.").defineInRange("minimapEntityVerticalFadeStrength", DEFAULT_MINIMAP_ENTITY_VERTICAL_FADE_STRENGTH, 0.0D, 1.0D);
        MINIMAP_ENTITY_UNDERGROUND_FADE = BUILDER.comment("Extra fade for entities below surface.").defineInRange("minimapEntityUndergroundFade", DEFAULT_MINIMAP_ENTITY_UNDERGROUND_FADE, 0.0D, 1.0D);
        // The two ignore flags are separate entries, so target and marked markers can follow the
        // vertical limit independently.
        MINIMAP_TARGET_IGNORE_VERTICAL_LIMIT = BUILDER.comment("Ignore Y-limit for current target marker.").define("minimapTargetIgnoreVerticalLimit", DEFAULT_MINIMAP_TARGET_IGNORE_VERTICAL_LIMIT);
        MINIMAP_MARKED_IGNORE_VERTICAL_LIMIT = BUILDER.comment("Ignore Y-limit for marked entity markers.").define("minimapMarkedIgnoreVerticalLimit", DEFAULT_MINIMAP_MARKED_IGNORE_VERTICAL_LIMIT);
        MINIMAP_SURFACE_AWARE_NEARBY = BUILDER.comment("When player is near surface, underground nearby entities get extra fade.").define("minimapSurfaceAwareNearby", DEFAULT_MINIMAP_SURFACE_AWARE_NEARBY);
        MINIMAP_CLAMP_MARKERS_TO_BOUNDS = BUILDER.comment("Clamp out-of-range markers to minimap bounds.").define("minimapClampMarkersToBounds", DEFAULT_MINIMAP_CLAMP_MARKERS_TO_BOUNDS);
        // Marker scale accepts 0.25 to 4.0, the same bounds as the minimap scale entry.
        MINIMAP_MARKER_SCALE = BUILDER.comment("Global minimap marker scale.").defineInRange("minimapMarkerScale", DEFAULT_MINIMAP_MARKER_SCALE, 0.25D, 4.0D);
        MINIMAP_MARKER_OPACITY = BUILDER.comment("Global minimap marker opacity.").defineInRange("minimapMarkerOpacity", DEFAULT_MINIMAP_MARKER_OPACITY, 0.05D, 1.0D);
        // Lower bound 0.0, unlike marker opacity on the line above, whose lower bound is 0.05.
        MINIMAP_MARKED_HIGHLIGHT_OPACITY = BUILDER.comment("Opacity multiplier for marked-entity minimap frame.").defineInRange("minimapMarkedHighlightOpacity", DEFAULT_MINIMAP_MARKED_HIGHLIGHT_OPACITY, 0.0D, 1.0D);
        MINIMAP_USE_ENTITY_ICONS = BUILDER.comment("Use entity icon atlas for minimap entity markers.").define("minimapUseEntityIcons", DEFAULT_MINIMAP_USE_ENTITY_ICONS);
        // The narrowest integer range in the spec, 8 to 16.
        MINIMAP_ENTITY_ICON_SIZE = BUILDER.comment("Draw size of minimap entity icons.").defineInRange("minimapEntityIconSize", DEFAULT_MINIMAP_ENTITY_ICON_SIZE, 8, 16);
        MINIMAP_ENTITY_ICON_OPACITY = BUILDER.comment("Opacity multiplier for minimap entity icons.").defineInRange("minimapEntityIconOpacity", DEFAULT_MINIMAP_ENTITY_ICON_OPACITY, 0.05D, 1.0D);
        MINIMAP_FALLBACK_ENTITY_MARKERS = BUILDER.comment("Draw primitive fallback marker when entity icon is missing.").define("minimapFallbackEntityMarkers", DEFAULT_MINIMAP_FALLBACK_ENTITY_MARKERS);
        MINIMAP_FRAME_ENABLED = BUILDER.comment("Render minimap frame/border layer.").define("minimapFrameEnabled", DEFAULT_MINIMAP_FRAME_ENABLED);
        // Lower bound 0.0, so the frame can be set fully transparent while the frame entry stays
        // enabled.
        MINIMAP_FRAME_OPACITY = BUILDER.comment("Opacity multiplier for minimap frame/border layer.").defineInRange("minimapFrameOpacity", DEFAULT_MINIMAP_FRAME_OPACITY, 0.0D, 1.0D);

        // The perspective entries and the debug entries that follow remain inside the minimap
        // section opened by push; only pop below leaves it.
        MINIMAP_PERSPECTIVE_ENABLED = BUILDER.comment("Enable visual post-transform perspective for minimap group.").define("minimapPerspectiveEnabled", DEFAULT_MINIMAP_PERSPECTIVE_ENABLED);
        // Each of the four perspective doubles uses the symmetric range -1.0 to 1.0.
        MINIMAP_PERSPECTIVE_RIGHT_SIDE = BUILDER.comment("Perspective right side amount (-1..1).").defineInRange("minimapPerspectiveRightSide", DEFAULT_MINIMAP_PERSPECTIVE_RIGHT_SIDE, -1.0D, 1.0D);
        MINIMAP_PERSPECTIVE_AXIS_X = BUILDER.comment("Perspective X-axis amount (-1..1).").defineInRange("minimapPerspectiveAxisX", DEFAULT_MINIMAP_PERSPECTIVE_AXIS_X, -1.0D, 1.0D);
        MINIMAP_PERSPECTIVE_AXIS_Y = BUILDER.comment("Perspective Y-axis amount (-1..1).").defineInRange("minimapPerspectiveAxisY", DEFAULT_MINIMAP_PERSPECTIVE_AXIS_Y, -1.0D, 1.0D);
        MINIMAP_EDGE_ARC_TOP_BOTTOM = BUILDER.comment("Top/bottom edge arc amount applied symmetrically around edge centers (-1..1).").defineInRange("minimapEdgeArcTopBottom", DEFAULT_MINIMAP_EDGE_ARC_TOP_BOTTOM, -1.0D, 1.0D);
        MINIMAP_PERSPECTIVE_DEBUG_BOUNDS = BUILDER.comment("Draw perspective-transformed minimap debug bounds.").define("minimapPerspectiveDebugBounds", DEFAULT_MINIMAP_PERSPECTIVE_DEBUG_BOUNDS);

        // The diagnostic keys all use define with a false default, so none carries a range and any
        // boolean is accepted.
        DEBUG_MINIMAP_BOUNDS = BUILDER.comment("Draw minimap viewport debug bounds.").define("debugMinimapBounds", DEFAULT_DEBUG_MINIMAP_BOUNDS);
        DEBUG_MINIMAP_PERFORMANCE = BUILDER.comment("Draw minimap performance/debug text.").define("debugMinimapPerformance", DEFAULT_DEBUG_MINIMAP_PERFORMANCE);
        DEBUG_MINIMAP_CACHE = BUILDER.comment("Draw minimap region/tile cache diagnostics.").define("debugMinimapCache", DEFAULT_DEBUG_MINIMAP_CACHE);
        DEBUG_MINIMAP_MARKERS = BUILDER.comment("Draw minimap marker diagnostics.").define("debugMinimapMarkers", DEFAULT_DEBUG_MINIMAP_MARKERS);
        // Stored like any other boolean; nothing in this class sets it back to false after it is
        // read.
        DEBUG_FORCE_TERRAIN_REFRESH = BUILDER.comment("Force a one-time terrain refresh on next client tick.").define("debugForceTerrainRefresh", DEFAULT_DEBUG_FORCE_TERRAIN_REFRESH);
        DEBUG_FORCE_SOLID_TERRAIN = BUILDER.comment("Debug: render solid terrain instead of sampled texture.").define("debugForceSolidTerrain", DEFAULT_DEBUG_FORCE_SOLID_TERRAIN);
        DEBUG_FORCE_CHECKERBOARD_TERRAIN = BUILDER.comment("Debug: render checkerboard terrain instead of sampled texture.").define("debugForceCheckerboardTerrain", DEFAULT_DEBUG_FORCE_CHECKERBOARD_TERRAIN);
        DEBUG_DISABLE_REGION_CACHE = BUILDER.comment("Debug: disable region/tile cache and force window mode.").define("debugDisableRegionCache", DEFAULT_DEBUG_DISABLE_REGION_CACHE);
        DEBUG_DISABLE_TILE_QUEUE = BUILDER.comment("Debug: disable tile queue processing (render front texture only).").define("debugDisableTileQueue", DEFAULT_DEBUG_DISABLE_TILE_QUEUE);
        DEBUG_SHOW_ONLY_FRONT_TEXTURE = BUILDER.comment("Debug: render only terrain front texture (no markers/frame).").define("debugShowOnlyFrontTexture", DEFAULT_DEBUG_SHOW_ONLY_FRONT_TEXTURE);
        DEBUG_SHOW_TERRAIN_ONLY = BUILDER.comment("Debug: render terrain layer only (no frame/markers/background/scissor).").define("debugShowTerrainOnly", DEFAULT_DEBUG_SHOW_TERRAIN_ONLY);
        DEBUG_DISABLE_MINIMAP_MASK = BUILDER.comment("Debug: disable minimap clipping mask/scissor.").define("debugDisableMinimapMask", DEFAULT_DEBUG_DISABLE_MINIMAP_MASK);
        DEBUG_DRAW_MINIMAP_MASK_BOUNDS = BUILDER.comment("Debug: draw minimap clipping mask/scissor bounds.").define("debugDrawMinimapMaskBounds", DEFAULT_DEBUG_DRAW_MINIMAP_MASK_BOUNDS);
        // Only the flag is stored here; the queue cap and cooldown it refers to are the separate
        // entries defined above.
        DEBUG_FORCE_QUEUE_VISIBLE_TILES = BUILDER.comment("Debug: ignore queue cap/cooldown and enqueue all currently visible missing tiles.").define("debugForceQueueVisibleTiles", DEFAULT_DEBUG_FORCE_QUEUE_VISIBLE_TILES);
        DEBUG_FORCE_RESAMPLE_VISIBLE_TILES = BUILDER.comment("Debug: force visible tiles to dirty each update cycle.").define("debugForceResampleVisibleTiles", DEFAULT_DEBUG_FORCE_RESAMPLE_VISIBLE_TILES);
        DEBUG_MINIMAP_RENDER_TRACE = BUILDER.comment("Debug: collect minimap render trace (layer coordinates/transforms).").define("debugMinimapRenderTrace", DEFAULT_DEBUG_MINIMAP_RENDER_TRACE);
        DEBUG_FREEZE_HUD_INERTIA = BUILDER.comment("Debug: freeze HUD inertia offsets for minimap render.").define("debugFreezeHudInertia", DEFAULT_DEBUG_FREEZE_HUD_INERTIA);
        DEBUG_FREEZE_MAP_WORLD_MOVEMENT = BUILDER.comment("Debug: freeze map world movement offsets for terrain/markers.").define("debugFreezeMapWorldMovement", DEFAULT_DEBUG_FREEZE_MAP_WORLD_MOVEMENT);
        DEBUG_FREEZE_TERRAIN_SOURCE_OFFSET = BUILDER.comment("Debug: freeze terrain source offset only (markers still use map movement).").define("debugFreezeTerrainSourceOffset", DEFAULT_DEBUG_FREEZE_TERRAIN_SOURCE_OFFSET);
        // This flag and the manual coordinate flag below are separate entries with no link between
        // them in the spec.
        DEBUG_DISABLE_POSE_STACK_IN_MINIMAP = BUILDER.comment("Debug: disable minimap pose-stack inertia transform and use manual viewport offsets.").define("debugDisablePoseStackInMinimap", DEFAULT_DEBUG_DISABLE_POSE_STACK_IN_MINIMAP);
        DEBUG_FORCE_MANUAL_VIEWPORT_COORDINATES = BUILDER.comment("Debug: force manual final viewport coordinates for all minimap layers.").define("debugForceManualViewportCoordinates", DEFAULT_DEBUG_FORCE_MANUAL_VIEWPORT_COORDINATES);
        DEBUG_DRAW_TERRAIN_BOUNDS = BUILDER.comment("Debug: draw terrain destination bounds.").define("debugDrawTerrainBounds", DEFAULT_DEBUG_DRAW_TERRAIN_BOUNDS);
        DEBUG_DRAW_FRAME_BOUNDS = BUILDER.comment("Debug: draw frame bounds.").define("debugDrawFrameBounds", DEFAULT_DEBUG_DRAW_FRAME_BOUNDS);
        DEBUG_DRAW_MARKER_BOUNDS = BUILDER.comment("Debug: draw marker viewport bounds.").define("debugDrawMarkerBounds", DEFAULT_DEBUG_DRAW_MARKER_BOUNDS);
        DEBUG_DRAW_SCISSOR_BOUNDS = BUILDER.comment("Debug: draw scissor bounds.").define("debugDrawScissorBounds", DEFAULT_DEBUG_DRAW_SCISSOR_BOUNDS);
        DEBUG_LOG_MINIMAP_TRACE_ONCE_PER_SECOND = BUILDER.comment("Debug: print minimap render trace to log once per second.").define("debugLogMinimapTraceOncePerSecond", DEFAULT_DEBUG_LOG_MINIMAP_TRACE_ONCE_PER_SECOND);
        // Last entry of the section; new entries must be added before the pop that follows to land
        // in the minimap section.
        DEBUG_MINIMAP_COLORS = BUILDER.comment("Draw minimap terrain color pipeline counters.").define("debugMinimapColors", DEFAULT_DEBUG_MINIMAP_COLORS);
        // Closes the section opened by push. The two must stay paired so the builder is back at
        // the root path when build runs.
        BUILDER.pop();
        // Collects every entry defined so far into the spec. The handles assigned above refer to
        // this spec, and a define placed after this line would not be part of SPEC.
        SPEC = BUILDER.build();
    }

    /**
     * Prevents instances; every member is static.
     */
    private NanoMinimapClientConfig() {
    }

    /**
     * Each getter reads its entry through the matching safeGet helper and passes its own DEFAULT
     * constant as the fallback. For example, minimapScale() returns 0.7 while no config is loaded
     * and the stored value once one is. Nothing is cached in this class: each call goes through
     * get again, so a value changed by a setter or by reloading the file shows up on the next
     * call.
     */
    public static boolean minimapEnabled() { return safeGetBoolean(MINIMAP_ENABLED, DEFAULT_MINIMAP_ENABLED); }
    public static int minimapRangeBlocks() { return safeGetInt(MINIMAP_RANGE_BLOCKS, DEFAULT_MINIMAP_RANGE_BLOCKS); }
    public static int minimapWidth() { return safeGetInt(MINIMAP_WIDTH, DEFAULT_MINIMAP_WIDTH); }
    public static int minimapHeight() { return safeGetInt(MINIMAP_HEIGHT, DEFAULT_MINIMAP_HEIGHT); }
    public static int minimapOffsetX() { return safeGetInt(MINIMAP_OFFSET_X, DEFAULT_MINIMAP_OFFSET_X); }
    public static int minimapOffsetY() { return safeGetInt(MINIMAP_OFFSET_Y, DEFAULT_MINIMAP_OFFSET_Y); }
    public static double minimapOpacity() { return safeGetDouble(MINIMAP_OPACITY, DEFAULT_MINIMAP_OPACITY); }
    public static double minimapScale() { return safeGetDouble(MINIMAP_SCALE, DEFAULT_MINIMAP_SCALE); }
    public static boolean minimapUseHudInertia() { return safeGetBoolean(MINIMAP_USE_HUD_INERTIA, DEFAULT_MINIMAP_USE_HUD_INERTIA); }
    public static boolean rotateWithPlayer() { return safeGetBoolean(ROTATE_WITH_PLAYER, DEFAULT_ROTATE_WITH_PLAYER); }
    public static boolean terrainEnabled() { return safeGetBoolean(TERRAIN_ENABLED, DEFAULT_TERRAIN_ENABLED); }
    /**
     * The enum getters go through safeGetEnum, which returns the constant itself without unboxing.
     */
    public static MinimapTerrainQuality minimapTerrainQuality() { return safeGetEnum(MINIMAP_TERRAIN_QUALITY, DEFAULT_MINIMAP_TERRAIN_QUALITY); }
    public static boolean minimapHeightShadingEnabled() { return safeGetBoolean(MINIMAP_HEIGHT_SHADING_ENABLED, DEFAULT_MINIMAP_HEIGHT_SHADING_ENABLED); }
    public static MinimapHeightShadingMode minimapHeightShadingMode() { return safeGetEnum(MINIMAP_HEIGHT_SHADING_MODE, DEFAULT_MINIMAP_HEIGHT_SHADING_MODE); }
    public static double minimapHeightShadingStrength() { return safeGetDouble(MINIMAP_HEIGHT_SHADING_STRENGTH, DEFAULT_MINIMAP_HEIGHT_SHADING_STRENGTH); }
    public static double minimapTerrainBrightness() { return safeGetDouble(MINIMAP_TERRAIN_BRIGHTNESS, DEFAULT_MINIMAP_TERRAIN_BRIGHTNESS); }
    public static double minimapTerrainContrast() { return safeGetDouble(MINIMAP_TERRAIN_CONTRAST, DEFAULT_MINIMAP_TERRAIN_CONTRAST); }
    public static double minimapTerrainSaturation() { return safeGetDouble(MINIMAP_TERRAIN_SATURATION, DEFAULT_MINIMAP_TERRAIN_SATURATION); }
    public static boolean minimapWaterTintEnabled() { return safeGetBoolean(MINIMAP_WATER_TINT_ENABLED, DEFAULT_MINIMAP_WATER_TINT_ENABLED); }
    public static boolean minimapBiomeTintEnabled() { return safeGetBoolean(MINIMAP_BIOME_TINT_ENABLED, DEFAULT_MINIMAP_BIOME_TINT_ENABLED); }
    public static boolean minimapUseRegionCache() { return safeGetBoolean(MINIMAP_USE_REGION_CACHE, DEFAULT_MINIMAP_USE_REGION_CACHE); }
    /**
     * Integer getters return the stored int as is, with no clamping of their own; the bounds come
     * only from defineInRange.
     */
    public static int minimapTileSize() { return safeGetInt(MINIMAP_TILE_SIZE, DEFAULT_MINIMAP_TILE_SIZE); }
    public static int minimapMaxCachedRegions() { return safeGetInt(MINIMAP_MAX_CACHED_REGIONS, DEFAULT_MINIMAP_MAX_CACHED_REGIONS); }
    public static int minimapTileUpdatesPerTick() { return safeGetInt(MINIMAP_TILE_UPDATES_PER_TICK, DEFAULT_MINIMAP_TILE_UPDATES_PER_TICK); }
    public static int minimapMaxQueuedTileUpdates() { return safeGetInt(MINIMAP_MAX_QUEUED_TILE_UPDATES, DEFAULT_MINIMAP_MAX_QUEUED_TILE_UPDATES); }
    public static int minimapMissingTileRetryCooldownTicks() { return safeGetInt(MINIMAP_MISSING_TILE_RETRY_COOLDOWN_TICKS, DEFAULT_MINIMAP_MISSING_TILE_RETRY_COOLDOWN_TICKS); }
    public static boolean minimapPrioritizeCenterTiles() { return safeGetBoolean(MINIMAP_PRIORITIZE_CENTER_TILES, DEFAULT_MINIMAP_PRIORITIZE_CENTER_TILES); }
    public static int minimapMaxSamplesPerTick() { return safeGetInt(MINIMAP_MAX_SAMPLES_PER_TICK, DEFAULT_MINIMAP_MAX_SAMPLES_PER_TICK); }
    public static int terrainInternalResolution() { return safeGetInt(TERRAIN_INTERNAL_RESOLUTION, DEFAULT_TERRAIN_INTERNAL_RESOLUTION); }
    public static int terrainUpdateIntervalTicks() { return safeGetInt(TERRAIN_UPDATE_INTERVAL_TICKS, DEFAULT_TERRAIN_UPDATE_INTERVAL_TICKS); }
    public static int terrainRowsPerTick() { return safeGetInt(TERRAIN_ROWS_PER_TICK, DEFAULT_TERRAIN_ROWS_PER_TICK); }
    public static int minimapRotationOverscanPadding() { return safeGetInt(MINIMAP_ROTATION_OVERSCAN_PADDING, DEFAULT_MINIMAP_ROTATION_OVERSCAN_PADDING); }
    public static boolean terrainUseLoadedChunksOnly() { return safeGetBoolean(TERRAIN_USE_LOADED_CHUNKS_ONLY, DEFAULT_TERRAIN_USE_LOADED_CHUNKS_ONLY); }
    public static boolean minimapShowPlayerMarker() { return safeGetBoolean(MINIMAP_SHOW_PLAYER_MARKER, DEFAULT_MINIMAP_SHOW_PLAYER_MARKER); }
    public static boolean minimapShowTargetMarker() { return safeGetBoolean(MINIMAP_SHOW_TARGET_MARKER, DEFAULT_MINIMAP_SHOW_TARGET_MARKER); }
    public static boolean minimapShowMarkedEntities() { return safeGetBoolean(MINIMAP_SHOW_MARKED_ENTITIES, DEFAULT_MINIMAP_SHOW_MARKED_ENTITIES); }
    public static boolean minimapShowNearbyEntities() { return safeGetBoolean(MINIMAP_SHOW_NEARBY_ENTITIES, DEFAULT_MINIMAP_SHOW_NEARBY_ENTITIES); }
    public static int minimapNearbyEntityRange() { return safeGetInt(MINIMAP_NEARBY_ENTITY_RANGE, DEFAULT_MINIMAP_NEARBY_ENTITY_RANGE); }
    public static int minimapNearbyEntityUpdateIntervalTicks() { return safeGetInt(MINIMAP_NEARBY_ENTITY_UPDATE_INTERVAL_TICKS, DEFAULT_MINIMAP_NEARBY_ENTITY_UPDATE_INTERVAL_TICKS); }
    public static int minimapMaxNearbyEntityMarkers() { return safeGetInt(MINIMAP_MAX_NEARBY_ENTITY_MARKERS, DEFAULT_MINIMAP_MAX_NEARBY_ENTITY_MARKERS); }
    /**
     * The vertical limit and fade start getters return independent values; a caller comparing them
     * cannot assume start is below limit.
     */
    public static int minimapEntityVerticalLimit() { return safeGetInt(MINIMAP_ENTITY_VERTICAL_LIMIT, DEFAULT_MINIMAP_ENTITY_VERTICAL_LIMIT); }
    public static int minimapEntityVerticalFadeStart() { return safeGetInt(MINIMAP_ENTITY_VERTICAL_FADE_START, DEFAULT_MINIMAP_ENTITY_VERTICAL_FADE_START); }
    public static double minimapEntityVerticalFadeStrength() { return safeGetDouble(MINIMAP_ENTITY_VERTICAL_FADE_STRENGTH, DEFAULT_MINIMAP_ENTITY_VERTICAL_FADE_STRENGTH); }
    public static double minimapEntityUndergroundFade() { return safeGetDouble(MINIMAP_ENTITY_UNDERGROUND_FADE, DEFAULT_MINIMAP_ENTITY_UNDERGROUND_FADE); }
    public static boolean minimapTargetIgnoreVerticalLimit() { return safeGetBoolean(MINIMAP_TARGET_IGNORE_VERTICAL_LIMIT, DEFAULT_MINIMAP_TARGET_IGNORE_VERTICAL_LIMIT); }
    public static boolean minimapMarkedIgnoreVerticalLimit() { return safeGetBoolean(MINIMAP_MARKED_IGNORE_VERTICAL_LIMIT, DEFAULT_MINIMAP_MARKED_IGNORE_VERTICAL_LIMIT); }
    public static boolean minimapSurfaceAwareNearby() { return safeGetBoolean(MINIMAP_SURFACE_AWARE_NEARBY, DEFAULT_MINIMAP_SURFACE_AWARE_NEARBY); }
    public static boolean minimapClampMarkersToBounds() { return safeGetBoolean(MINIMAP_CLAMP_MARKERS_TO_BOUNDS, DEFAULT_MINIMAP_CLAMP_MARKERS_TO_BOUNDS); }
    public static double minimapMarkerScale() { return safeGetDouble(MINIMAP_MARKER_SCALE, DEFAULT_MINIMAP_MARKER_SCALE); }
    public static double minimapMarkerOpacity() { return safeGetDouble(MINIMAP_MARKER_OPACITY, DEFAULT_MINIMAP_MARKER_OPACITY); }
    public static double minimapMarkedHighlightOpacity() { return safeGetDouble(MINIMAP_MARKED_HIGHLIGHT_OPACITY, DEFAULT_MINIMAP_MARKED_HIGHLIGHT_OPACITY); }
    public static boolean minimapUseEntityIcons() { return safeGetBoolean(MINIMAP_USE_ENTITY_ICONS, DEFAULT_MINIMAP_USE_ENTITY_ICONS); }
    public static int minimapEntityIconSize() { return safeGetInt(MINIMAP_ENTITY_ICON_SIZE, DEFAULT_MINIMAP_ENTITY_ICON_SIZE); }
    public static double minimapEntityIconOpacity() { return safeGetDouble(MINIMAP_ENTITY_ICON_OPACITY, DEFAULT_MINIMAP_ENTITY_ICON_OPACITY); }
    public static boolean minimapFallbackEntityMarkers() { return safeGetBoolean(MINIMAP_FALLBACK_ENTITY_MARKERS, DEFAULT_MINIMAP_FALLBACK_ENTITY_MARKERS); }
    public static boolean minimapFrameEnabled() { return safeGetBoolean(MINIMAP_FRAME_ENABLED, DEFAULT_MINIMAP_FRAME_ENABLED); }
    public static double minimapFrameOpacity() { return safeGetDouble(MINIMAP_FRAME_OPACITY, DEFAULT_MINIMAP_FRAME_OPACITY); }
    /**
     * Perspective getters return doubles between -1.0 and 1.0 as defined in the spec, or the
     * DEFAULT constant on failure.
     */
    public static boolean minimapPerspectiveEnabled() { return safeGetBoolean(MINIMAP_PERSPECTIVE_ENABLED, DEFAULT_MINIMAP_PERSPECTIVE_ENABLED); }
    public static double minimapPerspectiveRightSide() { return safeGetDouble(MINIMAP_PERSPECTIVE_RIGHT_SIDE, DEFAULT_MINIMAP_PERSPECTIVE_RIGHT_SIDE); }
    public static double minimapPerspectiveAxisX() { return safeGetDouble(MINIMAP_PERSPECTIVE_AXIS_X, DEFAULT_MINIMAP_PERSPECTIVE_AXIS_X); }
    public static double minimapPerspectiveAxisY() { return safeGetDouble(MINIMAP_PERSPECTIVE_AXIS_Y, DEFAULT_MINIMAP_PERSPECTIVE_AXIS_Y); }
    public static double minimapEdgeArcTopBottom() { return safeGetDouble(MINIMAP_EDGE_ARC_TOP_BOTTOM, DEFAULT_MINIMAP_EDGE_ARC_TOP_BOTTOM); }
    public static boolean minimapPerspectiveDebugBounds() { return safeGetBoolean(MINIMAP_PERSPECTIVE_DEBUG_BOUNDS, DEFAULT_MINIMAP_PERSPECTIVE_DEBUG_BOUNDS); }
    /**
     * Diagnostic getters follow the same pattern and return false whenever reading fails, because
     * all their defaults are false.
     */
    public static boolean debugMinimapBounds() { return safeGetBoolean(DEBUG_MINIMAP_BOUNDS, DEFAULT_DEBUG_MINIMAP_BOUNDS); }
    public static boolean debugMinimapPerformance() { return safeGetBoolean(DEBUG_MINIMAP_PERFORMANCE, DEFAULT_DEBUG_MINIMAP_PERFORMANCE); }
    public static boolean debugMinimapCache() { return safeGetBoolean(DEBUG_MINIMAP_CACHE, DEFAULT_DEBUG_MINIMAP_CACHE); }
    public static boolean debugMinimapMarkers() { return safeGetBoolean(DEBUG_MINIMAP_MARKERS, DEFAULT_DEBUG_MINIMAP_MARKERS); }
    public static boolean debugForceTerrainRefresh() { return safeGetBoolean(DEBUG_FORCE_TERRAIN_REFRESH, DEFAULT_DEBUG_FORCE_TERRAIN_REFRESH); }
    public static boolean debugForceSolidTerrain() { return safeGetBoolean(DEBUG_FORCE_SOLID_TERRAIN, DEFAULT_DEBUG_FORCE_SOLID_TERRAIN); }
    public static boolean debugForceCheckerboardTerrain() { return safeGetBoolean(DEBUG_FORCE_CHECKERBOARD_TERRAIN, DEFAULT_DEBUG_FORCE_CHECKERBOARD_TERRAIN); }
    public static boolean debugDisableRegionCache() { return safeGetBoolean(DEBUG_DISABLE_REGION_CACHE, DEFAULT_DEBUG_DISABLE_REGION_CACHE); }
    public static boolean debugDisableTileQueue() { return safeGetBoolean(DEBUG_DISABLE_TILE_QUEUE, DEFAULT_DEBUG_DISABLE_TILE_QUEUE); }
    public static boolean debugShowOnlyFrontTexture() { return safeGetBoolean(DEBUG_SHOW_ONLY_FRONT_TEXTURE, DEFAULT_DEBUG_SHOW_ONLY_FRONT_TEXTURE); }
    public static boolean debugShowTerrainOnly() { return safeGetBoolean(DEBUG_SHOW_TERRAIN_ONLY, DEFAULT_DEBUG_SHOW_TERRAIN_ONLY); }
    public static boolean debugDisableMinimapMask() { return safeGetBoolean(DEBUG_DISABLE_MINIMAP_MASK, DEFAULT_DEBUG_DISABLE_MINIMAP_MASK); }
    public static boolean debugDrawMinimapMaskBounds() { return safeGetBoolean(DEBUG_DRAW_MINIMAP_MASK_BOUNDS, DEFAULT_DEBUG_DRAW_MINIMAP_MASK_BOUNDS); }
    public static boolean debugForceQueueVisibleTiles() { return safeGetBoolean(DEBUG_FORCE_QUEUE_VISIBLE_TILES, DEFAULT_DEBUG_FORCE_QUEUE_VISIBLE_TILES); }
    public static boolean debugForceResampleVisibleTiles() { return safeGetBoolean(DEBUG_FORCE_RESAMPLE_VISIBLE_TILES, DEFAULT_DEBUG_FORCE_RESAMPLE_VISIBLE_TILES); }
    public static boolean debugMinimapRenderTrace() { return safeGetBoolean(DEBUG_MINIMAP_RENDER_TRACE, DEFAULT_DEBUG_MINIMAP_RENDER_TRACE); }
    public static boolean debugFreezeHudInertia() { return safeGetBoolean(DEBUG_FREEZE_HUD_INERTIA, DEFAULT_DEBUG_FREEZE_HUD_INERTIA); }
    public static boolean debugFreezeMapWorldMovement() { return safeGetBoolean(DEBUG_FREEZE_MAP_WORLD_MOVEMENT, DEFAULT_DEBUG_FREEZE_MAP_WORLD_MOVEMENT); }
    public static boolean debugFreezeTerrainSourceOffset() { return safeGetBoolean(DEBUG_FREEZE_TERRAIN_SOURCE_OFFSET, DEFAULT_DEBUG_FREEZE_TERRAIN_SOURCE_OFFSET); }
    public static boolean debugDisablePoseStackInMinimap() { return safeGetBoolean(DEBUG_DISABLE_POSE_STACK_IN_MINIMAP, DEFAULT_DEBUG_DISABLE_POSE_STACK_IN_MINIMAP); }
    public static boolean debugForceManualViewportCoordinates() { return safeGetBoolean(DEBUG_FORCE_MANUAL_VIEWPORT_COORDINATES, DEFAULT_DEBUG_FORCE_MANUAL_VIEWPORT_COORDINATES); }
    public static boolean debugDrawTerrainBounds() { return safeGetBoolean(DEBUG_DRAW_TERRAIN_BOUNDS, DEFAULT_DEBUG_DRAW_TERRAIN_BOUNDS); }
    public static boolean debugDrawFrameBounds() { return safeGetBoolean(DEBUG_DRAW_FRAME_BOUNDS, DEFAULT_DEBUG_DRAW_FRAME_BOUNDS); }
    public static boolean debugDrawMarkerBounds() { return safeGetBoolean(DEBUG_DRAW_MARKER_BOUNDS, DEFAULT_DEBUG_DRAW_MARKER_BOUNDS); }
    public static boolean debugDrawScissorBounds() { return safeGetBoolean(DEBUG_DRAW_SCISSOR_BOUNDS, DEFAULT_DEBUG_DRAW_SCISSOR_BOUNDS); }
    public static boolean debugLogMinimapTraceOncePerSecond() { return safeGetBoolean(DEBUG_LOG_MINIMAP_TRACE_ONCE_PER_SECOND, DEFAULT_DEBUG_LOG_MINIMAP_TRACE_ONCE_PER_SECOND); }
    /**
     * Last getter; it falls back to false like the other diagnostics.
     */
    public static boolean debugMinimapColors() { return safeGetBoolean(DEBUG_MINIMAP_COLORS, DEFAULT_DEBUG_MINIMAP_COLORS); }

    /**
     * Default accessors return the constants directly and never read the spec, so they give the
     * same answer before and after a config is loaded, whatever the file holds. Each equals both
     * the default written for a missing key and the value its getter falls back to.
     */
    public static boolean defaultMinimapEnabled() { return DEFAULT_MINIMAP_ENABLED; }
    public static int defaultMinimapRangeBlocks() { return DEFAULT_MINIMAP_RANGE_BLOCKS; }
    public static int defaultMinimapWidth() { return DEFAULT_MINIMAP_WIDTH; }
    public static int defaultMinimapHeight() { return DEFAULT_MINIMAP_HEIGHT; }
    public static int defaultMinimapOffsetX() { return DEFAULT_MINIMAP_OFFSET_X; }
    public static int defaultMinimapOffsetY() { return DEFAULT_MINIMAP_OFFSET_Y; }
    public static double defaultMinimapOpacity() { return DEFAULT_MINIMAP_OPACITY; }
    public static double defaultMinimapScale() { return DEFAULT_MINIMAP_SCALE; }
    public static boolean defaultMinimapUseHudInertia() { return DEFAULT_MINIMAP_USE_HUD_INERTIA; }
    public static boolean defaultRotateWithPlayer() { return DEFAULT_ROTATE_WITH_PLAYER; }
    public static boolean defaultTerrainEnabled() { return DEFAULT_TERRAIN_ENABLED; }
    /**
     * Returns the shared enum constant; the same instance is passed to defineEnum and used as the
     * getter's fallback.
     */
    public static MinimapTerrainQuality defaultMinimapTerrainQuality() { return DEFAULT_MINIMAP_TERRAIN_QUALITY; }
    public static boolean defaultMinimapHeightShadingEnabled() { return DEFAULT_MINIMAP_HEIGHT_SHADING_ENABLED; }
    public static MinimapHeightShadingMode defaultMinimapHeightShadingMode() { return DEFAULT_MINIMAP_HEIGHT_SHADING_MODE; }
    public static double defaultMinimapHeightShadingStrength() { return DEFAULT_MINIMAP_HEIGHT_SHADING_STRENGTH; }
    public static double defaultMinimapTerrainBrightness() { return DEFAULT_MINIMAP_TERRAIN_BRIGHTNESS; }
    public static double defaultMinimapTerrainContrast() { return DEFAULT_MINIMAP_TERRAIN_CONTRAST; }
    public static double defaultMinimapTerrainSaturation() { return DEFAULT_MINIMAP_TERRAIN_SATURATION; }
    public static boolean defaultMinimapWaterTintEnabled() { return DEFAULT_MINIMAP_WATER_TINT_ENABLED; }
    public static boolean defaultMinimapBiomeTintEnabled() { return DEFAULT_MINIMAP_BIOME_TINT_ENABLED; }
    public static boolean defaultMinimapUseRegionCache() { return DEFAULT_MINIMAP_USE_REGION_CACHE; }
    public static int defaultMinimapTileSize() { return DEFAULT_MINIMAP_TILE_SIZE; }
    public static int defaultMinimapMaxCachedRegions() { return DEFAULT_MINIMAP_MAX_CACHED_REGIONS; }
    public static int defaultMinimapTileUpdatesPerTick() { return DEFAULT_MINIMAP_TILE_UPDATES_PER_TICK; }
    public static int defaultMinimapMaxQueuedTileUpdates() { return DEFAULT_MINIMAP_MAX_QUEUED_TILE_UPDATES; }
    public static int defaultMinimapMissingTileRetryCooldownTicks() { return DEFAULT_MINIMAP_MISSING_TILE_RETRY_COOLDOWN_TICKS; }
    public static boolean defaultMinimapPrioritizeCenterTiles() { return DEFAULT_MINIMAP_PRIORITIZE_CENTER_TILES; }
    public static int defaultMinimapMaxSamplesPerTick() { return DEFAULT_MINIMAP_MAX_SAMPLES_PER_TICK; }
    public static int defaultTerrainInternalResolution() { return DEFAULT_TERRAIN_INTERNAL_RESOLUTION; }
    public static int defaultTerrainUpdateIntervalTicks() { return DEFAULT_TERRAIN_UPDATE_INTERVAL_TICKS; }
    public static int defaultTerrainRowsPerTick() { return DEFAULT_TERRAIN_ROWS_PER_TICK; }
    public static int defaultMinimapRotationOverscanPadding() { return DEFAULT_MINIMAP_ROTATION_OVERSCAN_PADDING; }
    public static boolean defaultTerrainUseLoadedChunksOnly() { return DEFAULT_TERRAIN_USE_LOADED_CHUNKS_ONLY; }
    public static boolean defaultMinimapShowPlayerMarker() { return DEFAULT_MINIMAP_SHOW_PLAYER_MARKER; }
    public static boolean defaultMinimapShowTargetMarker() { return DEFAULT_MINIMAP_SHOW_TARGET_MARKER; }
    public static boolean defaultMinimapShowMarkedEntities() { return DEFAULT_MINIMAP_SHOW_MARKED_ENTITIES; }
    public static boolean defaultMinimapShowNearbyEntities() { return DEFAULT_MINIMAP_SHOW_NEARBY_ENTITIES; }
    /**
     * Returns 150, the same number as the minimap range default, but the two constants are
     * separate and can be changed apart.
     */
    public static int defaultMinimapNearbyEntityRange() { return DEFAULT_MINIMAP_NEARBY_ENTITY_RANGE; }
    public static int defaultMinimapNearbyEntityUpdateIntervalTicks() { return DEFAULT_MINIMAP_NEARBY_ENTITY_UPDATE_INTERVAL_TICKS; }
    public static int defaultMinimapMaxNearbyEntityMarkers() { return DEFAULT_MINIMAP_MAX_NEARBY_ENTITY_MARKERS; }
    public static int defaultMinimapEntityVerticalLimit() { return DEFAULT_MINIMAP_ENTITY_VERTICAL_LIMIT; }
    public static int defaultMinimapEntityVerticalFadeStart() { return DEFAULT_MINIMAP_ENTITY_VERTICAL_FADE_START; }
    public static double defaultMinimapEntityVerticalFadeStrength() { return DEFAULT_MINIMAP_ENTITY_VERTICAL_FADE_STRENGTH; }
    public static double defaultMinimapEntityUndergroundFade() { return DEFAULT_MINIMAP_ENTITY_UNDERGROUND_FADE; }
    public static boolean defaultMinimapTargetIgnoreVerticalLimit() { return DEFAULT_MINIMAP_TARGET_IGNORE_VERTICAL_LIMIT; }
    public static boolean defaultMinimapMarkedIgnoreVerticalLimit() { return DEFAULT_MINIMAP_MARKED_IGNORE_VERTICAL_LIMIT; }
    public static boolean defaultMinimapSurfaceAwareNearby() { return DEFAULT_MINIMAP_SURFACE_AWARE_NEARBY; }
    public static boolean defaultMinimapClampMarkersToBounds() { return DEFAULT_MINIMAP_CLAMP_MARKERS_TO_BOUNDS; }
    public static double defaultMinimapMarkerScale() { return DEFAULT_MINIMAP_MARKER_SCALE; }
    public static double defaultMinimapMarkerOpacity() { return DEFAULT_MINIMAP_MARKER_OPACITY; }
    public static double defaultMinimapMarkedHighlightOpacity() { return DEFAULT_MINIMAP_MARKED_HIGHLIGHT_OPACITY; }
    public static boolean defaultMinimapUseEntityIcons() { return DEFAULT_MINIMAP_USE_ENTITY_ICONS; }
    public static int defaultMinimapEntityIconSize() { return DEFAULT_MINIMAP_ENTITY_ICON_SIZE; }
    public static double defaultMinimapEntityIconOpacity() { return DEFAULT_MINIMAP_ENTITY_ICON_OPACITY; }
    public static boolean defaultMinimapFallbackEntityMarkers() { return DEFAULT_MINIMAP_FALLBACK_ENTITY_MARKERS; }
    public static boolean defaultMinimapFrameEnabled() { return DEFAULT_MINIMAP_FRAME_ENABLED; }
    public static double defaultMinimapFrameOpacity() { return DEFAULT_MINIMAP_FRAME_OPACITY; }
    /**
     * The perspective default accessors return the negative and zero defaults exactly as declared.
     */
    public static boolean defaultMinimapPerspectiveEnabled() { return DEFAULT_MINIMAP_PERSPECTIVE_ENABLED; }
    public static double defaultMinimapPerspectiveRightSide() { return DEFAULT_MINIMAP_PERSPECTIVE_RIGHT_SIDE; }
    public static double defaultMinimapPerspectiveAxisX() { return DEFAULT_MINIMAP_PERSPECTIVE_AXIS_X; }
    public static double defaultMinimapPerspectiveAxisY() { return DEFAULT_MINIMAP_PERSPECTIVE_AXIS_Y; }
    public static double defaultMinimapEdgeArcTopBottom() { return DEFAULT_MINIMAP_EDGE_ARC_TOP_BOTTOM; }
    public static boolean defaultMinimapPerspectiveDebugBounds() { return DEFAULT_MINIMAP_PERSPECTIVE_DEBUG_BOUNDS; }
    /**
     * Every debug default accessor returns false.
     */
    public static boolean defaultDebugMinimapBounds() { return DEFAULT_DEBUG_MINIMAP_BOUNDS; }
    public static boolean defaultDebugMinimapPerformance() { return DEFAULT_DEBUG_MINIMAP_PERFORMANCE; }
    public static boolean defaultDebugMinimapCache() { return DEFAULT_DEBUG_MINIMAP_CACHE; }
    public static boolean defaultDebugMinimapMarkers() { return DEFAULT_DEBUG_MINIMAP_MARKERS; }
    public static boolean defaultDebugForceTerrainRefresh() { return DEFAULT_DEBUG_FORCE_TERRAIN_REFRESH; }
    public static boolean defaultDebugForceSolidTerrain() { return DEFAULT_DEBUG_FORCE_SOLID_TERRAIN; }
    public static boolean defaultDebugForceCheckerboardTerrain() { return DEFAULT_DEBUG_FORCE_CHECKERBOARD_TERRAIN; }
    public static boolean defaultDebugDisableRegionCache() { return DEFAULT_DEBUG_DISABLE_REGION_CACHE; }
    public static boolean defaultDebugDisableTileQueue() { return DEFAULT_DEBUG_DISABLE_TILE_QUEUE; }
    public static boolean defaultDebugShowOnlyFrontTexture() { return DEFAULT_DEBUG_SHOW_ONLY_FRONT_TEXTURE; }
    public static boolean defaultDebugShowTerrainOnly() { return DEFAULT_DEBUG_SHOW_TERRAIN_ONLY; }
    public static boolean defaultDebugDisableMinimapMask() { return DEFAULT_DEBUG_DISABLE_MINIMAP_MASK; }
    public static boolean defaultDebugDrawMinimapMaskBounds() { return DEFAULT_DEBUG_DRAW_MINIMAP_MASK_BOUNDS; }
    public static boolean defaultDebugForceQueueVisibleTiles() { return DEFAULT_DEBUG_FORCE_QUEUE_VISIBLE_TILES; }
    public static boolean defaultDebugForceResampleVisibleTiles() { return DEFAULT_DEBUG_FORCE_RESAMPLE_VISIBLE_TILES; }
    public static boolean defaultDebugMinimapRenderTrace() { return DEFAULT_DEBUG_MINIMAP_RENDER_TRACE; }
    public static boolean defaultDebugFreezeHudInertia() { return DEFAULT_DEBUG_FREEZE_HUD_INERTIA; }
    public static boolean defaultDebugFreezeMapWorldMovement() { return DEFAULT_DEBUG_FREEZE_MAP_WORLD_MOVEMENT; }
    public static boolean defaultDebugFreezeTerrainSourceOffset() { return DEFAULT_DEBUG_FREEZE_TERRAIN_SOURCE_OFFSET; }
    public static boolean defaultDebugDisablePoseStackInMinimap() { return DEFAULT_DEBUG_DISABLE_POSE_STACK_IN_MINIMAP; }
    public static boolean defaultDebugForceManualViewportCoordinates() { return DEFAULT_DEBUG_FORCE_MANUAL_VIEWPORT_COORDINATES; }
    public static boolean defaultDebugDrawTerrainBounds() { return DEFAULT_DEBUG_DRAW_TERRAIN_BOUNDS; }
    public static boolean defaultDebugDrawFrameBounds() { return DEFAULT_DEBUG_DRAW_FRAME_BOUNDS; }
    public static boolean defaultDebugDrawMarkerBounds() { return DEFAULT_DEBUG_DRAW_MARKER_BOUNDS; }
    public static boolean defaultDebugDrawScissorBounds() { return DEFAULT_DEBUG_DRAW_SCISSOR_BOUNDS; }
    public static boolean defaultDebugLogMinimapTraceOncePerSecond() { return DEFAULT_DEBUG_LOG_MINIMAP_TRACE_ONCE_PER_SECOND; }
    /**
     * Last default accessor.
     */
    public static boolean defaultDebugMinimapColors() { return DEFAULT_DEBUG_MINIMAP_COLORS; }

    /**
     * Each setter passes its value to the matching safeSet helper, which stores it and saves the
     * config at once. Setting several values in a row therefore saves once per call. Any
     * RuntimeException from either step is dropped, so a setter gives the caller no sign of
     * failure.
     */
    public static void setMinimapEnabled(boolean value) { safeSetBoolean(MINIMAP_ENABLED, value); }
    public static void setMinimapRangeBlocks(int value) { safeSetInt(MINIMAP_RANGE_BLOCKS, value); }
    public static void setMinimapWidth(int value) { safeSetInt(MINIMAP_WIDTH, value); }
    public static void setMinimapHeight(int value) { safeSetInt(MINIMAP_HEIGHT, value); }
    public static void setMinimapOffsetX(int value) { safeSetInt(MINIMAP_OFFSET_X, value); }
    public static void setMinimapOffsetY(int value) { safeSetInt(MINIMAP_OFFSET_Y, value); }
    public static void setMinimapOpacity(double value) { safeSetDouble(MINIMAP_OPACITY, value); }
    public static void setMinimapScale(double value) { safeSetDouble(MINIMAP_SCALE, value); }
    public static void setMinimapUseHudInertia(boolean value) { safeSetBoolean(MINIMAP_USE_HUD_INERTIA, value); }
    public static void setRotateWithPlayer(boolean value) { safeSetBoolean(ROTATE_WITH_PLAYER, value); }
    public static void setTerrainEnabled(boolean value) { safeSetBoolean(TERRAIN_ENABLED, value); }
    /**
     * The enum setters pass the constant straight to the entry through safeSetEnum.
     */
    public static void setMinimapTerrainQuality(MinimapTerrainQuality value) { safeSetEnum(MINIMAP_TERRAIN_QUALITY, value); }
    public static void setMinimapHeightShadingEnabled(boolean value) { safeSetBoolean(MINIMAP_HEIGHT_SHADING_ENABLED, value); }
    public static void setMinimapHeightShadingMode(MinimapHeightShadingMode value) { safeSetEnum(MINIMAP_HEIGHT_SHADING_MODE, value); }
    public static void setMinimapHeightShadingStrength(double value) { safeSetDouble(MINIMAP_HEIGHT_SHADING_STRENGTH, value); }
    public static void setMinimapTerrainBrightness(double value) { safeSetDouble(MINIMAP_TERRAIN_BRIGHTNESS, value); }
    public static void setMinimapTerrainContrast(double value) { safeSetDouble(MINIMAP_TERRAIN_CONTRAST, value); }
    public static void setMinimapTerrainSaturation(double value) { safeSetDouble(MINIMAP_TERRAIN_SATURATION, value); }
    public static void setMinimapWaterTintEnabled(boolean value) { safeSetBoolean(MINIMAP_WATER_TINT_ENABLED, value); }
    public static void setMinimapBiomeTintEnabled(boolean value) { safeSetBoolean(MINIMAP_BIOME_TINT_ENABLED, value); }
    public static void setMinimapUseRegionCache(boolean value) { safeSetBoolean(MINIMAP_USE_REGION_CACHE, value); }
    /**
     * Integer setters hand the value on unchanged; any range checking is left to the spec entry.
     */
    public static void setMinimapTileSize(int value) { safeSetInt(MINIMAP_TILE_SIZE, value); }
    public static void setMinimapMaxCachedRegions(int value) { safeSetInt(MINIMAP_MAX_CACHED_REGIONS, value); }
    public static void setMinimapTileUpdatesPerTick(int value) { safeSetInt(MINIMAP_TILE_UPDATES_PER_TICK, value); }
    public static void setMinimapMaxQueuedTileUpdates(int value) { safeSetInt(MINIMAP_MAX_QUEUED_TILE_UPDATES, value); }
    public static void setMinimapMissingTileRetryCooldownTicks(int value) { safeSetInt(MINIMAP_MISSING_TILE_RETRY_COOLDOWN_TICKS, value); }
    public static void setMinimapPrioritizeCenterTiles(boolean value) { safeSetBoolean(MINIMAP_PRIORITIZE_CENTER_TILES, value); }
    public static void setMinimapMaxSamplesPerTick(int value) { safeSetInt(MINIMAP_MAX_SAMPLES_PER_TICK, value); }
    public static void setTerrainInternalResolution(int value) { safeSetInt(TERRAIN_INTERNAL_RESOLUTION, value); }
    public static void setTerrainUpdateIntervalTicks(int value) { safeSetInt(TERRAIN_UPDATE_INTERVAL_TICKS, value); }
    public static void setTerrainRowsPerTick(int value) { safeSetInt(TERRAIN_ROWS_PER_TICK, value); }
    public static void setMinimapRotationOverscanPadding(int value) { safeSetInt(MINIMAP_ROTATION_OVERSCAN_PADDING, value); }
    public static void setTerrainUseLoadedChunksOnly(boolean value) { safeSetBoolean(TERRAIN_USE_LOADED_CHUNKS_ONLY, value); }
    public static void setMinimapShowPlayerMarker(boolean value) { safeSetBoolean(MINIMAP_SHOW_PLAYER_MARKER, value); }
    public static void setMinimapShowTargetMarker(boolean value) { safeSetBoolean(MINIMAP_SHOW_TARGET_MARKER, value); }
    public static void setMinimapShowMarkedEntities(boolean value) { safeSetBoolean(MINIMAP_SHOW_MARKED_ENTITIES, value); }
    public static void setMinimapShowNearbyEntities(boolean value) { safeSetBoolean(MINIMAP_SHOW_NEARBY_ENTITIES, value); }
    public static void setMinimapNearbyEntityRange(int value) { safeSetInt(MINIMAP_NEARBY_ENTITY_RANGE, value); }
    public static void setMinimapNearbyEntityUpdateIntervalTicks(int value) { safeSetInt(MINIMAP_NEARBY_ENTITY_UPDATE_INTERVAL_TICKS, value); }
    public static void setMinimapMaxNearbyEntityMarkers(int value) { safeSetInt(MINIMAP_MAX_NEARBY_ENTITY_MARKERS, value); }
    public static void setMinimapEntityVerticalLimit(int value) { safeSetInt(MINIMAP_ENTITY_VERTICAL_LIMIT, value); }
    public static void setMinimapEntityVerticalFadeStart(int value) { safeSetInt(MINIMAP_ENTITY_VERTICAL_FADE_START, value); }
    public static void setMinimapEntityVerticalFadeStrength(double value) { safeSetDouble(MINIMAP_ENTITY_VERTICAL_FADE_STRENGTH, value); }
    public static void setMinimapEntityUndergroundFade(double value) { safeSetDouble(MINIMAP_ENTITY_UNDERGROUND_FADE, value); }
    public static void setMinimapTargetIgnoreVerticalLimit(boolean value) { safeSetBoolean(MINIMAP_TARGET_IGNORE_VERTICAL_LIMIT, value); }
    public static void setMinimapMarkedIgnoreVerticalLimit(boolean value) { safeSetBoolean(MINIMAP_MARKED_IGNORE_VERTICAL_LIMIT, value); }
    public static void setMinimapSurfaceAwareNearby(boolean value) { safeSetBoolean(MINIMAP_SURFACE_AWARE_NEARBY, value); }
    public static void setMinimapClampMarkersToBounds(boolean value) { safeSetBoolean(MINIMAP_CLAMP_MARKERS_TO_BOUNDS, value); }
    public static void setMinimapMarkerScale(double value) { safeSetDouble(MINIMAP_MARKER_SCALE, value); }
    public static void setMinimapMarkerOpacity(double value) { safeSetDouble(MINIMAP_MARKER_OPACITY, value); }
    public static void setMinimapMarkedHighlightOpacity(double value) { safeSetDouble(MINIMAP_MARKED_HIGHLIGHT_OPACITY, value); }
    public static void setMinimapUseEntityIcons(boolean value) { safeSetBoolean(MINIMAP_USE_ENTITY_ICONS, value); }
    public static void setMinimapEntityIconSize(int value) { safeSetInt(MINIMAP_ENTITY_ICON_SIZE, value); }
    public static void setMinimapEntityIconOpacity(double value) { safeSetDouble(MINIMAP_ENTITY_ICON_OPACITY, value); }
    public static void setMinimapFallbackEntityMarkers(boolean value) { safeSetBoolean(MINIMAP_FALLBACK_ENTITY_MARKERS, value); }
    public static void setMinimapFrameEnabled(boolean value) { safeSetBoolean(MINIMAP_FRAME_ENABLED, value); }
    public static void setMinimapFrameOpacity(double value) { safeSetDouble(MINIMAP_FRAME_OPACITY, value); }
    /**
     * The perspective setters write each amount separately, so each call saves on its own.
     */
    public static void setMinimapPerspectiveEnabled(boolean value) { safeSetBoolean(MINIMAP_PERSPECTIVE_ENABLED, value); }
    public static void setMinimapPerspectiveRightSide(double value) { safeSetDouble(MINIMAP_PERSPECTIVE_RIGHT_SIDE, value); }
    public static void setMinimapPerspectiveAxisX(double value) { safeSetDouble(MINIMAP_PERSPECTIVE_AXIS_X, value); }
    public static void setMinimapPerspectiveAxisY(double value) { safeSetDouble(MINIMAP_PERSPECTIVE_AXIS_Y, value); }
    public static void setMinimapEdgeArcTopBottom(double value) { safeSetDouble(MINIMAP_EDGE_ARC_TOP_BOTTOM, value); }
    public static void setMinimapPerspectiveDebugBounds(boolean value) { safeSetBoolean(MINIMAP_PERSPECTIVE_DEBUG_BOUNDS, value); }
    /**
     * Debug setters use the same set-then-save helper as the rest.
     */
    public static void setDebugMinimapBounds(boolean value) { safeSetBoolean(DEBUG_MINIMAP_BOUNDS, value); }
    public static void setDebugMinimapPerformance(boolean value) { safeSetBoolean(DEBUG_MINIMAP_PERFORMANCE, value); }
    public static void setDebugMinimapCache(boolean value) { safeSetBoolean(DEBUG_MINIMAP_CACHE, value); }
    public static void setDebugMinimapMarkers(boolean value) { safeSetBoolean(DEBUG_MINIMAP_MARKERS, value); }
    public static void setDebugForceTerrainRefresh(boolean value) { safeSetBoolean(DEBUG_FORCE_TERRAIN_REFRESH, value); }
    public static void setDebugForceSolidTerrain(boolean value) { safeSetBoolean(DEBUG_FORCE_SOLID_TERRAIN, value); }
    public static void setDebugForceCheckerboardTerrain(boolean value) { safeSetBoolean(DEBUG_FORCE_CHECKERBOARD_TERRAIN, value); }
    public static void setDebugDisableRegionCache(boolean value) { safeSetBoolean(DEBUG_DISABLE_REGION_CACHE, value); }
    public static void setDebugDisableTileQueue(boolean value) { safeSetBoolean(DEBUG_DISABLE_TILE_QUEUE, value); }
    public static void setDebugShowOnlyFrontTexture(boolean value) { safeSetBoolean(DEBUG_SHOW_ONLY_FRONT_TEXTURE, value); }
    public static void setDebugShowTerrainOnly(boolean value) { safeSetBoolean(DEBUG_SHOW_TERRAIN_ONLY, value); }
    public static void setDebugDisableMinimapMask(boolean value) { safeSetBoolean(DEBUG_DISABLE_MINIMAP_MASK, value); }
    public static void setDebugDrawMinimapMaskBounds(boolean value) { safeSetBoolean(DEBUG_DRAW_MINIMAP_MASK_BOUNDS, value); }
    public static void setDebugForceQueueVisibleTiles(boolean value) { safeSetBoolean(DEBUG_FORCE_QUEUE_VISIBLE_TILES, value); }
    public static void setDebugForceResampleVisibleTiles(boolean value) { safeSetBoolean(DEBUG_FORCE_RESAMPLE_VISIBLE_TILES, value); }
    public static void setDebugMinimapRenderTrace(boolean value) { safeSetBoolean(DEBUG_MINIMAP_RENDER_TRACE, value); }
    public static void setDebugFreezeHudInertia(boolean value) { safeSetBoolean(DEBUG_FREEZE_HUD_INERTIA, value); }
    public static void setDebugFreezeMapWorldMovement(boolean value) { safeSetBoolean(DEBUG_FREEZE_MAP_WORLD_MOVEMENT, value); }
    public static void setDebugFreezeTerrainSourceOffset(boolean value) { safeSetBoolean(DEBUG_FREEZE_TERRAIN_SOURCE_OFFSET, value); }
    public static void setDebugDisablePoseStackInMinimap(boolean value) { safeSetBoolean(DEBUG_DISABLE_POSE_STACK_IN_MINIMAP, value); }
    public static void setDebugForceManualViewportCoordinates(boolean value) { safeSetBoolean(DEBUG_FORCE_MANUAL_VIEWPORT_COORDINATES, value); }
    public static void setDebugDrawTerrainBounds(boolean value) { safeSetBoolean(DEBUG_DRAW_TERRAIN_BOUNDS, value); }
    public static void setDebugDrawFrameBounds(boolean value) { safeSetBoolean(DEBUG_DRAW_FRAME_BOUNDS, value); }
    public static void setDebugDrawMarkerBounds(boolean value) { safeSetBoolean(DEBUG_DRAW_MARKER_BOUNDS, value); }
    public static void setDebugDrawScissorBounds(boolean value) { safeSetBoolean(DEBUG_DRAW_SCISSOR_BOUNDS, value); }
    public static void setDebugLogMinimapTraceOncePerSecond(boolean value) { safeSetBoolean(DEBUG_LOG_MINIMAP_TRACE_ONCE_PER_SECOND, value); }
    /**
     * Last setter.
     */
    public static void setDebugMinimapColors(boolean value) { safeSetBoolean(DEBUG_MINIMAP_COLORS, value); }

    /**
     * Returns the entry's value, or the fallback if get throws any RuntimeException, for instance
     * while no config has been loaded for SPEC. Errors are not caught and propagate.
     */
    private static boolean safeGetBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            // The Boolean from get is unboxed inside the try, so a null result would raise a
            // NullPointerException here, which is caught and also yields the fallback.
            return value.get();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Same contract as the boolean helper; the Integer result is unboxed inside the try, so a null
     * also ends in the fallback.
     */
    private static int safeGetInt(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Same contract for doubles, with the Double unboxed inside the try.
     */
    private static double safeGetDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value.get();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Same contract for enums, with one difference: no unboxing happens, so if get returned null
     * that null would be returned instead of the fallback.
     */
    private static <E extends Enum<E>> E safeGetEnum(ForgeConfigSpec.EnumValue<E> value, E fallback) {
        try {
            return value.get();
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Sets the value, then saves. set comes first so the save writes the new value; if set throws,
     * save is skipped; if save throws, the value changed in memory stays changed while the file
     * may keep the old one. In every case the exception is dropped.
     */
    private static void safeSetBoolean(ForgeConfigSpec.BooleanValue value, boolean target) {
        try {
            value.set(target);
            // Runs once for each setter call, not batched.
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Same set-then-save order and exception handling as the boolean helper. The int is boxed when
     * passed to set.
     */
    private static void safeSetInt(ForgeConfigSpec.IntValue value, int target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Same set-then-save order and exception handling, for doubles.
     */
    private static void safeSetDouble(ForgeConfigSpec.DoubleValue value, double target) {
        try {
            value.set(target);
            value.save();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Same set-then-save order and exception handling; the enum constant is passed through
     * unchanged.
     */
    private static <E extends Enum<E>> void safeSetEnum(ForgeConfigSpec.EnumValue<E> value, E target) {
        try {
            value.set(target);
            // As in the other setters, a failure here leaves the in-memory value already changed
            // by set.
            value.save();
        } catch (RuntimeException ignored) {
        }
    }
}
