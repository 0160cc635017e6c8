/*
 * Runs the server-side energy logic of the suit for each player. A capability holding energy, mode
 * and sprint-boost state is attached to every player and copied across clones. Each END-phase
 * player tick then drains or regenerates energy, applies or removes the suit's effects and decides
 * whether to sync to the client. In armor mode, incoming damage is paid for with energy, and the
 * enhanced jump spends energy and arms a one-shot cancel for damage of type f_268671_. Per-player
 * movement, sprint, cooldown and protection state lives in static UUID-keyed maps. These maps are
 * reset on login, respawn, dimension change and clone, and removed on logout.
 */
package io.github.zenritor.crysismod.nanosuit.handler;

import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitServerConfig;
import io.github.zenritor.crysismod.nanosuit.energy.INanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitEnergyProvider;
import io.github.zenritor.crysismod.nanosuit.network.NanosuitNetwork;
import io.github.zenritor.crysismod.nanosuit.network.NanosuitSyncManager;
import io.github.zenritor.crysismod.nanosuit.network.SyncEnhancedJumpPacket;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;
import io.github.zenritor.crysismod.nanovision.server.NanovisionServerState;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * The event handlers are instance methods, but all per-player and profiling state is static, so
 * every instance of this class reads and writes the same maps and counters.
 */
public class NanosuitPlayerHandler {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Energy per HUD segment. It is returned by energyPerHudSegment and is the unit of the
     * enhanced jump cost.
     */
    private static final float ENERGY_PER_DIVISION = 5F;
    /**
     * The enhanced jump costs this many HUD segments: 5 * 2 = 10 energy per jump.
     */
    private static final int ENHANCED_JUMP_ENERGY_SEGMENTS = 2;
    /**
     * The upward velocity set on an accepted enhanced jump. The same value is sent to the client
     * in SyncEnhancedJumpPacket.
     */
    private static final float ENHANCED_JUMP_VERTICAL_VELOCITY = 0.685F;
    /**
     * Ticks after an accepted jump during which further jump requests are rejected with reason
     * cooldown.
     */
    private static final int ENHANCED_JUMP_COOLDOWN_TICKS = 8;
    /**
     * These drain rates apply only while a mode is active (see getModeDrainPerTick); with no mode,
     * the config values are used instead. At 20 ticks per second, cloak sprinting at 0.5 per tick
     * costs 10 energy a second.
     */
    private static final float ARMOR_OR_CLOAK_STANDING_DRAIN_PER_TICK = 0.0625F;
    private static final float CLOAK_WALKING_DRAIN_PER_TICK = 0.25F;
    private static final float ARMOR_WALKING_DRAIN_PER_TICK = 0.083333336F;
    private static final float CLOAK_SPRINTING_DRAIN_PER_TICK = 0.5F;
    private static final float ARMOR_SPRINTING_DRAIN_PER_TICK = 0.25F;
    /**
     * While a drain source is active and energy changed this tick, a sync is sent on every tick
     * count divisible by this value.
     */
    private static final int ACTIVE_DRAIN_SYNC_INTERVAL_TICKS = 2;
    /**
     * This is a squared horizontal distance, so the threshold is 0.025 blocks (0.025² = 0.000625).
     */
    private static final double MOVEMENT_POSITION_EPSILON_SQR = 0.000625D;
    private static final float MOVEMENT_INPUT_EPSILON = 0.01F;
    private static final float MOVEMENT_WALKDIST_EPSILON = 0.001F;
    /**
     * A squared threshold compared against the squared value taken from the velocity vector, which
     * is 0.01 before squaring.
     */
    private static final double MOVEMENT_VELOCITY_EPSILON_SQR = 0.0001D;
    /**
     * After the last raw movement signal, isMoving keeps returning true for three more ticks and
     * returns false on the fourth.
     */
    private static final int MOVING_HOLD_TICKS = 4;
    /**
     * Entries are created lazily by runtimeState, reset in place on login, respawn, clone and
     * dimension change, and removed only on logout.
     */
    private static final Map<UUID, PlayerRuntimeState> PLAYER_RUNTIME_STATE = new HashMap<>();
    /**
     * Holds only the players who started a jump debug session. A missing entry turns all jump
     * tracing off for that player.
     */
    private static final Map<UUID, PowerJumpDebugSession> POWER_JUMP_DEBUG_SESSIONS = new HashMap<>();
    /**
     * A fixed ID lets ensurePassiveSpeed find its own modifier and never add a second copy.
     */
    private static final UUID PASSIVE_SPEED_MODIFIER_ID = UUID.fromString("25c9426b-cb9f-4db0-8d8f-3a68a6c4d5d0");
    private static final String PASSIVE_SPEED_MODIFIER_NAME = "nanosuit_passive_speed";
    /**
     * Used in the no-suit path: energy changes at or below this size do not count as a change for
     * syncing.
     */
    private static final float ENERGY_BOUND_EPSILON = 0.001F;
    /**
     * Profiling counters accumulate only while this flag is set and keep their values until
     * resetProfiling.
     */
    private static boolean profilingEnabled = false;
    private static long profilingTickCalls = 0L;
    private static long profilingTickTotalNanos = 0L;
    private static long profilingTickMaxNanos = 0L;
    private static long profilingMovingCalls = 0L;
    private static long profilingMovingTrueCalls = 0L;
    private static long profilingMovingTotalNanos = 0L;
    private static long profilingMovingMaxNanos = 0L;

    @SubscribeEvent
    public void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        // Only players get the energy store; other entities get no capability.
        if (event.getObject() instanceof Player) {
            NanosuitEnergyProvider provider = new NanosuitEnergyProvider();
            event.addCapability(NanosuitCapabilities.ID, provider);
            // The provider is invalidated when the capability owner invalidates, so the lazy
            // handle does not outlive the entity.
            event.addListener(provider::invalidate);
        }
    }

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        // The old entity's capabilities must be revived to be read, and they are invalidated again
        // once the data has been copied into the new entity.
        event.getOriginal().reviveCaps();
        event.getOriginal().getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).ifPresent(oldStore ->
                event.getEntity().getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).ifPresent(newStore ->
                        newStore.copyFrom(oldStore)));
        event.getOriginal().invalidateCaps();
        // The new entity starts with fresh movement, sprint and jump state, and its copied energy
        // is pushed to the client.
        UUID playerId = event.getEntity().m_20148_();
        resetRuntimeStateForPlayer(playerId);
        syncToClient(event.getEntity());
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at END, and only when the level's m_5776_ check is false.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }

        Player player = event.player;

        // Does the same work as the timed path below, minus the nanoTime calls, when profiling is
        // off.
        if (!profilingEnabled) {
            player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).ifPresent(data -> {
                tickPlayer(player, data);
                tracePowerJumpTick(player, data);
            });
            return;
        }

        // The timing covers both tickPlayer and the jump trace. A call is counted even when the
        // player has no capability and nothing ran.
        long start = System.nanoTime();
        player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).ifPresent(data -> {
            tickPlayer(player, data);
            tracePowerJumpTick(player, data);
        });
        long elapsed = System.nanoTime() - start;
        profilingTickCalls++;
        profilingTickTotalNanos += elapsed;
        if (elapsed > profilingTickMaxNanos) {
            profilingTickMaxNanos = elapsed;
        }
    }

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().m_5776_()) {
            return;
        }

        // A pending enhanced-jump protection cancels one hit of this type outright. It is checked
        // before armor absorption, so such a hit never costs energy.
        if (event.getSource().m_276093_(DamageTypes.f_268671_) && consumeEnhancedJumpFallProtection(player)) {
            event.setCanceled(true);
            event.setAmount(0F);
            return;
        }

        player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).ifPresent(data -> {
            if (!NanosuitArmorUtil.hasFullSet(player)) {
                return;
            }

            // Absorption needs armor mode and some energy left; any other mode lets the damage
            // through untouched.
            if (data.getMode() != NanosuitMode.ARMOR || data.getEnergy() <= 0F) {
                return;
            }
            if (!isArmorDamageBlockable(event.getSource())) {
                return;
            }
            // With the f_35937_ flag set, the store is refilled and synced, and the method returns
            // before the absorption math runs.
            if (hasInfiniteCreativeEnergy(player)) {
                data.setEnergy(NanosuitEnergy.MAX_ENERGY);
                syncToClient(player);
                return;
            }

            // Negative amounts are clamped to zero and then ignored, so they never add energy.
            float incomingDamageHp = Math.max(0F, event.getAmount());
            if (incomingDamageHp <= 0F) {
                return;
            }

            float maxEnergy = NanosuitEnergy.MAX_ENERGY;
            float currentEnergyBefore = data.getEnergy();
            // The capacity is at least 1 HP, which keeps hpPerEnergy above zero for the division
            // below. Example: with a 20 HP capacity and a maximum of 100 energy, hpPerEnergy is
            // 0.2 and 50 energy covers 10 HP. A 6 HP hit then costs 30 energy and is cancelled,
            // while a 15 HP hit spends all 50 and lets 5 HP through.
            float fullEnergyBlockCapacityHp = Math.max(1F, NanosuitServerConfig.armorModeFullEnergyBlockCapacityHp());
            float hpPerEnergy = fullEnergyBlockCapacityHp / maxEnergy;

            float availableBlockHp = currentEnergyBefore * hpPerEnergy;
            float absorbedHp = Math.min(incomingDamageHp, availableBlockHp);
            float remainingDamageHp = incomingDamageHp - absorbedHp;
            float energyCost = absorbedHp / hpPerEnergy;
            float currentEnergyAfter = Math.max(0F, currentEnergyBefore - energyCost);
            data.setEnergy(currentEnergyAfter);
            if (currentEnergyAfter <= 0F) {
                // energy depleted: drop out of armor mode.
                data.setMode(NanosuitMode.NONE);
                data.setSprintBoostReady(false);
            }

            // A fully absorbed hit is cancelled; otherwise only the unabsorbed remainder reaches
            // the player.
            if (remainingDamageHp <= 0F) {
                event.setCanceled(true);
                event.setAmount(0F);
            } else {
                event.setAmount(remainingDamageHp);
            }

            if (NanosuitServerConfig.debugArmorDamageAbsorption()) {
                LOGGER.info(
                    "[NanoSuit][ArmorAbsorb] src={} incomingHp={} energyBefore={} maxEnergy={} hpPerEnergy={} absorbedHp={} remainingHp={} energyCost={} energyAfter={} armorModeActive={}",
                    event.getSource().m_269150_().m_203543_().map(Object::toString).orElse("unknown"),
                    incomingDamageHp,
                    currentEnergyBefore,
                    maxEnergy,
                    hpPerEnergy,
                    absorbedHp,
                    remainingDamageHp,
                    energyCost,
                    currentEnergyAfter,
                    data.getMode() == NanosuitMode.ARMOR
                );
            }
            // Every absorbing hit syncs immediately, so the HUD shows the drop without waiting for
            // the tick cadence.
            syncToClient(player);
        });
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Login, respawn and dimension change share the same three steps: reset runtime state,
        // re-add the speed modifier if it is missing, and sync.
        UUID playerId = event.getEntity().m_20148_();
        resetRuntimeStateForPlayer(playerId);
        ensurePassiveSpeed(event.getEntity());
        syncToClient(event.getEntity());
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        UUID playerId = event.getEntity().m_20148_();
        resetRuntimeStateForPlayer(playerId);
        ensurePassiveSpeed(event.getEntity());
        syncToClient(event.getEntity());
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        UUID playerId = event.getEntity().m_20148_();
        resetRuntimeStateForPlayer(playerId);
        ensurePassiveSpeed(event.getEntity());
        syncToClient(event.getEntity());
    }

    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes all per-player state. A later login recreates it lazily through runtimeState.
        UUID playerId = event.getEntity().m_20148_();
        PLAYER_RUNTIME_STATE.remove(playerId);
        POWER_JUMP_DEBUG_SESSIONS.remove(playerId);
        NanosuitSyncManager.clear(playerId);
    }

    private void tickPlayer(Player player, INanosuitEnergy data) {
        UUID playerId = player.m_20148_();
        PlayerRuntimeState runtime = runtimeState(playerId);
        // Protection from an enhanced jump lasts until the first tick end on which m_20096_
        // reports true, even if no hit consumed it.
        if (runtime.enhancedJumpFallProtectionActive && player.m_20096_()) {
            runtime.enhancedJumpFallProtectionActive = false;
        }
        // Snapshot of the state before this tick. The sync decisions at the end of both branches
        // compare against it.
        float previousEnergy = data.getEnergy();
        NanosuitMode previousMode = data.getMode();
        boolean previousSprintBoostReady = data.isSprintBoostReady();
        boolean hasFullSet = NanosuitArmorUtil.hasFullSet(player);
        boolean sprinting = player.m_20142_();
        boolean creativeInfiniteEnergy = hasInfiniteCreativeEnergy(player);
        // Nanovision can only be active for a ServerPlayer; other players count as inactive.
        boolean nanovisionActive = player instanceof ServerPlayer serverPlayer && NanovisionServerState.isActive(serverPlayer);

        // passive speed bonus applies whether or not the full suit is worn.
        ensurePassiveSpeed(player);

        // Without the full set, modes are forced off and only creative refill, nanovision drain or
        // plain regeneration change the energy.
        if (!hasFullSet) {
            if (data.getMode() != NanosuitMode.NONE) {
                data.setMode(NanosuitMode.NONE);
            }

            // Keeps the base sprint boost ready while the suit is off, so putting it back on
            // starts with the boost available.
            data.setSprintBoostReady(true);

            // Priority order: creative refill, then nanovision drain (which resets the regen
            // delay), then regeneration once the delay has counted down.
            if (creativeInfiniteEnergy) {
                data.setEnergy(NanosuitEnergy.MAX_ENERGY);
                data.setRegenDelayTicks(0);
            } else if (nanovisionActive) {
                data.consumeEnergy(NanosuitServerConfig.nanovisionDrainPerTick());
                data.setRegenDelayTicks(NanosuitServerConfig.regenDelayAfterDrainTicks());
            } else {
                // The delay counts down one per tick before any regen. With a delay of 20, energy
                // stays flat for 20 ticks after the last drain.
                int regenDelayTicks = data.getRegenDelayTicks();
                if (regenDelayTicks > 0) {
                    data.setRegenDelayTicks(regenDelayTicks - 1);
                } else {
                    data.addEnergy(NanosuitServerConfig.energyRegenPerTick());
                }
            }
            // Clears the sprint, mode and movement-hold memory, so re-equipping the suit does not
            // inherit stale state.
            runtime.baseSprintActiveLastTick = false;
            runtime.lastTickMode = NanosuitMode.NONE;
            runtime.movingHoldTicks = 0;
            // These calls strip only the instances that carry the suit's flags, as
            // removeEffectIfPresent checks.
            removeEffectIfPresent(player, MobEffects.f_19609_);
            removeEffectIfPresent(player, MobEffects.f_19617_);
            removeEffectIfPresent(player, MobEffects.f_19596_);

            // Syncs only for a real change that is large enough, falls on the heartbeat tick, or
            // reaches either end of the bar.
            boolean energyChanged = Math.abs(previousEnergy - data.getEnergy()) > ENERGY_BOUND_EPSILON;
            boolean energySyncDue = energyChanged && (
                Math.abs(previousEnergy - data.getEnergy()) >= NanosuitServerConfig.energySyncStep()
                    || player.f_19797_ % NanosuitServerConfig.energySyncIntervalTicks() == 0
                    || data.getEnergy() <= 0F
                    || data.getEnergy() >= 99.999F
            );
            if (previousMode != data.getMode()
                || previousSprintBoostReady != data.isSprintBoostReady()
                || energySyncDue) {
                syncToClient(player);
            }
            return;
        }

        // Config values are read fresh every tick, so config changes take effect on the next tick.
        float standingDrain = NanosuitServerConfig.standingDrainPerTick();
        float walkingDrain = NanosuitServerConfig.walkingDrainPerTick();
        float sprintingDrain = NanosuitServerConfig.sprintingDrainPerTick();
        int regenDelayAfterDrainTicks = NanosuitServerConfig.regenDelayAfterDrainTicks();
        float regenPerTick = NanosuitServerConfig.energyRegenPerTick();
        int effectDurationTicks = NanosuitServerConfig.effectDurationTicks();
        int effectRefreshThresholdTicks = NanosuitServerConfig.effectRefreshThresholdTicks();
        int armorAbsorptionAmplifier = NanosuitServerConfig.armorAbsorptionAmplifier();
        int sprintSpeedAmplifier = NanosuitServerConfig.sprintSpeedAmplifier();
        float energySyncStep = NanosuitServerConfig.energySyncStep();
        int energySyncInterval = NanosuitServerConfig.energySyncIntervalTicks();

        NanosuitMode mode = data.getMode();

        NanosuitMode lastTickMode = runtime.lastTickMode;

        // a mode was just switched off while sprinting: keep the base sprint boost available.
        if (lastTickMode != NanosuitMode.NONE && mode == NanosuitMode.NONE && sprinting && data.getEnergy() > 0F) {
            data.setSprintBoostReady(true);
        }

        // A mode sprint needs only energy. A base sprint with no mode also needs the sprint boost
        // to be ready.
        boolean modeSprintActive = mode != NanosuitMode.NONE && sprinting && data.getEnergy() > 0F;
        boolean baseSprintActive = mode == NanosuitMode.NONE && sprinting && data.isSprintBoostReady() && data.getEnergy() > 0F;

        boolean sprintDrainRequested = modeSprintActive || baseSprintActive;
        boolean enhancedSprintActive = sprintDrainRequested;
        boolean hasActiveMode = mode != NanosuitMode.NONE;
        // Any active mode drains even while standing still; with no mode, only a ready base sprint
        // drains.
        DrainState drainState = hasActiveMode
            ? DrainState.MODE_ACTIVE
            : (baseSprintActive ? DrainState.BASE_SPRINT : DrainState.NONE);
        boolean activeDrainSource = drainState != DrainState.NONE || nanovisionActive;
        // isMoving updates the stored position and hold counter on every call, so it must be
        // called exactly once per tick.
        boolean movingNow = isMoving(player, runtime);
        // Inside a mode the speed effect uses amplifier 0; only the base sprint uses the
        // configured amplifier.
        int sprintSpeedAmplifierToApply = hasActiveMode ? 0 : sprintSpeedAmplifier;
        boolean baseSprintWasActive = runtime.baseSprintActiveLastTick;
        // Ending a base sprint spends the boost. In this class it becomes ready again only with
        // the suit off, when a mode is turned off mid-sprint, or under creative refill.
        if (baseSprintWasActive && !baseSprintActive) {
            data.setSprintBoostReady(false);
        }
        runtime.baseSprintActiveLastTick = baseSprintActive;

        // Computed even when nothing drains, because the regen step below subtracts it from the
        // regen rate.
        float baselineDrain = hasActiveMode
            ? getModeDrainPerTick(mode, sprintDrainRequested, movingNow)
            : getBaseDrainPerTick(sprintDrainRequested, movingNow, standingDrain, walkingDrain, sprintingDrain);
        float enhancedModeDrain = drainState != DrainState.NONE ? baselineDrain : 0F;
        float nanovisionDrain = nanovisionActive ? NanosuitServerConfig.nanovisionDrainPerTick() : 0F;
        float drain = enhancedModeDrain + nanovisionDrain;

        // Creative refills everything. Any drain source spends energy and restarts the regen
        // delay. Otherwise the delay counts down and then regen runs.
        if (creativeInfiniteEnergy) {
            data.setEnergy(NanosuitEnergy.MAX_ENERGY);
            data.setSprintBoostReady(true);
            data.setRegenDelayTicks(0);
        } else if (activeDrainSource) {
            data.consumeEnergy(drain);
            data.setRegenDelayTicks(regenDelayAfterDrainTicks);
        } else {
            int regenDelayTicks = data.getRegenDelayTicks();
            if (regenDelayTicks > 0) {
                data.setRegenDelayTicks(regenDelayTicks - 1);
            } else if (mode == NanosuitMode.NONE) {
                // Here no sprint is active, so baselineDrain is the standing or walking drain.
                // Example: regen 0.5 and walking drain 0.1 give a net gain of 0.4 per tick.
                data.addEnergy(regenPerTick - baselineDrain);
            }
        }

        // An empty store forces all modes off and spends the boost. The local mode is updated so
        // the effect checks below see NONE.
        if (data.getEnergy() <= 0F) {
            data.setMode(NanosuitMode.NONE);
            data.setSprintBoostReady(false);
            mode = NanosuitMode.NONE;
            runtime.baseSprintActiveLastTick = false;
            runtime.movingHoldTicks = 0;
        }
        // The recorded mode feeds the check near the top of the next tick that detects a mode
        // switched off mid-sprint.
        runtime.lastTickMode = mode;

        if (mode == NanosuitMode.CLOAK && data.getEnergy() > 0F) {
            // The cloak-mode effect always uses amplifier 0.
            applyOrRefreshEffect(player, MobEffects.f_19609_, effectDurationTicks, 0, effectRefreshThresholdTicks);
        } else {
            removeEffectIfPresent(player, MobEffects.f_19609_);
        }

        if (mode == NanosuitMode.ARMOR && data.getEnergy() > 0F) {
            applyOrRefreshEffect(
                player,
                MobEffects.f_19617_,
                effectDurationTicks,
                armorAbsorptionAmplifier,
                effectRefreshThresholdTicks
            );
        } else {
            removeEffectIfPresent(player, MobEffects.f_19617_);
        }

        // speed boost applies while any enhanced sprint is active.
        if (enhancedSprintActive) {
            // The amplifier is 0 during any mode sprint and the configured value during a base
            // sprint.
            applyOrRefreshEffect(
                player,
                MobEffects.f_19596_,
                effectDurationTicks,
                sprintSpeedAmplifierToApply,
                effectRefreshThresholdTicks
            );
        } else {
            removeEffectIfPresent(player, MobEffects.f_19596_);
        }

        // Mode or boost changes always sync, as does crossing into a full bar on this tick.
        boolean shouldSyncByMode = previousMode != data.getMode() || previousSprintBoostReady != data.isSprintBoostReady();
        boolean reachedFullThisTick = previousEnergy < 99.999F
            && data.getEnergy() >= 99.999F;
        float energyDeltaFromPrevious = Math.abs(previousEnergy - data.getEnergy());
        NanosuitSyncManager.SyncedState lastState = NanosuitSyncManager.getLastSyncedState(player.m_20148_());
        // Compares against the last energy actually sent, so slow drains build up until a step is
        // reached. Example: with a step of 1.0 and a drain of 0.0625, that is one sync per 16
        // ticks. With no prior sync, the pre-tick energy is used instead.
        float energyFromLastSync = lastState == null ? previousEnergy : lastState.energy();
        boolean shouldSyncByEnergyDelta = Math.abs(energyFromLastSync - data.getEnergy()) >= energySyncStep;
        // A heartbeat sync on interval ticks, but only if energy moved by more than 0.01 this
        // tick.
        boolean shouldSyncByHeartbeat = player.f_19797_ % energySyncInterval == 0
            && energyDeltaFromPrevious > 0.01F;
        // While draining, energy is synced every second tick so the client bar stays smooth.
        boolean shouldSyncByActiveDrainCadence = activeDrainSource
            && energyDeltaFromPrevious > 0F
            && player.f_19797_ % ACTIVE_DRAIN_SYNC_INTERVAL_TICKS == 0;
        if (shouldSyncByMode
            || reachedFullThisTick
            || shouldSyncByEnergyDelta
            || shouldSyncByHeartbeat
            || shouldSyncByActiveDrainCadence) {
            syncToClient(player);
        }
    }

    /**
     * Reads the f_35937_ flag from m_150110_. When it is true, every energy path in this class
     * refills to MAX_ENERGY instead of spending.
     */
    private static boolean hasInfiniteCreativeEnergy(Player player) {
        return player.m_150110_().f_35937_;
    }

    /**
     * The checks run in a fixed order, and the first failure is traced with its reason and returns
     * false. An accepted jump spends energy, sets the vertical velocity, starts the cooldown, arms
     * the protection and notifies the client. It returns false when the player has no energy
     * capability.
     */
    public static boolean tryPerformEnhancedJump(ServerPlayer player) {
        if (!player.m_20096_()) {
            tracePowerJumpRejection(player, "not_on_ground");
            return false;
        }
        if (!NanosuitArmorUtil.hasFullSet(player)) {
            tracePowerJumpRejection(player, "no_full_suit");
            return false;
        }
        if (player.m_150110_().f_35935_) {
            tracePowerJumpRejection(player, "flying");
            return false;
        }
        if (player.m_21255_()) {
            tracePowerJumpRejection(player, "elytra");
            return false;
        }
        if (player.m_6069_()) {
            tracePowerJumpRejection(player, "swimming");
            return false;
        }
        if (player.m_6147_()) {
            tracePowerJumpRejection(player, "climbing");
            return false;
        }
        if (player.m_20159_()) {
            tracePowerJumpRejection(player, "passenger");
            return false;
        }

        PlayerRuntimeState runtime = runtimeState(player.m_20148_());
        // Example: a jump accepted at tick 100 sets the limit to 108, so requests on ticks 100
        // through 107 are rejected.
        if (player.f_19797_ < runtime.enhancedJumpCooldownUntilTick) {
            tracePowerJumpRejection(player, "cooldown");
            return false;
        }

        float energyCost = enhancedJumpEnergyCost();
        return player.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY).map(data -> {
            // The energy check runs before the creative refill, so a store below 10 energy rejects
            // the jump even with the f_35937_ flag set.
            if (data.getEnergy() < energyCost) {
                tracePowerJumpRejection(player, "insufficient_energy");
                return false;
            }

            if (hasInfiniteCreativeEnergy(player)) {
                data.setEnergy(NanosuitEnergy.MAX_ENERGY);
            } else {
                data.consumeEnergy(energyCost);
                data.setRegenDelayTicks(NanosuitServerConfig.regenDelayAfterDrainTicks());
            }

            // Keeps the horizontal velocity components and replaces only the vertical one.
            player.m_20334_(player.m_20184_().f_82479_, ENHANCED_JUMP_VERTICAL_VELOCITY, player.m_20184_().f_82481_);
            player.m_6853_(false);
            player.f_19812_ = true;
            runtime.enhancedJumpCooldownUntilTick = player.f_19797_ + ENHANCED_JUMP_COOLDOWN_TICKS;
            runtime.enhancedJumpFallProtectionActive = true;

            // The energy sync goes out before the jump packet, so the client sees the reduced
            // energy along with the jump.
            NanosuitSyncManager.syncToClient(player);
            NanosuitNetwork.sendToPlayer(player, new SyncEnhancedJumpPacket(ENHANCED_JUMP_VERTICAL_VELOCITY));
            tracePowerJumpAccepted(player, data, energyCost);
            return true;
        }).orElse(false);
    }

    /**
     * A new session starts with zero samples remaining, so nothing is logged per tick until a jump
     * is accepted. Starting again replaces any existing session.
     */
    public static void startPowerJumpDebug(ServerPlayer player) {
        POWER_JUMP_DEBUG_SESSIONS.put(player.m_20148_(), new PowerJumpDebugSession());
        LOGGER.info("[PowerJumpTest] START player={}", player.m_36316_().getName());
    }

    /**
     * Returns whether a session was actually running.
     */
    public static boolean stopPowerJumpDebug(ServerPlayer player) {
        boolean removed = POWER_JUMP_DEBUG_SESSIONS.remove(player.m_20148_()) != null;
        LOGGER.info("[PowerJumpTest] STOP player={} active={}", player.m_36316_().getName(), removed);
        return removed;
    }

    private static void tracePowerJumpRejection(ServerPlayer player, String reason) {
        if (!POWER_JUMP_DEBUG_SESSIONS.containsKey(player.m_20148_())) {
            return;
        }
        LOGGER.info("[PowerJumpTest] REQUEST_REJECTED reason={} {}", reason, describePowerJumpState(player, null));
    }

    private static void tracePowerJumpAccepted(ServerPlayer player, INanosuitEnergy data, float energyCost) {
        PowerJumpDebugSession session = POWER_JUMP_DEBUG_SESSIONS.get(player.m_20148_());
        if (session == null) {
            return;
        }

        // Each accepted jump during a session restarts a 40-tick trace window.
        session.jumpSamplesRemaining = 40;
        LOGGER.info("[PowerJumpTest] REQUEST_ACCEPTED cost={} {}", energyCost, describePowerJumpState(player, data));
    }

    private static void tracePowerJumpTick(Player player, INanosuitEnergy data) {
        PowerJumpDebugSession session = POWER_JUMP_DEBUG_SESSIONS.get(player.m_20148_());
        if (session == null || session.jumpSamplesRemaining <= 0) {
            return;
        }

        // Numbers samples from 1 to 40: with 40 remaining the sample is 1, and with 1 remaining it
        // is 40.
        int sample = 41 - session.jumpSamplesRemaining;
        session.jumpSamplesRemaining--;
        LOGGER.info("[PowerJumpTest] AIR_TICK sample={} {}", sample, describePowerJumpState(player, data));
    }

    /**
     * Locale.ROOT keeps a dot as the decimal mark. A null data argument prints energy as n/a.
     */
    private static String describePowerJumpState(Player player, INanosuitEnergy data) {
        return String.format(
            Locale.ROOT,
            "player=%s tick=%d ground=%s crouch=%s shift=%s sprint=%s input=[xxa=%.3f,zza=%.3f] velocity=[x=%.4f,y=%.4f,z=%.4f,h=%.4f] fall=%.3f energy=%s",
            player.m_36316_().getName(),
            player.f_19797_,
            player.m_20096_(),
            player.m_6047_(),
            player.m_6144_(),
            player.m_20142_(),
            player.f_20900_,
            player.f_20902_,
            player.m_20184_().f_82479_,
            player.m_20184_().f_82480_,
            player.m_20184_().f_82481_,
            player.m_20184_().m_165924_(),
            player.f_19789_,
            data == null ? "n/a" : String.format(Locale.ROOT, "%.3f", data.getEnergy())
        );
    }

    public static float energyPerHudSegment() {
        return ENERGY_PER_DIVISION;
    }

    /**
     * 5 energy per segment times 2 segments gives 10.
     */
    public static float enhancedJumpEnergyCost() {
        return energyPerHudSegment() * ENHANCED_JUMP_ENERGY_SEGMENTS;
    }

    /**
     * Sprinting beats moving, and moving beats standing. Any mode other than CLOAK or ARMOR falls
     * back to the standing rate.
     */
    private float getModeDrainPerTick(NanosuitMode mode, boolean sprintDrainRequested, boolean movingNow) {
        if (mode == NanosuitMode.CLOAK) {
            if (sprintDrainRequested) {
                return CLOAK_SPRINTING_DRAIN_PER_TICK;
            }
            return movingNow
                ? CLOAK_WALKING_DRAIN_PER_TICK
                : ARMOR_OR_CLOAK_STANDING_DRAIN_PER_TICK;
        }

        if (mode == NanosuitMode.ARMOR) {
            if (sprintDrainRequested) {
                return ARMOR_SPRINTING_DRAIN_PER_TICK;
            }
            return movingNow
                ? ARMOR_WALKING_DRAIN_PER_TICK
                : ARMOR_OR_CLOAK_STANDING_DRAIN_PER_TICK;
        }

        return ARMOR_OR_CLOAK_STANDING_DRAIN_PER_TICK;
    }

    /**
     * Same precedence as the mode drain, but with the three rates taken from config.
     */
    private float getBaseDrainPerTick(
        boolean sprintDrainRequested,
        boolean movingNow,
        float standingDrain,
        float walkingDrain,
        float sprintingDrain
    ) {
        if (sprintDrainRequested) {
            return sprintingDrain;
        }
        return movingNow ? walkingDrain : standingDrain;
    }

    // any movement signal keeps the player counted as moving for a few more ticks.
    private boolean isMoving(Player player, PlayerRuntimeState runtime) {
        // nanoTime is read only when profiling is on; otherwise the start value is unused.
        long start = profilingEnabled ? System.nanoTime() : 0L;
        boolean hasTrackedPositionDelta = false;
        // The first call after a reset has no stored position, so this signal is false and only
        // the other signals can report movement.
        if (runtime.hasLastPos) {
            double trackedDx = player.m_20185_() - runtime.lastX;
            double trackedDz = player.m_20189_() - runtime.lastZ;
            hasTrackedPositionDelta = trackedDx * trackedDx + trackedDz * trackedDz > MOVEMENT_POSITION_EPSILON_SQR;
        }
        // The stored position is updated on every call, so the tracked delta always covers one
        // call interval.
        runtime.lastX = player.m_20185_();
        runtime.lastZ = player.m_20189_();
        runtime.hasLastPos = true;

        // A difference between f_19787_ and f_19867_ above 0.001 counts as movement.
        boolean hasWalkStepDelta = Math.abs(player.f_19787_ - player.f_19867_) > MOVEMENT_WALKDIST_EPSILON;
        // The two input fields printed as xxa and zza in the jump trace; either above 0.01 in
        // magnitude counts as movement.
        boolean hasMoveInput = Math.abs(player.f_20900_) > MOVEMENT_INPUT_EPSILON
                || Math.abs(player.f_20902_) > MOVEMENT_INPUT_EPSILON;
        // The horizontal distance from f_19854_ and f_19856_, tested against the same squared
        // threshold as the tracked delta.
        double dx = player.m_20185_() - player.f_19854_;
        double dz = player.m_20189_() - player.f_19856_;
        boolean hasPositionDelta = dx * dx + dz * dz > MOVEMENT_POSITION_EPSILON_SQR;
        boolean hasVelocityDelta = player.m_20184_().m_165925_() > MOVEMENT_VELOCITY_EPSILON_SQR;
        // Any one of the five signals is enough to count as raw movement.
        boolean movingRaw = hasWalkStepDelta || hasMoveInput || hasTrackedPositionDelta || hasPositionDelta || hasVelocityDelta;

        boolean result;
        // A raw signal refills the hold to 4. Without one, the hold counts down and the result
        // stays true while it is still above zero.
        if (movingRaw) {
            runtime.movingHoldTicks = MOVING_HOLD_TICKS;
            result = true;
        } else if (runtime.movingHoldTicks > 0) {
            runtime.movingHoldTicks--;
            if (runtime.movingHoldTicks <= 0) {
                runtime.movingHoldTicks = 0;
                result = false;
            } else {
                result = true;
            }
        } else {
            result = false;
        }

        // Counts every call, the calls that returned true, and total and maximum nanoseconds for
        // the snapshot.
        if (profilingEnabled) {
            long elapsed = System.nanoTime() - start;
            profilingMovingCalls++;
            profilingMovingTotalNanos += elapsed;
            if (result) {
                profilingMovingTrueCalls++;
            }
            if (elapsed > profilingMovingMaxNanos) {
                profilingMovingMaxNanos = elapsed;
            }
        }
        return result;
    }

    /**
     * Null sources, the f_268738_ tag and the types f_268724_, f_268722_ and f_268441_ are never
     * absorbed; every other source is.
     */
    private boolean isArmorDamageBlockable(DamageSource source) {
        if (source == null) {
            return false;
        }
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        if (source.m_276093_(DamageTypes.f_268724_)) {
            return false;
        }
        // these damage types stay vanilla and are not absorbed by armor mode.
        if (source.m_276093_(DamageTypes.f_268722_) || source.m_276093_(DamageTypes.f_268441_)) {
            return false;
        }
        return true;
    }

    /**
     * Re-applies when the effect is absent, when m_19564_ differs from the amplifier, or when
     * m_19557_ is at or below the threshold. Example: a duration of 100 with a threshold of 20
     * re-applies about every 80 ticks instead of every tick.
     */
    private void applyOrRefreshEffect(
        Player player,
        MobEffect effect,
        int duration,
        int amplifier,
        int refreshThresholdTicks
    ) {
        MobEffectInstance current = player.m_21124_(effect);
        if (current == null || current.m_19564_() != amplifier || current.m_19557_() <= refreshThresholdTicks) {
            // The three false flags mark this instance as the suit's, which is exactly what
            // removeEffectIfPresent looks for.
            player.m_7292_(new MobEffectInstance(effect, duration, amplifier, false, false, false));
        }
    }

    private void removeEffectIfPresent(Player player, MobEffect effect) {
        MobEffectInstance current = player.m_21124_(effect);
        // Only an instance with the suit's flags (not ambient, no particles, no icon) is removed,
        // so potions and other sources keep their effects.
        if (current != null && !current.m_19571_() && !current.m_19572_() && !current.m_19575_()) {
            player.m_21195_(effect);
        }
    }

    /**
     * The modifier is added once and never updated, so a changed passiveSpeedBonus reaches a
     * player only after the modifier with this ID has been removed. MULTIPLY_TOTAL scales the
     * final speed by 1 plus the bonus; 0.1 gives 10% more speed.
     */
    private void ensurePassiveSpeed(Player player) {
        AttributeInstance movementSpeed = player.m_21051_(Attributes.f_22279_);
        if (movementSpeed == null) {
            return;
        }
        if (movementSpeed.m_22111_(PASSIVE_SPEED_MODIFIER_ID) != null) {
            return;
        }
        movementSpeed.m_22118_(new AttributeModifier(
                PASSIVE_SPEED_MODIFIER_ID,
                PASSIVE_SPEED_MODIFIER_NAME,
                NanosuitServerConfig.passiveSpeedBonus(),
                AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
    }

    /**
     * Only a ServerPlayer can be synced; other players are skipped.
     */
    private void syncToClient(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            NanosuitSyncManager.syncToClient(serverPlayer);
        }
    }

    private static PlayerRuntimeState runtimeState(UUID playerId) {
        return PLAYER_RUNTIME_STATE.computeIfAbsent(playerId, id -> new PlayerRuntimeState());
    }

    /**
     * Resets the fields in place, creating the entry if it is absent. A cleared position means the
     * next isMoving call has no tracked delta, and a cooldown limit of 0 allows an immediate jump.
     */
    private static void resetRuntimeStateForPlayer(UUID playerId) {
        PlayerRuntimeState runtime = runtimeState(playerId);
        runtime.hasLastPos = false;
        runtime.lastX = 0D;
        runtime.lastZ = 0D;
        runtime.movingHoldTicks = 0;
        runtime.baseSprintActiveLastTick = false;
        runtime.lastTickMode = NanosuitMode.NONE;
        runtime.enhancedJumpCooldownUntilTick = 0;
        runtime.enhancedJumpFallProtectionActive = false;
    }

    /**
     * Uses get rather than runtimeState, so it never creates an entry. The protection is cleared
     * on first use, so it cancels at most one hit per jump.
     */
    private static boolean consumeEnhancedJumpFallProtection(Player player) {
        PlayerRuntimeState runtime = PLAYER_RUNTIME_STATE.get(player.m_20148_());
        if (runtime == null || !runtime.enhancedJumpFallProtectionActive) {
            return false;
        }
        runtime.enhancedJumpFallProtectionActive = false;
        return true;
    }

    public static void setProfilingEnabled(boolean enabled) {
        profilingEnabled = enabled;
    }

    public static boolean isProfilingEnabled() {
        return profilingEnabled;
    }

    /**
     * Clears the counters but leaves profilingEnabled unchanged.
     */
    public static void resetProfiling() {
        profilingTickCalls = 0L;
        profilingTickTotalNanos = 0L;
        profilingTickMaxNanos = 0L;
        profilingMovingCalls = 0L;
        profilingMovingTrueCalls = 0L;
        profilingMovingTotalNanos = 0L;
        profilingMovingMaxNanos = 0L;
    }

    /**
     * Averages are in microseconds and are 0 with no calls. The ratio is a percentage: 3 true
     * results out of 4 calls gives 75.0.
     */
    public static ProfilingSnapshot profilingSnapshot() {
        double avgTickMicros = profilingTickCalls == 0L
                ? 0D
                : (double) profilingTickTotalNanos / profilingTickCalls / 1000D;
        double avgMovingMicros = profilingMovingCalls == 0L
                ? 0D
                : (double) profilingMovingTotalNanos / profilingMovingCalls / 1000D;
        double movingTrueRatio = profilingMovingCalls == 0L
                ? 0D
                : (profilingMovingTrueCalls * 100D) / profilingMovingCalls;
        return new ProfilingSnapshot(
                profilingEnabled,
                profilingTickCalls,
                avgTickMicros,
                profilingTickMaxNanos / 1000D,
                profilingMovingCalls,
                avgMovingMicros,
                profilingMovingMaxNanos / 1000D,
                movingTrueRatio
        );
    }

    /**
     * Which kind of drain applies in a full-suit tick: none, the base sprint without a mode, or an
     * active mode.
     */
    private enum DrainState {
        NONE,
        BASE_SPRINT,
        MODE_ACTIVE
    }

    /**
     * Per-player memory between ticks. lastX and lastZ are valid only while hasLastPos is true,
     * and the cooldown limit is compared against the player's f_19797_ counter.
     */
    private static final class PlayerRuntimeState {
        private double lastX;
        private double lastZ;
        private boolean hasLastPos;
        private int movingHoldTicks;
        private boolean baseSprintActiveLastTick;
        private NanosuitMode lastTickMode = NanosuitMode.NONE;
        private int enhancedJumpCooldownUntilTick;
        private boolean enhancedJumpFallProtectionActive;
    }

    private static final class PowerJumpDebugSession {
        /**
         * Remaining per-tick trace samples after an accepted jump; the trace stops when this
         * reaches 0.
         */
        private int jumpSamplesRemaining;
    }

    /**
     * An immutable copy of the profiling counters. Times are converted to microseconds and the
     * moving ratio to a percentage.
     */
    public record ProfilingSnapshot(
        boolean enabled,
        long tickCalls,
        double tickAvgMicros,
        double tickMaxMicros,
        long isMovingCalls,
        double isMovingAvgMicros,
        double isMovingMaxMicros,
        double movingTrueRatioPercent
    ) {}
}
