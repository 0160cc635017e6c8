#version 150

// Single-pass thermal look for the nanovision settings preview (NanovisionSettingsPreviewShaders):
// reads a marker target (SourceSampler: R = encoded height, G = base heat, B = cold insulation,
// A = emission class, non-zero where drawn; DepthSampler: its depth), cools the heat towards
// the silhouette edge, adds the outer glow and the scanlines, and leaves the rest transparent.

uniform sampler2D SourceSampler;
uniform sampler2D DepthSampler;

uniform vec2 InSize;
uniform int MarkerEnabled;
uniform float InnerRadiusRatio;
uniform float OuterGlowRatio;
uniform float InnerStrength;
uniform float ModelOpacity;
uniform float OuterGlowStrength;
uniform float HeatPower;
uniform float BandingStrength;
uniform float WarmGreenWidth;
uniform float WarmRedWidth;
uniform float WarmPinkWidth;
uniform float WarmWhiteWidth;
uniform float MaxSearchRadiusPx;
uniform int ThermalQuality;
uniform int CinematicPreset;
uniform int ThermalPresetMode;
uniform float ImprovedV2HotPeakArea;
uniform float ScanlineStrength;
uniform float ScanlineSpacingPx;
uniform float ScanlineSharpness;
uniform float ScanlineIrregularityPx;
uniform float ScanlinePaletteShift;
uniform float ScanlineBreakup;
uniform float ScanlineWhiteHotSuppression;
uniform int DebugRawMarker;
uniform int DebugMask;
uniform int DebugDistance;
uniform int DisablePalette;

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

bool coveredAt(vec2 uv) {
    return texture(SourceSampler, uv).a > 0.0 && texture(DepthSampler, uv).r < 1.0;
}

void main() {
    vec4 marker = texture(SourceSampler, texCoord);
    bool covered = MarkerEnabled != 0 && coveredAt(texCoord);
    if (DebugRawMarker != 0) {
        fragColor = vec4(marker.rgb, covered ? 1.0 : 0.0);
        return;
    }
    if (DebugMask != 0) {
        fragColor = vec4(1.0, 1.0, 1.0, covered ? 1.0 : 0.0);
        return;
    }
    if (DebugDistance != 0) {
        fragColor = vec4(marker.r, 1.0 - marker.r, 0.0, covered ? 1.0 : 0.0);
        return;
    }
    if (MarkerEnabled == 0) {
        discard;
    }

    float heightPx = marker.r * (ThermalPresetMode == 2 ? 1024.0 : 512.0);
    float radiusPx = covered ? clamp(heightPx * InnerRadiusRatio * 0.25, 1.0, MaxSearchRadiusPx)
                             : max(MaxSearchRadiusPx * OuterGlowRatio * 3.0, 2.0);
    int steps = 2 + 2 * ThermalQuality;
    float edge = 1.0;
    float glow = 0.0;
    for (int d = 0; d < 8; d++) {
        vec2 dir = vec2(cos(float(d) * 0.7854), sin(float(d) * 0.7854)) / InSize;
        for (int s = 1; s <= steps; s++) {
            float t = float(s) / float(steps);
            bool inside = coveredAt(texCoord + dir * radiusPx * t);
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
    if (!covered) {
        if (glow <= 0.0) {
            discard;
        }
        fragColor = vec4(thermalPalette(0.5 + 0.4 * glow), clamp(glow * OuterGlowStrength, 0.0, 1.0));
        return;
    }

    float heat = pow(clamp(marker.g * (1.0 - 0.25 * marker.b), 0.0, 1.0), 1.0 / max(HeatPower, 0.01)) * InnerStrength;
    heat *= CinematicPreset != 0 ? 1.0 - 0.25 * (1.0 - edge) : mix(0.72, 1.0, smoothstep(0.0, 1.0, edge));
    if (ThermalPresetMode == 2) {
        heat = mix(heat, min(heat * 1.15, 1.0), smoothstep(1.0 - ImprovedV2HotPeakArea, 1.0, edge));
    }
    heat = clamp(heat, 0.0, 1.0);
    heat = mix(heat, floor(heat * 8.0 + 0.5) / 8.0, BandingStrength);
    float lines = scanline(gl_FragCoord.xy, smoothstep(0.85, 1.0, heat));
    vec3 color = DisablePalette != 0 ? vec3(heat) : thermalPalette(heat - ScanlinePaletteShift * lines);
    fragColor = vec4(color * (1.0 - lines), ModelOpacity);
}
