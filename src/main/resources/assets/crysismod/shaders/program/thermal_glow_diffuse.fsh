#version 150

// Horizontal half of the outer glow (NanovisionPostProcessor, classic presets; the composite
// does the vertical half). Every marker pixel spreads heat x glow response along Direction over
// a radius of its projected height x OuterGlowRatio x GlowRadiusMultiplier.
// In: R = heat (0 = no marker), G = encoded height, B = emission class, A = glow.
// Out: the same, with A = glow and, on empty pixels, G = height of the strongest contributor.

uniform sampler2D DiffuseSampler;

uniform vec2 Direction;
uniform float EncodedHeightRangePx;
uniform float OuterGlowRatio;
uniform float GlowRadiusMultiplier;
uniform int ThermalQuality;

in vec2 texCoord;
in vec2 oneTexel;

out vec4 fragColor;

// Glow response per emission class: cold, cool, unknown, warm, hot, hot emitter.
float glowResponse(float emission) {
    int id = int(emission * 7.0 + 0.5);
    return id == 0 ? 0.30 : id == 1 ? 0.42 : id == 2 ? 0.62 : id == 3 ? 1.00 : id == 4 ? 0.30 : 0.22;
}

void main() {
    vec4 center = texture(DiffuseSampler, texCoord);
    int taps = 4 + 4 * ThermalQuality;
    float stepPx = 32.0 / float(taps);
    float glow = 0.0;
    float height = center.g;
    for (int i = -taps; i <= taps; i++) {
        vec4 tap = texture(DiffuseSampler, texCoord + Direction * oneTexel * float(i) * stepPx);
        float radius = max(tap.g * EncodedHeightRangePx * OuterGlowRatio * GlowRadiusMultiplier, 1.0);
        float g = tap.r > 0.0 ? tap.r * glowResponse(tap.b) * (1.0 - smoothstep(0.0, radius, abs(float(i)) * stepPx)) : 0.0;
        if (g > glow) {
            glow = g;
            height = center.r > 0.0 ? center.g : tap.g;
        }
    }
    fragColor = vec4(center.r, height, center.b, glow);
}
