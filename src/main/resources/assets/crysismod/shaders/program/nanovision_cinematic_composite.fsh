#version 150

// Cinematic composite (NanovisionPostProcessor, settings preview): colours the diffused heat
// with the warm palette, cools it along the geometry edges and adds the diffused outer glow.
// HeatSampler: R = heat (0 = no marker), G = encoded height, B = emission class.
// GeometrySampler: R = edge, G = glow, B = encoded height, A = coverage.
// NanovisionMode is the NanovisionMode ordinal (1 = grayscale night, 3 = debug marker,
// 4 = debug distance).

uniform sampler2D DiffuseSampler;
uniform sampler2D HeatSampler;
uniform sampler2D GeometrySampler;

uniform int NanovisionMode;
uniform float InnerStrength;
uniform float ThermalModelOpacity;
uniform float HotBlockOpacity;
uniform float OuterGlowStrength;
uniform float GlowStrengthMultiplier;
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
uniform int DebugRawMarker;
uniform int DebugDetectedMask;
uniform int DebugDistance;
uniform int DisablePalette;
uniform int DisableGlow;
uniform int DebugPassthrough;
uniform int DebugOpaqueGrayOnly;
uniform float ActivationFlash;
uniform float ActivationWorldFlashStrength;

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

void main() {
    vec3 scene = texture(DiffuseSampler, texCoord).rgb;
    vec4 heatTexel = texture(HeatSampler, texCoord);
    vec4 geometry = texture(GeometrySampler, texCoord);
    float gray = dot(scene, vec3(0.299, 0.587, 0.114));
    bool covered = heatTexel.r > 0.0;
    if (DebugPassthrough != 0) {
        fragColor = vec4(scene, 1.0);
        return;
    }
    if (DebugOpaqueGrayOnly != 0 || NanovisionMode == 1) {
        fragColor = vec4(vec3(gray), 1.0);
        return;
    }
    if (DebugRawMarker != 0 || NanovisionMode == 3) {
        fragColor = vec4(covered ? vec3(heatTexel.r, geometry.r, heatTexel.b) : scene * 0.35, 1.0);
        return;
    }
    if (DebugDetectedMask != 0) {
        fragColor = vec4(vec3(covered ? 1.0 : 0.0), 1.0);
        return;
    }
    if (DebugDistance != 0 || NanovisionMode == 4) {
        fragColor = vec4(covered ? vec3(heatTexel.g, 1.0 - heatTexel.g, 0.0) : vec3(0.0), 1.0);
        return;
    }

    float heat = clamp(heatTexel.r * InnerStrength * (1.0 - 0.25 * geometry.r), 0.0, 1.0);
    heat = mix(heat, floor(heat * 8.0 + 0.5) / 8.0, BandingStrength);
    float lines = scanline(gl_FragCoord.xy, covered ? smoothstep(0.85, 1.0, heat) : 0.0);
    vec3 hot = DisablePalette != 0 ? vec3(heat) : thermalPalette(heat - ScanlinePaletteShift * lines);
    // Emission classes hot (4/7) and hot emitter (5/7) use the hot block opacity.
    float opacity = covered ? (heatTexel.b > 0.5 ? HotBlockOpacity : ThermalModelOpacity) : 0.0;
    vec3 world = vec3(0.03, 0.06, 0.22) + gray * vec3(0.10, 0.18, 0.45) + ActivationFlash * ActivationWorldFlashStrength;
    vec3 color = mix(world, hot, opacity);
    float glow = DisableGlow != 0 || covered ? 0.0 : geometry.g;
    color += thermalPalette(0.5 + 0.4 * glow) * glow * OuterGlowStrength * GlowStrengthMultiplier;
    fragColor = vec4(color * (1.0 - lines) + ActivationFlash * 0.25, 1.0);
}
