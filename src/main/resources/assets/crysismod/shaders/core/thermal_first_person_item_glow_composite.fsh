#version 150

// Outer glow around a mask (alpha = covered), shared by the held-item glow
// (ThermalFirstPersonItemGlowCapture), the scope glow (ThermalFirstPersonScopeGlowMask) and the
// shader-off item outline (ThermalShaderOffItemOutlineCapture). Drawn with blending over the
// target, outside the mask only, fading out over GlowRadiusPx.

uniform sampler2D MaskSampler;

uniform vec2 InSize;
uniform float GlowRadiusPx;
uniform float GlowStrength;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    if (texture(MaskSampler, texCoord).a > 0.5) {
        discard;
    }
    float glow = 0.0;
    for (int d = 0; d < 12; d++) {
        vec2 dir = vec2(cos(float(d) * 0.5236), sin(float(d) * 0.5236)) / InSize;
        for (int s = 1; s <= 4; s++) {
            glow = max(glow, texture(MaskSampler, texCoord + dir * GlowRadiusPx * float(s) / 4.0).a * (1.25 - float(s) / 4.0));
        }
    }
    if (glow <= 0.0) {
        discard;
    }
    fragColor = vec4(1.0, 0.45, 0.75, clamp(glow * GlowStrength, 0.0, 1.0));
}
