/*
 * Tracks the client side of a power jump in static fields. captureUnshiftedHorizontalVelocity
 * keeps caching horizontal velocity while the shift key is up. beginRequest opens a short pending
 * window and snapshots that cached velocity. activate, given a vertical speed, applies the
 * snapshot, starts a 40-tick active window and plays the jump sound. shouldBypassSneakSlowdown and
 * shouldSuppressCrouchInput report whether either window is open, and they clear the confirmed
 * state once the window ends. The remaining members feed the debug overlay and the optional test
 * log.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import com.mojang.logging.LogUtils;

import io.github.zenritor.crysismod.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class EnhancedJumpClientState {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * These hold tick deadlines compared against the player's tick counter; they have no meaning
     * without a live player.
     */
    private static int requestUntilClientTick;
    private static int activeUntilClientTick;
    private static int activationClientTick;
    private static boolean serverConfirmed;
    private static boolean lastVanillaSlowdown;
    private static boolean lastSlowdownBypassApplied;
    private static double lastUnshiftedVelocityX;
    private static double lastUnshiftedVelocityZ;
    private static double requestedVelocityX;
    private static double requestedVelocityZ;
    /**
     * This is set by beginRequest and cleared only by shouldSuppressVanillaJumpInput, once the key
     * it checks is released.
     */
    private static boolean suppressVanillaJumpUntilRelease;
    private static boolean testLogging;
    private static int testSample;

    private EnhancedJumpClientState() {
    }

    public static void beginRequest() {
        Minecraft minecraft = Minecraft.m_91087_();
        // A missing player counts as tick 0.
        int currentTick = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        // Because the checks use <=, a request at tick 100 stays pending through tick 102.
        requestUntilClientTick = currentTick + 2;
        serverConfirmed = false;
        suppressVanillaJumpUntilRelease = true;
        // The snapshot uses the velocity cached before shift was held, so the launch keeps that
        // earlier horizontal speed rather than the one present while crouching.
        requestedVelocityX = lastUnshiftedVelocityX;
        requestedVelocityZ = lastUnshiftedVelocityZ;
        logTestState("REQUEST", minecraft.f_91074_);
    }

    public static void activate(double verticalVelocity) {
        Minecraft minecraft = Minecraft.m_91087_();
        activationClientTick = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        // Activation at tick 100 keeps the bypass possible up to tick 139.
        activeUntilClientTick = activationClientTick + 40;
        serverConfirmed = true;
        if (minecraft.f_91074_ != null) {
            logTestState("CONFIRM_BEFORE", minecraft.f_91074_);
            // Horizontal velocity comes from the request snapshot; only the vertical part comes
            // from the argument.
            minecraft.f_91074_.m_20334_(requestedVelocityX, verticalVelocity, requestedVelocityZ);
            minecraft.f_91074_.f_19812_ = true;
            minecraft.f_91074_.m_5496_(ModSounds.POWER_JUMP.get(), 1.0F, 1.0F);
            logTestState("CONFIRM_AFTER", minecraft.f_91074_);
        }
    }

    public static void captureUnshiftedHorizontalVelocity() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Skipping while shift is held leaves the cache holding the last value from before the key
        // went down.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92090_.m_90857_()) {
            return;
        }
        lastUnshiftedVelocityX = minecraft.f_91074_.m_20184_().f_82479_;
        lastUnshiftedVelocityZ = minecraft.f_91074_.m_20184_().f_82481_;
    }

    public static boolean shouldBypassSneakSlowdown() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return false;
        }

        int currentTick = minecraft.f_91074_.f_19797_;
        // Before confirmation, only the pending window decides the result.
        if (!serverConfirmed) {
            return currentTick <= requestUntilClientTick;
        }

        // The bypass holds on the activation tick and the next one whatever the ground check says,
        // because the player may not have left the ground yet. After that it holds only while
        // airborne and before the 40-tick limit.
        if (currentTick < activeUntilClientTick
                && (currentTick <= activationClientTick + 1 || !minecraft.f_91074_.m_20096_())) {
            return true;
        }

        // The first false after confirmation clears the active state, so landing ends the bypass
        // for good. Because this query changes state, the order of calls matters.
        activeUntilClientTick = 0;
        serverConfirmed = false;
        return false;
    }

    public static boolean shouldSuppressCrouchInput() {
        // This shares the bypass window and its reset side effect.
        return shouldBypassSneakSlowdown();
    }

    public static boolean shouldSuppressVanillaJumpInput() {
        // Once set, this stays true only while the key checked below is held. The first call that
        // sees the key released, or finds no player, clears the flag.
        if (!suppressVanillaJumpUntilRelease) {
            return false;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || !minecraft.f_91066_.f_92089_.m_90857_()) {
            suppressVanillaJumpUntilRelease = false;
            return false;
        }

        return true;
    }

    /**
     * The stored values are only read back for the test log and the debug overlay.
     */
    public static void recordSlowdownDecision(boolean vanillaSlowdown, boolean bypassApplied) {
        lastVanillaSlowdown = vanillaSlowdown;
        lastSlowdownBypassApplied = bypassApplied;
    }

    public static boolean isServerConfirmed() {
        return serverConfirmed;
    }

    public static boolean isRequestPending() {
        Minecraft minecraft = Minecraft.m_91087_();
        return !serverConfirmed && minecraft.f_91074_ != null
                && minecraft.f_91074_.f_19797_ <= requestUntilClientTick;
    }

    public static boolean lastVanillaSlowdown() {
        return lastVanillaSlowdown;
    }

    public static boolean lastSlowdownBypassApplied() {
        return lastSlowdownBypassApplied;
    }

    public static int activeTicksRemaining() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return 0;
        }
        // Counts down whichever window is current and never goes below 0; confirmed at tick 100,
        // it reports 10 at tick 130.
        return serverConfirmed
                ? Math.max(0, activeUntilClientTick - minecraft.f_91074_.f_19797_)
                : Math.max(0, requestUntilClientTick - minecraft.f_91074_.f_19797_);
    }

    public static void setTestLogging(boolean enabled) {
        testLogging = enabled;
        // Sample numbering restarts with each start or stop.
        testSample = 0;
        LOGGER.info("[PowerJumpClientTest] {}", enabled ? "START" : "STOP");
        if (enabled) {
            logTestState("INITIAL", Minecraft.m_91087_().f_91074_);
        }
    }

    public static void logTestTick() {
        if (!testLogging) {
            return;
        }
        // Pre-increment makes the first logged sample 1.
        logTestState("CLIENT_TICK sample=" + (++testSample), Minecraft.m_91087_().f_91074_);
    }

    private static void logTestState(String event, LocalPlayer player) {
        if (!testLogging || player == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        Vec3 velocity = player.m_20184_();
        // Speed over x and z only: components of 0.3 and 0.4 give 0.5.
        double horizontalSpeed = Math.sqrt(velocity.f_82479_ * velocity.f_82479_
                + velocity.f_82481_ * velocity.f_82481_);

        LOGGER.info(
                "[PowerJumpClientTest] {} tick={} pending={} confirmed={} remain={} rawShift={} inputShift={} crouch={} "
                        + "slowVanilla={} bypass={} input=[left={},forward={}] velocity=[x={},y={},z={},h={}] "
                        + "cached=[x={},z={}] requested=[x={},z={}] ground={} sprint={} fallDistance={}",
                event,
                player.f_19797_,
                isRequestPending(),
                serverConfirmed,
                activeTicksRemaining(),
                minecraft.f_91066_.f_92090_.m_90857_(),
                player.f_108618_.f_108573_,
                player.m_6047_(),
                lastVanillaSlowdown,
                lastSlowdownBypassApplied,
                player.f_108618_.f_108566_,
                player.f_108618_.f_108567_,
                velocity.f_82479_,
                velocity.f_82480_,
                velocity.f_82481_,
                horizontalSpeed,
                lastUnshiftedVelocityX,
                lastUnshiftedVelocityZ,
                requestedVelocityX,
                requestedVelocityZ,
                player.m_20096_(),
                player.m_20142_(),
                player.f_19789_);
    }
}
