/*
 * Computes a smoothed HUD offset (X, Y) and roll angle from camera turning and walking. Each
 * update call measures frame time and turns the change in yaw and pitch into a counter-movement
 * target. It also adds a spring-driven walk sway whose target swings side to side once per step
 * along an arc. The sway lives in walkState and walkVel and is moved by a damped spring toward the
 * targets from resolveWalkTargets, while offsetX, offsetY and rollDeg chase the combined target
 * through exponential smoothing. Callers read the result through the three getters after update;
 * with no player or with the effect off, approachNeutral decays everything toward zero instead.
 */
package io.github.zenritor.crysismod.nanosuit.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

public final class NanosuitHudInertia
{
    /**
     * Share of the yaw-driven horizontal target that becomes roll, with opposite sign; see the
     * roll composition in update.
     */
    private static final float CAMERA_TO_ROLL_FACTOR = 0.28f;
    private static final float WALK_ROLL_WEIGHT = 0.60f;
    /**
     * Scales speed into moveWeight, whose product reaches 1 at about 2.63 blocks per second (1 /
     * 0.38).
     */
    private static final float MOVE_WEIGHT_SCALE = 0.38f;
    /**
     * Reference ranges the walk amplitudes are sized against; resolveWalkTargets multiplies by
     * maxWalkOffsetX / 9 and maxWalkOffsetY / 8, so a configured maxWalkOffsetX of 18 doubles the
     * side sway.
     */
    private static final float BASE_WALK_RANGE_X = 9.0f;
    private static final float BASE_WALK_RANGE_Y = 8.0f;
    /**
     * Walk arc y = A(x - H)^2 + K: with these values the peak is 10 at x = 0, and y falls to 0 at
     * x = ±sqrt(1000), about ±31.62.
     */
    private static final float WALK_PARABOLA_A = -0.01f;
    private static final float WALK_PARABOLA_H = 0.0f;
    private static final float WALK_PARABOLA_K = 10.0f;
    // Distance from the vertex to the roots of the walk parabola.
    private static final float WALK_PARABOLA_EDGE_X = (float) Math.sqrt(1000.0);
    private static final float WALK_PARABOLA_LEFT_X = WALK_PARABOLA_H - WALK_PARABOLA_EDGE_X;
    private static final float WALK_PARABOLA_RIGHT_X = WALK_PARABOLA_H + WALK_PARABOLA_EDGE_X;
    /**
     * Bounds on the per-frame time step passed to Mth.m_14036_, keeping a long stall from feeding
     * one huge step into the spring and smoothing math.
     */
    private static final float MIN_DT = 0.001f;
    private static final float MAX_DT = 0.050f;

    /**
     * Smoothed outputs returned by the getters; offsets share units with maxOffset and roll with
     * maxRoll.
     */
    private float offsetX;
    private float offsetY;
    private float rollDeg;

    /**
     * Walk sway position, integrated from walkVel each active frame and bounded by the maxWalk*
     * params.
     */
    private float walkStateX;
    private float walkStateY;
    private float walkStateRoll;

    /**
     * Walk sway velocity; spring force adds to it, and exp(-walkDamping * dt) shrinks it every
     * frame, in approachNeutral too.
     */
    private float walkVelX;
    private float walkVelY;
    private float walkVelRoll;

    /**
     * Seconds into the current step; stepSideSign flips between +1 and -1 each time it passes the
     * step duration, choosing which side the sway starts from.
     */
    private float stepTimer;
    private int stepSideSign = 1;
    /**
     * Lets resolveWalkTargets restart the step cycle on the first frame of a new walk.
     */
    private boolean walkingLastFrame;

    /**
     * Camera angles and clock from the previous call, used to form per-frame deltas; initialized
     * stays false until the first frame with a player seeds them.
     */
    private float lastYaw;
    private float lastPitch;
    private long lastTimeNs;
    private boolean initialized;

    /**
     * Advances one frame in order: time step, camera deltas, walk spring, final targets, then
     * smoothing toward them. Each call reads the clock and angles stored by the previous call.
     */
    public void update(LocalPlayer player, float partialTick, Params params)
    {
        long now = System.nanoTime();
        float dt;
        // The first call, or the first after losing the player, has no valid previous timestamp,
        // so a nominal 60 fps step is used.
        if (!this.initialized || this.lastTimeNs == 0L)
        {
            dt = 1.0f / 60.0f;
        }
        else
        {
            dt = Mth.m_14036_((now - this.lastTimeNs) / 1_000_000_000.0f, MIN_DT, MAX_DT);
        }
        // Stored before the early returns so the next call always measures from this one.
        this.lastTimeNs = now;

        if (player == null)
        {
            // Clearing the flag makes the next frame with a player re-seed lastYaw and lastPitch
            // instead of producing a jump from stale angles.
            this.initialized = false;
            approachNeutral(dt, params.returnSpeed, params.walkReturnToCenterSpeed, params.walkDamping);
            return;
        }

        float yaw = resolveCurrentCameraYaw(player);
        float pitch = resolveCurrentCameraPitch(player);
        if (!this.initialized)
        {
            this.initialized = true;
            this.lastYaw = yaw;
            this.lastPitch = pitch;
            // Seeding frame: no delta exists yet, so the outputs and walk state are left as they
            // are for this frame.
            return;
        }

        // Only the yaw difference goes through Mth.m_14177_; pitch is used as a raw difference.
        float yawDelta = Mth.m_14177_(yaw - this.lastYaw);
        float pitchDelta = pitch - this.lastPitch;
        // Angles are stored before the enabled check so turning the effect back on measures from
        // the latest frame.
        this.lastYaw = yaw;
        this.lastPitch = pitch;

        if (!params.enabled || params.intensity <= 0.0f)
        {
            approachNeutral(dt, params.returnSpeed, params.walkReturnToCenterSpeed, params.walkDamping);
            return;
        }

        // Deltas become degrees per second so the effect does not depend on frame rate. For
        // example, 1 degree of yaw in a 1/60 s frame is 60 deg/s; with yawStrength 0.05 that gives
        // a horizontal target of -3, opposite to the turn.
        float yawVelocity = yawDelta / dt;
        float pitchVelocity = pitchDelta / dt;

        float cameraTargetX = Mth.m_14036_(
                -yawVelocity * params.yawStrength,
                -params.maxOffset,
                params.maxOffset);
        // Pitch keeps its sign, unlike yaw.
        float cameraTargetY = Mth.m_14036_(
                pitchVelocity * params.pitchStrength,
                -params.maxOffset,
                params.maxOffset);

        WalkTargets walkTargets = resolveWalkTargets(player, dt, params);
        // While walking, the spring pulls toward the step targets; otherwise the targets are zero
        // and walkReturnToCenterSpeed acts as the spring constant pulling the sway back to center.
        float spring = walkTargets.active ? params.walkSpringStrength : params.walkReturnToCenterSpeed;
        // Velocity is updated before position, so the position step below uses this frame's
        // spring-adjusted, damped velocity.
        this.walkVelX += (walkTargets.targetX - this.walkStateX) * spring * dt;
        this.walkVelY += (walkTargets.targetY - this.walkStateY) * spring * dt;
        this.walkVelRoll += (walkTargets.targetRoll - this.walkStateRoll) * spring * dt;

        // The damping factor depends on dt so the decay rate is per second; walkDamping 10 at dt
        // 0.016 keeps about 85% of the velocity.
        float velDamp = (float) Math.exp(-params.walkDamping * dt);
        this.walkVelX *= velDamp;
        this.walkVelY *= velDamp;
        this.walkVelRoll *= velDamp;
        this.walkStateX += this.walkVelX * dt;
        this.walkStateY += this.walkVelY * dt;
        this.walkStateRoll += this.walkVelRoll * dt;

        // Position is bounded by the maxWalk* params; velocity is left as it is.
        this.walkStateX = Mth.m_14036_(this.walkStateX, -params.maxWalkOffsetX, params.maxWalkOffsetX);
        this.walkStateY = Mth.m_14036_(this.walkStateY, -params.maxWalkOffsetY, params.maxWalkOffsetY);
        this.walkStateRoll = Mth.m_14036_(this.walkStateRoll, -params.maxWalkRoll, params.maxWalkRoll);

        // Camera and walk contributions are added before intensity is applied, and the sum is
        // bounded again by ±maxOffset.
        float targetX = Mth.m_14036_(
                (cameraTargetX + this.walkStateX) * params.intensity,
                -params.maxOffset,
                params.maxOffset);
        float targetY = Mth.m_14036_(
                (cameraTargetY + this.walkStateY) * params.intensity,
                -params.maxOffset,
                params.maxOffset);
        // Roll leans against horizontal camera motion and adds 60% of walk roll: cameraTargetX 10,
        // walkStateRoll 5 and intensity 1 give -2.8 + 3.0 = 0.2 degrees before the ±maxRoll
        // bounds.
        float targetRoll = Mth.m_14036_(
                ((-cameraTargetX * CAMERA_TO_ROLL_FACTOR) + (this.walkStateRoll * WALK_ROLL_WEIGHT)) * params.intensity,
                -params.maxRoll,
                params.maxRoll);

        // Any noticeable turn or remaining walk sway counts as active input and selects the
        // damping response; once all fall under these small thresholds, returnSpeed takes over.
        boolean activeInput = Math.abs(yawDelta) > 0.02f
                || Math.abs(pitchDelta) > 0.02f
                || Math.abs(this.walkStateX) > 0.01f
                || Math.abs(this.walkStateY) > 0.01f
                || Math.abs(this.walkStateRoll) > 0.01f;
        float response = activeInput ? params.damping : params.returnSpeed;
        // alpha is the fraction of the gap closed this frame, independent of frame rate; response
        // 10 at dt 0.016 gives 1 - exp(-0.16), about 0.148.
        float alpha = 1.0f - (float) Math.exp(-response * dt);

        this.offsetX += (targetX - this.offsetX) * alpha;
        this.offsetY += (targetY - this.offsetY) * alpha;
        this.rollDeg += (targetRoll - this.rollDeg) * alpha;
    }

    /**
     * Prefers the yaw from the object returned by m_109153_ on f_91063_, falling back to the
     * player's m_146908_ when either is null; the pitch resolver below mirrors this.
     */
    private static float resolveCurrentCameraYaw(LocalPlayer player)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91063_ != null
                && minecraft.f_91063_.m_109153_() != null)
        {
            return minecraft.f_91063_.m_109153_().m_90590_();
        }

        return player.m_146908_();
    }

    private static float resolveCurrentCameraPitch(LocalPlayer player)
    {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91063_ != null
                && minecraft.f_91063_.m_109153_() != null)
        {
            return minecraft.f_91063_.m_109153_().m_90589_();
        }

        return player.m_146909_();
    }

    /**
     * Builds this frame's walk sway target and advances the step timer. It returns an inactive
     * zero target and resets the step cycle when the player checks block bobbing or the player is
     * nearly still.
     */
    private WalkTargets resolveWalkTargets(LocalPlayer player, float dt, Params params)
    {
        // The m_165924_ length of the m_20184_ vector times 20 ticks per second; 2.0 blocks/s
        // gives a product of 0.76 before the 0..1 bounds.
        float speedBlocksPerSec = (float) (player.m_20184_().m_165924_() * 20.0D);
        float moveWeight = Mth.m_14036_(speedBlocksPerSec * MOVE_WEIGHT_SCALE, 0.0f, 1.0f);

        // Bobbing runs only when m_20096_ is true and the other four checks are false.
        boolean disableStepBobbing = !player.m_20096_()
                || player.m_150110_().f_35935_
                || player.m_21255_()
                || player.m_6069_()
                || player.m_20159_();
        // moveWeight above 0.01 is also required, so near-zero drift does not start a step cycle.
        boolean walkingActive = !disableStepBobbing && moveWeight > 0.01f;

        if (!walkingActive)
        {
            this.walkingLastFrame = false;
            this.stepTimer = 0.0f;
            return new WalkTargets(false, 0.0f, 0.0f, 0.0f);
        }

        // When m_20142_ is true, sprintWalkMultiplier both shortens the step and raises amplitude
        // through strength below; crouchMul only lowers amplitude.
        float sprintMul = player.m_20142_() ? params.sprintWalkMultiplier : 1.0f;
        float crouchMul = player.m_6047_() ? 0.55f : 1.0f;
        // walkStepDuration 0.5 with multiplier 1.25 gives 0.4 s per step, within the 0.12 to 1.0 s
        // bounds.
        float stepDuration = Mth.m_14036_(params.walkStepDuration / sprintMul, 0.12f, 1.0f);

        // A fresh walk starts at the beginning of a step from the +1 side.
        if (!this.walkingLastFrame)
        {
            this.stepTimer = 0.0f;
            this.stepSideSign = 1;
            this.walkingLastFrame = true;
        }

        this.stepTimer += dt;
        // This is a loop rather than one subtraction, so a dt longer than a step still flips the
        // side once per elapsed step. With duration 0.4, timer 0.39 plus dt 0.03 leaves 0.02 with
        // the side flipped.
        while (this.stepTimer >= stepDuration)
        {
            this.stepTimer -= stepDuration;
            this.stepSideSign = -this.stepSideSign;
        }

        float t = Mth.m_14036_(this.stepTimer / stepDuration, 0.0f, 1.0f);
        // Smoothstep eases the crossing so the sway slows near each side.
        float blend = smoothstep(t);
        // xNorm is blended by m_14179_ from stepSideSign toward its negation, so each step carries
        // the sway across to the other side.
        float xNorm = Mth.m_14179_(blend, (float) this.stepSideSign, (float) -this.stepSideSign);
        // (xNorm + 1) * 0.5 turns -1..1 into 0..1 for the m_14179_ call over the root-to-root
        // span. parabolaX 0 gives parabolaY 10, parabola01 1 and arcSigned 1, while either root
        // gives 0, 0 and -1.
        float parabolaX = Mth.m_14179_((xNorm + 1.0f) * 0.5f, WALK_PARABOLA_LEFT_X, WALK_PARABOLA_RIGHT_X);
        float parabolaY = WALK_PARABOLA_A * (parabolaX - WALK_PARABOLA_H) * (parabolaX - WALK_PARABOLA_H) + WALK_PARABOLA_K;
        float parabola01 = Mth.m_14036_(parabolaY / WALK_PARABOLA_K, 0.0f, 1.0f);
        // arcSigned is therefore high mid-step and low at the sides, so the vertical sway rises
        // once per step.
        float arcSigned = (parabola01 * 2.0f) - 1.0f;

        float baseSideX = xNorm * params.walkSideAmplitude;
        float baseY = arcSigned * params.walkVerticalAmplitude;
        // Roll is opposite in sign to the side offset.
        float baseRoll = -xNorm * params.walkRollAmplitude;

        // moveWeight 0.76, multiplier 1.25 and crouchMul 1 give strength 0.95.
        float strength = moveWeight * sprintMul * crouchMul;
        float rangeScaleX = params.maxWalkOffsetX / BASE_WALK_RANGE_X;
        float rangeScaleY = params.maxWalkOffsetY / BASE_WALK_RANGE_Y;

        float targetX = Mth.m_14036_(baseSideX * strength * rangeScaleX, -params.maxWalkOffsetX, params.maxWalkOffsetX);
        float targetY = Mth.m_14036_(baseY * strength * rangeScaleY, -params.maxWalkOffsetY, params.maxWalkOffsetY);
        float targetRoll = Mth.m_14036_(baseRoll * strength, -params.maxWalkRoll, params.maxWalkRoll);
        return new WalkTargets(true, targetX, targetY, targetRoll);
    }

    /**
     * Decays toward neutral: offsets at returnSpeed and walk position at walkReturnSpeed, both as
     * exponential steps (returnSpeed 8 at dt 0.05 closes about 33% of the gap). Walk velocity is
     * only damped, not zeroed.
     */
    private void approachNeutral(float dt, float returnSpeed, float walkReturnSpeed, float walkDamping)
    {
        float alpha = 1.0f - (float) Math.exp(-returnSpeed * dt);
        this.offsetX += (0.0f - this.offsetX) * alpha;
        this.offsetY += (0.0f - this.offsetY) * alpha;
        this.rollDeg += (0.0f - this.rollDeg) * alpha;

        float walkAlpha = 1.0f - (float) Math.exp(-walkReturnSpeed * dt);
        this.walkStateX += (0.0f - this.walkStateX) * walkAlpha;
        this.walkStateY += (0.0f - this.walkStateY) * walkAlpha;
        this.walkStateRoll += (0.0f - this.walkStateRoll) * walkAlpha;

        float velDamp = (float) Math.exp(-walkDamping * dt);
        this.walkVelX *= velDamp;
        this.walkVelY *= velDamp;
        this.walkVelRoll *= velDamp;
    }

    /**
     * Values left by the latest update or approachNeutral; all start at 0.
     */
    public float getOffsetX()
    {
        return this.offsetX;
    }

    public float getOffsetY()
    {
        return this.offsetY;
    }

    public float getRollDeg()
    {
        return this.rollDeg;
    }

    /**
     * Returns 3t^2 - 2t^3 of the bounded input: 0.25 maps to 0.15625 and 0.5 to 0.5.
     */
    private static float smoothstep(float x)
    {
        float t = Mth.m_14036_(x, 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    /**
     * active selects the spring constant in update; the targets are zero when it is false.
     */
    private record WalkTargets(boolean active, float targetX, float targetY, float targetRoll)
    {
    }

    /**
     * Mutable settings read by update. set overwrites all nineteen fields and returns the same
     * instance so calls can be chained; no value is checked on the way in.
     */
    public static final class Params
    {
        private boolean enabled;
        private float intensity;
        private float yawStrength;
        private float pitchStrength;
        private float maxOffset;
        private float maxRoll;
        /**
         * Per-second response rates for output smoothing: damping while input is active,
         * returnSpeed otherwise and in approachNeutral.
         */
        private float damping;
        private float returnSpeed;

        private float walkSideAmplitude;
        private float walkVerticalAmplitude;
        private float walkRollAmplitude;
        private float walkStepDuration;
        private float walkSpringStrength;
        private float walkDamping;
        /**
         * Serves as the spring constant when not walking and as the walk decay rate in
         * approachNeutral.
         */
        private float walkReturnToCenterSpeed;
        /**
         * Divides the step duration and multiplies sway strength while m_20142_ is true.
         */
        private float sprintWalkMultiplier;
        private float maxWalkOffsetX;
        private float maxWalkOffsetY;
        private float maxWalkRoll;

        public Params set(boolean enabled,
                          float intensity,
                          float yawStrength,
                          float pitchStrength,
                          float maxOffset,
                          float maxRoll,
                          float damping,
                          float returnSpeed,
                          float walkSideAmplitude,
                          float walkVerticalAmplitude,
                          float walkRollAmplitude,
                          float walkStepDuration,
                          float walkSpringStrength,
                          float walkDamping,
                          float walkReturnToCenterSpeed,
                          float sprintWalkMultiplier,
                          float maxWalkOffsetX,
                          float maxWalkOffsetY,
                          float maxWalkRoll)
        {
            this.enabled = enabled;
            this.intensity = intensity;
            this.yawStrength = yawStrength;
            this.pitchStrength = pitchStrength;
            this.maxOffset = maxOffset;
            this.maxRoll = maxRoll;
            this.damping = damping;
            this.returnSpeed = returnSpeed;
            this.walkSideAmplitude = walkSideAmplitude;
            this.walkVerticalAmplitude = walkVerticalAmplitude;
            this.walkRollAmplitude = walkRollAmplitude;
            this.walkStepDuration = walkStepDuration;
            this.walkSpringStrength = walkSpringStrength;
            this.walkDamping = walkDamping;
            this.walkReturnToCenterSpeed = walkReturnToCenterSpeed;
            this.sprintWalkMultiplier = sprintWalkMultiplier;
            this.maxWalkOffsetX = maxWalkOffsetX;
            this.maxWalkOffsetY = maxWalkOffsetY;
            this.maxWalkRoll = maxWalkRoll;
            return this;
        }
    }
}
