#version 150

// Compact TACZ held-item thermal overlay (OptimizedTaczShaders; its uniforms are set by
// ThermalFirstPersonItemShaders.prepare): the item drawn cool, warmed where it touches or lies
// near the first-person arm (the arm snapshots, used only while <side>ArmEnabled is 1), with
// scanlines and the activation flash.

uniform sampler2D Sampler0;
uniform sampler2D LeftArmMaskSampler;
uniform sampler2D LeftArmDepthSampler;
uniform sampler2D RightArmMaskSampler;
uniform sampler2D RightArmDepthSampler;

uniform vec4 ColorModulator;
uniform vec2 InSize;
uniform int LeftArmEnabled;
uniform int RightArmEnabled;
uniform float ContactHeatStrength;
uniform float ModelOpacity;
uniform float ScanlineStrength;
uniform float ScanlineSpacingPx;
uniform float ActivationFlash;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

// 1 where the arm covers this pixel at a similar depth, fading out over about 8 pixels.
float armContact(sampler2D mask, sampler2D depth, vec2 uv) {
    float contact = 0.0;
    for (int i = 0; i < 9; i++) {
        vec2 offset = i == 0 ? vec2(0.0) : vec2(cos(float(i) * 0.7854), sin(float(i) * 0.7854)) * 8.0 / InSize;
        float armDepth = texture(depth, uv + offset).r;
        float near = 1.0 - smoothstep(0.0, 0.2, abs(armDepth - gl_FragCoord.z) / max(1.0 - gl_FragCoord.z, 1e-5));
        contact = max(contact, texture(mask, uv + offset).a * near * (i == 0 ? 1.0 : 0.6));
    }
    return contact;
}

void main() {
    vec4 texel = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    if (texel.a < 0.1) {
        discard;
    }
    vec2 uv = gl_FragCoord.xy / InSize;
    float contact = 0.0;
    if (LeftArmEnabled != 0) {
        contact = max(contact, armContact(LeftArmMaskSampler, LeftArmDepthSampler, uv));
    }
    if (RightArmEnabled != 0) {
        contact = max(contact, armContact(RightArmMaskSampler, RightArmDepthSampler, uv));
    }
    float heat = clamp(0.2 + 0.3 * dot(texel.rgb, vec3(0.299, 0.587, 0.114)) + ContactHeatStrength * contact, 0.0, 1.0);
    vec3 color = mix(mix(vec3(0.02, 0.06, 0.30), vec3(0.10, 0.85, 0.20), clamp(heat * 2.0, 0.0, 1.0)),
                     vec3(0.95, 0.12, 0.08), clamp(heat * 2.0 - 1.0, 0.0, 1.0));
    float lines = ScanlineStrength * pow(abs(cos(3.14159265 * gl_FragCoord.y / max(ScanlineSpacingPx, 1.0))), 2.4);
    fragColor = vec4(color * (1.0 - lines) + ActivationFlash * 0.25, ModelOpacity);
}
