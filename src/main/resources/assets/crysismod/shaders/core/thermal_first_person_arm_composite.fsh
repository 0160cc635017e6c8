#version 150

// First-person thermal arm composite, shared by thermal_first_person_arm_composite
// (ThermalFirstPersonArmShaders) and thermal_first_person_arm_shaderpack_composite
// (ThermalFirstPersonArmShaderpackShaders). Colours the arm coverage target (MaskSampler:
// R = facing, G = heat, A = coverage) with the warm palette, shapes it by the silhouette, the
// facing and the arm depth relief, and adds the outer glow around it. gl_FragDepth is the arm
// depth so the direct pass can be depth-tested against held items.
// Only the shaderpack JSON declares SceneDepthSampler and the occlusion uniforms; elsewhere
// ArmOcclusionEnabled stays 0 and the held-item cover test is skipped.

uniform sampler2D MaskSampler;
uniform sampler2D ArmDepthSampler;
uniform sampler2D SceneDepthSampler;

uniform vec2 InSize;
uniform float ActivationFlash;
uniform int ThermalQuality;
uniform float ArmProjectionScale;
uniform float ThermalModelOpacity;
uniform float InnerStrength;
uniform float InnerRadiusRatio;
uniform float OuterGlowRatio;
uniform float OuterGlowStrength;
uniform float HeatPower;
uniform float BandingStrength;
uniform float WarmGreenWidth;
uniform float WarmRedWidth;
uniform float WarmPinkWidth;
uniform float WarmWhiteWidth;
uniform float ScanlineStrength;
uniform float ScanlineSpacingPx;
uniform float ScanlineSharpness;
uniform float ScanlineIrregularityPx;
uniform float ScanlinePaletteShift;
uniform float ScanlineBreakup;
uniform float ScanlineWhiteHotSuppression;
uniform int ThermalPresetMode;
uniform float GeometryDepthStrength;
uniform float ImprovedSilhouetteWidth;
uniform float ImprovedRimCurve;
uniform float ImprovedCoreHeat;
uniform float ImprovedFacingStrength;
uniform float ImprovedSmoothNormalStrength;
uniform float ImprovedReliefScale;
uniform float ImprovedReliefThreshold;
uniform float ImprovedProtrusionCooling;
uniform float ImprovedRecessCooling;
uniform float ImprovedReliefSmoothing;
uniform float ImprovedV2HotPeakArea;
uniform int ArmOcclusionEnabled;
uniform vec4 CanonicalDepthProjection;
uniform vec4 ExternalDepthProjection;

in vec2 texCoord;

out vec4 fragColor;

// Cold blue, then green, red, pink and white bands whose widths are the Warm*Width settings.
vec3 thermalPalette(float heat) {
    float g = max(WarmGreenWidth, 0.001), r = max(WarmRedWidth, 0.001), p = max(WarmPinkWidth, 0.001), w = max(WarmWhiteWidth, 0.001);
    float x = clamp(heat, 0.0, 1.0) * (g + r + p + w);
    vec3 color = mix(vec3(0.02, 0.06, 0.30), vec3(0.10, 0.85, 0.20), clamp(x / g, 0.0, 1.0));
    color = mix(color, vec3(0.95, 0.12, 0.08), clamp((x - g) / r, 0.0, 1.0));
    color = mix(color, vec3(1.00, 0.45, 0.75), clamp((x - g - r) / p, 0.0, 1.0));
    return mix(color, vec3(1.0), clamp((x - g - r - p) / w, 0.0, 1.0));
}

float hash(float n) {
    return fract(sin(n * 91.345) * 47453.5453);
}

// Darkening of the scanline through this pixel; whiteness suppresses it on white-hot pixels.
float scanline(vec2 px, float whiteness) {
    float spacing = max(ScanlineSpacingPx, 1.0);
    float row = floor(px.y / spacing);
    float y = px.y + (hash(row) - 0.5) * ScanlineIrregularityPx;
    float line = pow(abs(cos(3.14159265 * y / spacing)), max(ScanlineSharpness, 0.01));
    float broken = mix(1.0, hash(row * 17.0 + floor(px.x / 24.0)), ScanlineBreakup);
    return ScanlineStrength * line * broken * (1.0 - ScanlineWhiteHotSuppression * whiteness);
}

// Canonical arm window depth re-projected with the external projection (as
// ThermalFirstPersonArmDeferredBuffer.DepthProjection does); (m22, m32, m23, m33) per vec4.
float reprojectArmDepth(float depth) {
    vec4 c = CanonicalDepthProjection;
    vec4 e = ExternalDepthProjection;
    float ndc = depth * 2.0 - 1.0;
    float viewZ = (c.y - ndc * c.w) / (ndc * c.z - c.x);
    return clamp((e.x * viewZ + e.y) / (e.z * viewZ + e.w) * 0.5 + 0.5, 0.0, 1.0);
}

void main() {
    vec2 texel = 1.0 / InSize;
    vec4 mask = texture(MaskSampler, texCoord);
    float depth = texture(ArmDepthSampler, texCoord).r;
    bool covered = mask.a > 0.0;

    // Edge distance inside the arm, glow distance outside it, as fractions of the radius.
    float armPx = InSize.y * 0.25 * ArmProjectionScale;
    float radiusPx = covered ? max(armPx * InnerRadiusRatio * 0.25, 1.0) : max(armPx * OuterGlowRatio, 1.0);
    int steps = 2 + 2 * ThermalQuality;
    float edge = 1.0;
    float glow = 0.0;
    float facingSum = mask.r;
    float depthSum = depth;
    float taps = 1.0;
    for (int d = 0; d < 8; d++) {
        vec2 dir = vec2(cos(float(d) * 0.7854), sin(float(d) * 0.7854)) * texel;
        vec2 near = texCoord + dir * (1.0 + 2.0 * ImprovedReliefSmoothing);
        if (covered && texture(MaskSampler, near).a > 0.0) {
            facingSum += texture(MaskSampler, near).r;
            depthSum += texture(ArmDepthSampler, near).r;
            taps += 1.0;
        }
        for (int s = 1; s <= steps; s++) {
            float t = float(s) / float(steps);
            bool inside = texture(MaskSampler, texCoord + dir * radiusPx * t).a > 0.0;
            if (covered && !inside) {
                edge = min(edge, t);
                break;
            }
            if (!covered && inside) {
                glow = max(glow, 1.0 - t);
                break;
            }
        }
    }
    if (!covered && glow <= 0.0) {
        discard;
    }
    if (covered && ArmOcclusionEnabled != 0) {
        vec3 scene = texture(SceneDepthSampler, texCoord).rgb;
        if (dot(scene, vec3(1.0, 1.0 / 255.0, 1.0 / 65025.0)) < reprojectArmDepth(depth)) {
            discard;
        }
    }
    gl_FragDepth = covered ? depth : gl_FragCoord.z;

    float heat = pow(clamp(0.86 * mask.g, 0.0, 1.0), 1.0 / max(HeatPower, 0.01)) * InnerStrength;
    float rim = pow(clamp(edge / max(ImprovedSilhouetteWidth, 0.01), 0.0, 1.0), ImprovedRimCurve);
    heat *= mix(ImprovedCoreHeat, 1.0, rim);
    float facing = mix(mask.r, facingSum / taps, ImprovedSmoothNormalStrength);
    heat *= mix(1.0, facing, ImprovedFacingStrength);
    float around = depthSum / taps;
    float relief = (around - depth) / max(1.0 - around, 1e-5) * 20.0 * ImprovedReliefScale;
    relief = clamp(sign(relief) * max(abs(relief) - ImprovedReliefThreshold * 0.1, 0.0), -1.0, 1.0);
    heat *= 1.0 - GeometryDepthStrength * (ImprovedProtrusionCooling * max(relief, 0.0) + ImprovedRecessCooling * max(-relief, 0.0));
    if (ThermalPresetMode == 2) {
        heat = mix(heat, min(heat * 1.15, 1.0), smoothstep(1.0 - ImprovedV2HotPeakArea, 1.0, edge));
    }
    heat = clamp(heat, 0.0, 1.0);
    heat = mix(heat, floor(heat * 8.0 + 0.5) / 8.0, BandingStrength);

    float lines = scanline(gl_FragCoord.xy, covered ? smoothstep(0.85, 1.0, heat) : 0.0);
    vec3 color = covered ? thermalPalette(heat - ScanlinePaletteShift * lines) : thermalPalette(0.5 + 0.4 * glow);
    float alpha = covered ? ThermalModelOpacity : glow * OuterGlowStrength;
    fragColor = vec4(color * (1.0 - lines) + ActivationFlash * 0.25, clamp(alpha, 0.0, 1.0));
}
