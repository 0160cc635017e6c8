#version 150

// Cinematic heat diffusion (the vertical half; the extract pass does the horizontal one):
// averages the heat of marker pixels along Direction.
// In and out: R = heat (0 = no marker), G = encoded height, B = emission class, A = 0.

uniform sampler2D DiffuseSampler;

uniform vec2 Direction;
uniform int ThermalQuality;
uniform float DiffusionStrength;
uniform float TapSpacing;

in vec2 texCoord;
in vec2 oneTexel;

out vec4 fragColor;

void main() {
    vec4 center = texture(DiffuseSampler, texCoord);
    if (center.r <= 0.0) {
        fragColor = center;
        return;
    }
    float sum = 0.0;
    float count = 0.0;
    for (int i = -ThermalQuality; i <= ThermalQuality; i++) {
        float tap = texture(DiffuseSampler, texCoord + Direction * oneTexel * float(i) * TapSpacing).r;
        if (tap > 0.0) {
            sum += tap;
            count += 1.0;
        }
    }
    fragColor = vec4(max(mix(center.r, sum / max(count, 1.0), DiffusionStrength), 1.0 / 255.0), center.gba);
}
