#version 150

// Cinematic geometry diffusion, run once horizontally and once vertically (Direction):
// widens the edges inside the silhouette (EdgeWidthRatio of the projected height) and spreads
// the outer glow outside it (OuterGlowRatio x GlowRadiusMultiplier of the projected height).
// In and out: R = edge, G = glow, B = encoded height (on empty pixels: of the glow source),
// A = coverage.

uniform sampler2D DiffuseSampler;

uniform vec2 Direction;
uniform float EncodedHeightRangePx;
uniform float EdgeWidthRatio;
uniform float OuterGlowRatio;
uniform float GlowRadiusMultiplier;
uniform int ThermalQuality;

in vec2 texCoord;
in vec2 oneTexel;

out vec4 fragColor;

void main() {
    vec4 center = texture(DiffuseSampler, texCoord);
    int taps = 4 + 4 * ThermalQuality;
    float stepPx = 32.0 / float(taps);
    float edge = 0.0;
    float glow = 0.0;
    float height = center.b;
    for (int i = -taps; i <= taps; i++) {
        vec4 tap = texture(DiffuseSampler, texCoord + Direction * oneTexel * float(i) * stepPx);
        float distancePx = abs(float(i)) * stepPx;
        float edgeRadius = max(tap.b * EncodedHeightRangePx * EdgeWidthRatio * 0.05, 1.0);
        if (tap.a > 0.0) {
            edge = max(edge, tap.r * (1.0 - smoothstep(0.0, edgeRadius, distancePx)));
        }
        float glowRadius = max(tap.b * EncodedHeightRangePx * OuterGlowRatio * GlowRadiusMultiplier, 1.0);
        float g = max(tap.a, tap.g) * (1.0 - smoothstep(0.0, glowRadius, distancePx));
        if (g > glow) {
            glow = g;
            height = center.a > 0.0 ? center.b : tap.b;
        }
    }
    fragColor = vec4(center.a > 0.0 ? edge : 0.0, glow, height, center.a);
}
