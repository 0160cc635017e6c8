#version 150

// Heat extract (NanovisionPostProcessor, also used by the V3 and cinematic presets).
// Marker target: R = encoded projected height, G = base heat, B = cold insulation,
// A = emission class (at least 1/255 where a marker was drawn, 0 where it was cleared).
// Output heat target: R = heat (0 = no marker), G = encoded height, B = emission class, A = glow (0 here).

uniform sampler2D SceneDepthSampler;
uniform sampler2D MarkerSampler;
uniform sampler2D MarkerDepthSampler;

uniform vec2 Direction;
uniform float HeatPower;
uniform int ThermalQuality;
uniform float DiffusionStrength;
uniform float TapSpacing;

in vec2 texCoord;
in vec2 oneTexel;

out vec4 fragColor;

// -1 where there is no marker, or where the world is in front of it.
float heatAt(vec2 uv) {
    vec4 marker = texture(MarkerSampler, uv);
    float markerDepth = texture(MarkerDepthSampler, uv).r;
    float sceneDepth = texture(SceneDepthSampler, uv).r;
    if (marker.a <= 0.0 || 1.0 - markerDepth < (1.0 - sceneDepth) * 0.97) {
        return -1.0;
    }
    return pow(clamp(marker.g * (1.0 - 0.25 * marker.b), 0.0, 1.0), 1.0 / max(HeatPower, 0.01));
}

void main() {
    float heat = heatAt(texCoord);
    if (heat < 0.0) {
        fragColor = vec4(0.0);
        return;
    }
    // Diffuse along Direction, over marker pixels only.
    float sum = 0.0;
    float count = 0.0;
    for (int i = -ThermalQuality; i <= ThermalQuality; i++) {
        float tap = heatAt(texCoord + Direction * oneTexel * float(i) * TapSpacing);
        if (tap >= 0.0) {
            sum += tap;
            count += 1.0;
        }
    }
    heat = mix(heat, sum / max(count, 1.0), DiffusionStrength);
    vec4 marker = texture(MarkerSampler, texCoord);
    fragColor = vec4(max(heat, 1.0 / 255.0), marker.r, marker.a, 0.0);
}
