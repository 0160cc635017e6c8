#version 150

// Scope glow source mask (ThermalFirstPersonScopeGlowMask): opaque white wherever the thermal
// scope image has content.

uniform sampler2D ThermalSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 thermal = texture(ThermalSampler, texCoord);
    fragColor = thermal.a > 0.01 && max(thermal.r, max(thermal.g, thermal.b)) > 0.01 ? vec4(1.0) : vec4(0.0);
}
