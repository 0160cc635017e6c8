#version 150

// Cinematic geometry: marks the silhouette and the depth edges inside it.
// In (heat): R = heat (0 = no marker), G = encoded height. Out: R = edge (1 on an edge),
// G = glow (0 here, filled by cinematic_geometry_diffuse), B = encoded height, A = coverage.

uniform sampler2D DiffuseSampler;
uniform sampler2D MarkerDepthSampler;

uniform float EncodedHeightRangePx;
uniform int ThermalQuality;

in vec2 texCoord;
in vec2 oneTexel;

out vec4 fragColor;

void main() {
    vec4 heat = texture(DiffuseSampler, texCoord);
    if (heat.r <= 0.0) {
        fragColor = vec4(0.0);
        return;
    }
    float depth = texture(MarkerDepthSampler, texCoord).r;
    float stepPx = max(1.0, heat.g * EncodedHeightRangePx * 0.005);
    float edge = 0.0;
    for (int s = 1; s <= ThermalQuality; s++) {
        for (int d = 0; d < 8; d++) {
            vec2 uv = texCoord + vec2(cos(float(d) * 0.7854), sin(float(d) * 0.7854)) * oneTexel * stepPx * float(s);
            bool outside = texture(DiffuseSampler, uv).r <= 0.0;
            float other = texture(MarkerDepthSampler, uv).r;
            bool depthStep = abs(other - depth) / max(1.0 - max(other, depth), 1e-5) > 0.05;
            if (outside || depthStep) {
                edge = max(edge, 1.0 - float(s - 1) / float(ThermalQuality));
            }
        }
    }
    fragColor = vec4(edge, 0.0, heat.g, 1.0);
}
