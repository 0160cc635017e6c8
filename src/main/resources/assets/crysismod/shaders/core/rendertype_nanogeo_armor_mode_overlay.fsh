#version 150

// Armour-mode overlay drawn over the NanoGeo suit (NanoGeoArmorModeXShimmerShader).
// Lengths ending in Px are in pixels of the armour-mode texture (TextureSizePx wide), the same
// space as PulseCenterX/Y. PatternMode: 5 = nano plasma field, 6 = chaotic patch flow.

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;

uniform int PatternMode;
uniform float TimeSeconds;
uniform float OverlayAlpha;
uniform float OverlayBrightness;
uniform float TextureSizePx;

uniform int TransitionEnabled;
uniform float TransitionProgress;
uniform float TransitionPixelBlockSizePx;
uniform float TransitionStaggerAmount;
uniform float TransitionFadeWindow;
uniform float TransitionSeed;
uniform int TransitionAffectsPulses;

uniform float PlasmaBlobInnerAlpha;
uniform int PlasmaBlobCount;
uniform float PlasmaBlobMinSizePx;
uniform float PlasmaBlobMaxSizePx;
uniform float PlasmaBlobEdgeSoftnessPx;
uniform float PlasmaBlobRimAlpha;
uniform float PlasmaBlobRimWidthPx;
uniform float PlasmaBlobRimBrightness;
uniform float PlasmaBlobDriftSpeedPxPerSecond;
uniform float PlasmaBlobDriftRangeScale;
uniform float PlasmaBlobShapeDistortion;

uniform float PatchTextureAlpha;
uniform float PatchSpotAlpha;
uniform float PatchMinSizePx;
uniform float PatchMaxSizePx;
uniform float PatchFrequency;
uniform float PatchDensity;
uniform int PatchFlowVariant;

uniform int PulseEnabled;
uniform int PulseVisualMode;
uniform int PulseCenterCount;
uniform float PulseCenterX[64];
uniform float PulseCenterY[64];
uniform float PulseIntervalSeconds;
uniform float PulseDurationSeconds;
uniform float PulseStartRadiusPx;
uniform float PulseEndRadiusPx;
uniform float PulseCoreWidthPx;
uniform float PulseGlowRadiusPx;
uniform float PulseCoreSoftnessPx;
uniform float PulseGlowSoftnessPx;
uniform float PulseCoreAlpha;
uniform float PulseGlowAlpha;
uniform float PulseBrightness;
uniform float PulseFadePower;
uniform float PulseRingDistortionPx;
uniform float PulseRingDistortionFrequency;
uniform float PulseRingEnergyVariation;
uniform float PulseWidthVariation;
uniform float PulseBrightnessVariation;
uniform float PulseEdgeRoughness;
uniform float PulsePatternRotationRandomness;
uniform int PulseRingMergingEnabled;
uniform int PulseDebugForceVisible;
uniform int PulseDebugOutputOnlyPulse;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

// Mode 5: soft blobs drifting around fixed seeds, each with a brighter rim.
float plasmaField(vec2 px) {
    float value = 0.0;
    for (int i = 0; i < 16; i++) {
        if (i >= PlasmaBlobCount) {
            break;
        }
        float fi = float(i);
        float size = mix(PlasmaBlobMinSizePx, PlasmaBlobMaxSizePx, hash(vec2(fi, 1.0)));
        float drift = TimeSeconds * PlasmaBlobDriftSpeedPxPerSecond / max(size, 1.0);
        vec2 center = vec2(hash(vec2(fi, 2.0)), hash(vec2(fi, 3.0))) * TextureSizePx
                + vec2(sin(drift + fi), cos(drift * 0.7 + fi)) * size * PlasmaBlobDriftRangeScale;
        vec2 delta = px - center;
        float angle = atan(delta.y, delta.x);
        float radius = size * (1.0 + PlasmaBlobShapeDistortion * sin(angle * 3.0 + TimeSeconds + fi));
        float d = length(delta);
        float inner = 1.0 - smoothstep(radius - PlasmaBlobEdgeSoftnessPx, radius, d);
        float rim = inner * smoothstep(radius - PlasmaBlobRimWidthPx - PlasmaBlobEdgeSoftnessPx,
                radius - PlasmaBlobRimWidthPx, d);
        value = max(value, inner * PlasmaBlobInnerAlpha + rim * PlasmaBlobRimAlpha * PlasmaBlobRimBrightness);
    }
    return value;
}

// Mode 6: square patches switching on and off; variant 0 reseeds every step, 1 loops 4 layouts.
float patchFlow(vec2 px, float textureAlpha) {
    float phase = TimeSeconds * PatchFrequency;
    float stepIndex = floor(phase);
    float epoch = PatchFlowVariant == 0 ? stepIndex : mod(stepIndex, 4.0);
    float cellSize = max(1.0, mix(PatchMinSizePx, PatchMaxSizePx, hash(vec2(epoch, 5.0))));
    vec2 cell = floor(px / cellSize);
    float spot = hash(cell + epoch * 17.0) < PatchDensity ? 1.0 - fract(phase) : 0.0;
    return textureAlpha * PatchTextureAlpha + spot * PatchSpotAlpha;
}

// Rings growing from each pulse centre, one every PulseIntervalSeconds, each lasting PulseDurationSeconds.
float pulses(vec2 px) {
    float total = 0.0;
    float interval = max(PulseIntervalSeconds, 0.001);
    float duration = max(PulseDurationSeconds, 0.001);
    for (int i = 0; i < 64; i++) {
        if (i >= PulseCenterCount) {
            break;
        }
        float fi = float(i);
        float seed = hash(vec2(fi, 7.0));
        float age = mod(TimeSeconds + seed * interval, interval);
        if (age > duration) {
            continue;
        }
        float progress = age / duration;
        vec2 delta = px - vec2(PulseCenterX[i], PulseCenterY[i]);
        float angle = atan(delta.y, delta.x) + PulsePatternRotationRandomness * seed * 6.2831853;
        float d = length(delta)
                + PulseRingDistortionPx * sin(angle * PulseRingDistortionFrequency + TimeSeconds)
                + PulseEdgeRoughness * (hash(floor(px) + fi) - 0.5);
        float radius = mix(PulseStartRadiusPx, PulseEndRadiusPx, progress);
        float offset = abs(d - radius);
        float coreHalf = 0.5 * PulseCoreWidthPx * (1.0 + PulseWidthVariation * (seed - 0.5));
        float core = 1.0 - smoothstep(coreHalf, coreHalf + PulseCoreSoftnessPx, offset);
        float glow = 1.0 - smoothstep(PulseGlowRadiusPx, PulseGlowRadiusPx + PulseGlowSoftnessPx, offset);
        float energy = PulseBrightness * (1.0 + PulseBrightnessVariation * (hash(vec2(fi, 9.0)) - 0.5))
                * (1.0 + PulseRingEnergyVariation * sin(angle * 3.0));
        if (PulseVisualMode == 1) {
            // Electric ring: a flickering, broken arc.
            energy *= 0.75 + 0.25 * sin(angle * 24.0 + TimeSeconds * 20.0);
        }
        float ring = (core * PulseCoreAlpha + glow * PulseGlowAlpha) * energy
                * pow(1.0 - progress, PulseFadePower);
        total = PulseRingMergingEnabled == 1 ? max(total, ring) : total + ring;
    }
    return total;
}

void main() {
    vec4 tex = texture(Sampler0, texCoord0);
    vec2 px = texCoord0 * TextureSizePx;

    float pattern = PatternMode == 6 ? patchFlow(px, tex.a) : tex.a + plasmaField(px) * tex.a;
    float pulse = PulseEnabled == 1 ? pulses(px) : 0.0;

    // Pixel-block reveal: each block fades in at its own staggered point of TransitionProgress.
    float reveal = 1.0;
    if (TransitionEnabled == 1) {
        vec2 block = floor(px / max(TransitionPixelBlockSizePx, 1.0));
        float start = hash(block + TransitionSeed) * TransitionStaggerAmount;
        reveal = clamp((TransitionProgress * (1.0 + TransitionStaggerAmount) - start)
                / max(TransitionFadeWindow, 0.001), 0.0, 1.0);
    }
    pattern *= reveal;
    if (TransitionAffectsPulses == 1 && PulseDebugForceVisible == 0) {
        pulse *= reveal;
    }

    vec3 rgb = tex.rgb * OverlayBrightness * (1.0 + pulse);
    float alpha = clamp(pattern + pulse, 0.0, 1.0) * OverlayAlpha;
    if (PulseDebugOutputOnlyPulse == 1) {
        rgb = vec3(pulse);
        alpha = clamp(pulse, 0.0, 1.0);
    }

    vec4 color = vec4(rgb, alpha) * vertexColor * ColorModulator;
    if (color.a < 0.004) {
        discard;
    }
    fragColor = color;
}
