#version 150

// Thermal field (classic): cools the heat towards the silhouette edge, smooths it over
// TapSpacing and shades it by the marker depth relief.
// In and out: R = heat (0 = no marker), G = encoded height, B = emission class, A = glow.

uniform sampler2D DiffuseSampler;
uniform sampler2D MarkerDepthSampler;

uniform float EncodedHeightRangePx;
uniform float InnerRadiusRatio;
uniform float MaxSearchRadiusPx;
uniform int ThermalQuality;
uniform float DiffusionStrength;
uniform float TapSpacing;
uniform float GeometryDepthStrength;
uniform float GeometryDepthRadius;
uniform float GeometryDepthContrast;

in vec2 texCoord;
in vec2 oneTexel;

out vec4 fragColor;

// Positive where the pixel is nearer than its marker neighbours, negative where it is farther.
float relief(float radiusPx) {
    float center = texture(MarkerDepthSampler, texCoord).r;
    float around = 0.0;
    for (int i = 0; i < 4; i++) {
        vec2 uv = texCoord + vec2(cos(float(i) * 1.5708), sin(float(i) * 1.5708)) * radiusPx * oneTexel;
        around += texture(DiffuseSampler, uv).r > 0.0 ? texture(MarkerDepthSampler, uv).r : center;
    }
    around *= 0.25;
    return clamp((around - center) / max(1.0 - around, 1e-5) * 20.0 * GeometryDepthContrast, -1.0, 1.0);
}

void main() {
    vec4 field = texture(DiffuseSampler, texCoord);
    if (field.r <= 0.0) {
        fragColor = field;
        return;
    }
    // Distance to the nearest empty pixel, as a fraction of the search radius.
    float searchPx = clamp(field.g * EncodedHeightRangePx * InnerRadiusRatio * 0.25, 1.0, MaxSearchRadiusPx);
    int steps = 2 + 2 * ThermalQuality;
    float edge = 1.0;
    float sum = field.r;
    float count = 1.0;
    for (int d = 0; d < 8; d++) {
        vec2 dir = vec2(cos(float(d) * 0.7854), sin(float(d) * 0.7854)) * oneTexel;
        vec4 near = texture(DiffuseSampler, texCoord + dir * TapSpacing);
        if (near.r > 0.0) {
            sum += near.r;
            count += 1.0;
        }
        for (int s = 1; s <= steps; s++) {
            float t = float(s) / float(steps);
            if (texture(DiffuseSampler, texCoord + dir * searchPx * t).r <= 0.0) {
                edge = min(edge, t);
                break;
            }
        }
    }
    float heat = mix(field.r, sum / count, DiffusionStrength * 0.5);
    heat *= mix(0.72, 1.0, smoothstep(0.0, 1.0, edge));
    heat *= 1.0 - 0.2 * GeometryDepthStrength * relief(GeometryDepthRadius * max(searchPx * 0.1, 1.0));
    fragColor = vec4(clamp(heat, 1.0 / 255.0, 1.0), field.gba);
}
