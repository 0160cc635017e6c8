/*
 * Defines the server-side settings for nanosuit energy drain and regeneration, effects, energy
 * syncing, armor-mode damage blocking and debugging as one Forge config spec, but serves them from
 * an immutable snapshot rather than from the spec. The snapshot starts as the compiled-in
 * defaults. When Forge posts a Loading or Reloading event for this spec, every value is read, each
 * falling back to its default if the read throws IllegalStateException, and a new record replaces
 * the old one in a single volatile write. Getters only read that snapshot, so they stay cheap and
 * never touch the file.
 */
package io.github.zenritor.crysismod.nanosuit.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "crysismod", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class NanosuitServerConfig {
    /**
     * Every define below must come after this builder and before SPEC is built, since static
     * initializers run in source order.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    private static final double DEFAULT_ENERGY_REGEN_PER_TICK = 1.2;
    private static final double DEFAULT_STANDING_DRAIN_PER_TICK = 0.05;
    private static final double DEFAULT_WALKING_DRAIN_PER_TICK = 0.25;
    private static final double DEFAULT_SPRINTING_DRAIN_PER_TICK = 0.75;
    private static final double DEFAULT_ACTIVE_MODE_DRAIN_PER_TICK = 0.5;
    /**
     * 5.0 / 60.0 is about 0.0833 per tick; at 20 ticks per second, 60 ticks make 3 seconds and
     * drain 5 energy.
     */
    private static final double DEFAULT_NANOVISION_DRAIN_PER_TICK = 5.0 / 60.0;
    private static final int DEFAULT_REGEN_DELAY_AFTER_DRAIN_TICKS = 30;

    private static final double DEFAULT_PASSIVE_SPEED_BONUS = 0.15;
    private static final double DEFAULT_ARMOR_DAMAGE_MULTIPLIER = 0.6;
    private static final int DEFAULT_EFFECT_DURATION_TICKS = 10;
    private static final int DEFAULT_EFFECT_REFRESH_THRESHOLD_TICKS = 4;
    private static final int DEFAULT_ARMOR_ABSORPTION_AMPLIFIER = 3;
    private static final int DEFAULT_SPRINT_SPEED_AMPLIFIER = 1;

    /**
     * Unlike the other doubles, these defaults only reach callers as floats, so 1.26 is stored as
     * the nearest float, about 1.2599999.
     */
    private static final double DEFAULT_ENERGY_SYNC_STEP = 1.26;
    private static final int DEFAULT_ENERGY_SYNC_INTERVAL_TICKS = 13;

    private static final double DEFAULT_ARMOR_MODE_FULL_ENERGY_BLOCK_CAPACITY_HP = 200.0;
    private static final boolean DEFAULT_DEBUG_COMMANDS_ENABLED = true;
    private static final boolean DEFAULT_DEBUG_ARMOR_DAMAGE_ABSORPTION = false;

    /**
     * Dotted keys such as energy.regenPerTick are split by the builder into a section and a key,
     * so entries group under energy, effects, sync and debug tables in the file. defineInRange
     * attaches min and max bounds the spec validates values against.
     */
    public static final ForgeConfigSpec.DoubleValue ENERGY_REGEN_PER_TICK = BUILDER
            .comment("Energy regenerated per tick when regeneration is allowed.")
            .defineInRange("energy.regenPerTick", DEFAULT_ENERGY_REGEN_PER_TICK, 0.0D, 100.0D);

    public static final ForgeConfigSpec.DoubleValue STANDING_DRAIN_PER_TICK = BUILDER
            .comment("Base energy drain per tick while standing.")
            .defineInRange("energy.drainStandingPerTick", DEFAULT_STANDING_DRAIN_PER_TICK, 0.0D, 100.0D);

    public static final ForgeConfigSpec.DoubleValue WALKING_DRAIN_PER_TICK = BUILDER
            .comment("Base energy drain per tick while walking.")
            .defineInRange("energy.drainWalkingPerTick", DEFAULT_WALKING_DRAIN_PER_TICK, 0.0D, 100.0D);

    public static final ForgeConfigSpec.DoubleValue SPRINTING_DRAIN_PER_TICK = BUILDER
            .comment("Base energy drain per tick while enhanced sprint is active.")
            .defineInRange("energy.drainSprintingPerTick", DEFAULT_SPRINTING_DRAIN_PER_TICK, 0.0D, 100.0D);

    public static final ForgeConfigSpec.DoubleValue ACTIVE_MODE_DRAIN_PER_TICK = BUILDER
            .comment("Additional drain per tick while ARMOR or CLOAK mode is active.")
            .defineInRange("energy.drainActiveModePerTick", DEFAULT_ACTIVE_MODE_DRAIN_PER_TICK, 0.0D, 100.0D);

    public static final ForgeConfigSpec.DoubleValue NANOVISION_DRAIN_PER_TICK = BUILDER
            .comment("Energy drained per tick while Nanovision is active. Default is one 5-energy HUD division per 3 seconds.")
            .defineInRange("energy.nanovisionDrainPerTick", DEFAULT_NANOVISION_DRAIN_PER_TICK, 0.0D, 100.0D);

    /**
     * At 20 ticks per second the default of 30 ticks is 1.5 seconds.
     */
    public static final ForgeConfigSpec.IntValue REGEN_DELAY_AFTER_DRAIN_TICKS = BUILDER
            .comment("Delay before energy regeneration starts after any active drain.")
            .defineInRange("energy.regenDelayAfterDrainTicks", DEFAULT_REGEN_DELAY_AFTER_DRAIN_TICKS, 0, 600);

    /**
     * The one setting kept as double all the way through, both in refreshCache and in the
     * snapshot.
     */
    public static final ForgeConfigSpec.DoubleValue PASSIVE_SPEED_BONUS = BUILDER
            .comment("Permanent nanosuit movement speed bonus multiplier.")
            .defineInRange("effects.passiveSpeedBonus", DEFAULT_PASSIVE_SPEED_BONUS, 0.0D, 10.0D);

    public static final ForgeConfigSpec.DoubleValue ARMOR_DAMAGE_MULTIPLIER = BUILDER
            .comment("Incoming damage multiplier in ARMOR mode (lower = stronger protection).")
            .defineInRange("effects.armorDamageMultiplier", DEFAULT_ARMOR_DAMAGE_MULTIPLIER, 0.0D, 10.0D);

    public static final ForgeConfigSpec.IntValue EFFECT_DURATION_TICKS = BUILDER
            .comment("Duration for nanosuit effects, refreshed while conditions are met.")
            .defineInRange("effects.durationTicks", DEFAULT_EFFECT_DURATION_TICKS, 1, 600);

    public static final ForgeConfigSpec.IntValue EFFECT_REFRESH_THRESHOLD_TICKS = BUILDER
            .comment("Refresh effect when remaining duration is at or below this threshold.")
            .defineInRange("effects.refreshThresholdTicks", DEFAULT_EFFECT_REFRESH_THRESHOLD_TICKS, 0, 600);

    public static final ForgeConfigSpec.IntValue ARMOR_ABSORPTION_AMPLIFIER = BUILDER
            .comment("ARMOR mode absorption amplifier. Vanilla level shown to player is value + 1.")
            .defineInRange("effects.armorAbsorptionAmplifier", DEFAULT_ARMOR_ABSORPTION_AMPLIFIER, 0, 255);

    public static final ForgeConfigSpec.IntValue SPRINT_SPEED_AMPLIFIER = BUILDER
            .comment("Enhanced sprint speed amplifier. Vanilla level shown to player is value + 1.")
            .defineInRange("effects.sprintSpeedAmplifier", DEFAULT_SPRINT_SPEED_AMPLIFIER, 0, 255);

    /**
     * The lower bound is 0.01 rather than the 0.0 of the drain values, so the step can never be
     * zero; the interval below likewise has a minimum of 1.
     */
    public static final ForgeConfigSpec.DoubleValue ENERGY_SYNC_STEP = BUILDER
            .comment("Minimum energy delta to trigger immediate server->client sync.")
            .defineInRange("sync.energyStep", DEFAULT_ENERGY_SYNC_STEP, 0.01D, 100.0D);

    public static final ForgeConfigSpec.IntValue ENERGY_SYNC_INTERVAL_TICKS = BUILDER
            .comment("Heartbeat sync interval in ticks while energy changes.")
            .defineInRange("sync.energyIntervalTicks", DEFAULT_ENERGY_SYNC_INTERVAL_TICKS, 1, 200);

    /**
     * Bounded below by 1.0, so this capacity is never zero or negative.
     */
    public static final ForgeConfigSpec.DoubleValue ARMOR_MODE_FULL_ENERGY_BLOCK_CAPACITY_HP = BUILDER
            .comment("How much incoming HP can be blocked by full nanosuit energy in ARMOR mode.")
            .defineInRange("effects.armorModeFullEnergyBlockCapacityHp", DEFAULT_ARMOR_MODE_FULL_ENERGY_BLOCK_CAPACITY_HP, 1.0D, 10000.0D);

    public static final ForgeConfigSpec.BooleanValue DEBUG_COMMANDS_ENABLED = BUILDER
            .comment("Enable /nanosuit debug commands.")
            .define("debug.commandsEnabled", DEFAULT_DEBUG_COMMANDS_ENABLED);

    public static final ForgeConfigSpec.BooleanValue DEBUG_ARMOR_DAMAGE_ABSORPTION = BUILDER
            .comment("Log armor-mode damage absorption calculations on hit events.")
            .define("debug.armorDamageAbsorption", DEFAULT_DEBUG_ARMOR_DAMAGE_ABSORPTION);

    /**
     * Built after all eighteen defines, so SPEC holds every value above.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();
    /**
     * Starts as the defaults, which is what every getter returns until the first Loading event for
     * SPEC. Volatile makes a newly assigned record visible to other threads; each getter reads the
     * field separately, so two calls that straddle a reload can see values from different
     * snapshots.
     */
    private static volatile CachedValues CACHED_VALUES = CachedValues.defaults();

    private NanosuitServerConfig() {
    }

    @SubscribeEvent
    public static void onConfigLoading(ModConfigEvent.Loading event) {
        refreshCache(event);
    }

    @SubscribeEvent
    public static void onConfigReloading(ModConfigEvent.Reloading event) {
        refreshCache(event);
    }

    private static void refreshCache(ModConfigEvent event) {
        // These events reach this handler for config files other than this one too; the identity
        // check ignores them and leaves the snapshot untouched.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // Arguments are positional and must follow the record's component order; the first six are
        // all floats, so a swapped pair would still compile. Doubles are narrowed with
        // floatValue() here except passiveSpeedBonus.
        CACHED_VALUES = new CachedValues(
                safeGetDouble(ENERGY_REGEN_PER_TICK, DEFAULT_ENERGY_REGEN_PER_TICK).floatValue(),
                safeGetDouble(STANDING_DRAIN_PER_TICK, DEFAULT_STANDING_DRAIN_PER_TICK).floatValue(),
                safeGetDouble(WALKING_DRAIN_PER_TICK, DEFAULT_WALKING_DRAIN_PER_TICK).floatValue(),
                safeGetDouble(SPRINTING_DRAIN_PER_TICK, DEFAULT_SPRINTING_DRAIN_PER_TICK).floatValue(),
                safeGetDouble(ACTIVE_MODE_DRAIN_PER_TICK, DEFAULT_ACTIVE_MODE_DRAIN_PER_TICK).floatValue(),
                safeGetDouble(NANOVISION_DRAIN_PER_TICK, DEFAULT_NANOVISION_DRAIN_PER_TICK).floatValue(),
                safeGetInt(REGEN_DELAY_AFTER_DRAIN_TICKS, DEFAULT_REGEN_DELAY_AFTER_DRAIN_TICKS),
                safeGetDouble(PASSIVE_SPEED_BONUS, DEFAULT_PASSIVE_SPEED_BONUS),
                safeGetDouble(ARMOR_DAMAGE_MULTIPLIER, DEFAULT_ARMOR_DAMAGE_MULTIPLIER).floatValue(),
                safeGetInt(EFFECT_DURATION_TICKS, DEFAULT_EFFECT_DURATION_TICKS),
                safeGetInt(EFFECT_REFRESH_THRESHOLD_TICKS, DEFAULT_EFFECT_REFRESH_THRESHOLD_TICKS),
                safeGetInt(ARMOR_ABSORPTION_AMPLIFIER, DEFAULT_ARMOR_ABSORPTION_AMPLIFIER),
                safeGetInt(SPRINT_SPEED_AMPLIFIER, DEFAULT_SPRINT_SPEED_AMPLIFIER),
                safeGetDouble(ENERGY_SYNC_STEP, DEFAULT_ENERGY_SYNC_STEP).floatValue(),
                safeGetInt(ENERGY_SYNC_INTERVAL_TICKS, DEFAULT_ENERGY_SYNC_INTERVAL_TICKS),
                safeGetDouble(ARMOR_MODE_FULL_ENERGY_BLOCK_CAPACITY_HP, DEFAULT_ARMOR_MODE_FULL_ENERGY_BLOCK_CAPACITY_HP).floatValue(),
                safeGetBoolean(DEBUG_COMMANDS_ENABLED, DEFAULT_DEBUG_COMMANDS_ENABLED),
                safeGetBoolean(DEBUG_ARMOR_DAMAGE_ABSORPTION, DEFAULT_DEBUG_ARMOR_DAMAGE_ABSORPTION)
        );
    }

    /**
     * This and every getter below return one field of the current snapshot; after a reload they
     * return the new values on their next call.
     */
    public static float energyRegenPerTick() {
        return CACHED_VALUES.energyRegenPerTick();
    }

    public static float standingDrainPerTick() {
        return CACHED_VALUES.standingDrainPerTick();
    }

    public static float walkingDrainPerTick() {
        return CACHED_VALUES.walkingDrainPerTick();
    }

    public static float sprintingDrainPerTick() {
        return CACHED_VALUES.sprintingDrainPerTick();
    }

    public static float activeModeDrainPerTick() {
        return CACHED_VALUES.activeModeDrainPerTick();
    }

    public static float nanovisionDrainPerTick() {
        return CACHED_VALUES.nanovisionDrainPerTick();
    }

    public static int regenDelayAfterDrainTicks() {
        return CACHED_VALUES.regenDelayAfterDrainTicks();
    }

    public static double passiveSpeedBonus() {
        return CACHED_VALUES.passiveSpeedBonus();
    }

    public static float armorDamageMultiplier() {
        return CACHED_VALUES.armorDamageMultiplier();
    }

    public static int effectDurationTicks() {
        return CACHED_VALUES.effectDurationTicks();
    }

    public static int effectRefreshThresholdTicks() {
        return CACHED_VALUES.effectRefreshThresholdTicks();
    }

    public static int armorAbsorptionAmplifier() {
        return CACHED_VALUES.armorAbsorptionAmplifier();
    }

    public static int sprintSpeedAmplifier() {
        return CACHED_VALUES.sprintSpeedAmplifier();
    }

    public static float energySyncStep() {
        return CACHED_VALUES.energySyncStep();
    }

    public static int energySyncIntervalTicks() {
        return CACHED_VALUES.energySyncIntervalTicks();
    }

    public static float armorModeFullEnergyBlockCapacityHp() {
        return CACHED_VALUES.armorModeFullEnergyBlockCapacityHp();
    }

    public static boolean debugCommandsEnabled() {
        return CACHED_VALUES.debugCommandsEnabled();
    }

    public static boolean debugArmorDamageAbsorption() {
        return CACHED_VALUES.debugArmorDamageAbsorption();
    }

    /**
     * Replaces only the snapshot: SPEC and the file keep their values, and the next Loading or
     * Reloading event for SPEC overwrites this reset.
     */
    public static void resetCachedValuesToDefaults() {
        CACHED_VALUES = CachedValues.defaults();
    }

    /**
     * Holds one set of values; a reload builds a new instance rather than changing fields, so a
     * reader holding an instance never sees it half updated.
     */
    private record CachedValues(
            float energyRegenPerTick,
            float standingDrainPerTick,
            float walkingDrainPerTick,
            float sprintingDrainPerTick,
            float activeModeDrainPerTick,
            float nanovisionDrainPerTick,
            int regenDelayAfterDrainTicks,
            double passiveSpeedBonus,
            float armorDamageMultiplier,
            int effectDurationTicks,
            int effectRefreshThresholdTicks,
            int armorAbsorptionAmplifier,
            int sprintSpeedAmplifier,
            float energySyncStep,
            int energySyncIntervalTicks,
            float armorModeFullEnergyBlockCapacityHp,
            boolean debugCommandsEnabled,
            boolean debugArmorDamageAbsorption
    ) {
        /**
         * Must list components in the same order as refreshCache. Each (float) cast narrows
         * exactly as Double.floatValue() does there, so a file holding the defaults yields the
         * same snapshot as this method.
         */
        private static CachedValues defaults() {
            return new CachedValues(
                    (float) DEFAULT_ENERGY_REGEN_PER_TICK,
                    (float) DEFAULT_STANDING_DRAIN_PER_TICK,
                    (float) DEFAULT_WALKING_DRAIN_PER_TICK,
                    (float) DEFAULT_SPRINTING_DRAIN_PER_TICK,
                    (float) DEFAULT_ACTIVE_MODE_DRAIN_PER_TICK,
                    (float) DEFAULT_NANOVISION_DRAIN_PER_TICK,
                    DEFAULT_REGEN_DELAY_AFTER_DRAIN_TICKS,
                    DEFAULT_PASSIVE_SPEED_BONUS,
                    (float) DEFAULT_ARMOR_DAMAGE_MULTIPLIER,
                    DEFAULT_EFFECT_DURATION_TICKS,
                    DEFAULT_EFFECT_REFRESH_THRESHOLD_TICKS,
                    DEFAULT_ARMOR_ABSORPTION_AMPLIFIER,
                    DEFAULT_SPRINT_SPEED_AMPLIFIER,
                    (float) DEFAULT_ENERGY_SYNC_STEP,
                    DEFAULT_ENERGY_SYNC_INTERVAL_TICKS,
                    (float) DEFAULT_ARMOR_MODE_FULL_ENERGY_BLOCK_CAPACITY_HP,
                    DEFAULT_DEBUG_COMMANDS_ENABLED,
                    DEFAULT_DEBUG_ARMOR_DAMAGE_ABSORPTION
            );
        }
    }

    /**
     * Returns a boxed Double so refreshCache can call floatValue() on the result directly; the
     * fallback is autoboxed. Only IllegalStateException, thrown when a value is read before its
     * config is loaded, is caught.
     */
    private static Double safeGetDouble(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    /**
     * Same fallback rule as safeGetDouble, returning a primitive int.
     */
    private static int safeGetInt(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    /**
     * Same fallback rule, for the two debug switches.
     */
    private static boolean safeGetBoolean(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }
}
