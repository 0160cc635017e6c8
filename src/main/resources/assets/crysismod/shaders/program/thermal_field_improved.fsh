#version 150

// Thermal field for the improved presets: the classic edge cooling plus a shaped silhouette rim,
// surface facing and protrusion/recess cooling read from the marker depth.
// ImprovedReliefMode: 0 = none, 1 = improved, 2 = improved V2 (adds the hot peak).
// In and out: R = heat (0 = no marker), G = encoded height, B = emission class, A = glow.
// With DebugGeometryReliefOnly R holds only the relief (0.5 = flat).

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
uniform int ImprovedReliefMode;
uniform int DebugGeometryReliefOnly;
uniform float ImprovedSilhouetteWidth;
uniform float ImprovedRimCurve;
uniform float ImprovedCoreHeat;
uniform float ImprovedFacingStrength;
uniform float ImprovedSmoothNormalStrength;
uniform float ImprovedReliefScale;
uniform float ImprovedReliefThreshold;
uniform float ImprovedProtrusionCooling;
uniform float ImprovedRecessCooling;
uniform float ImprovedReliefSmoothing;
uniform float ImprovedV2HotPeakArea;

in vec2 texCoord;
in vec2 oneTexel;

out vec4 fragColor;

// Marker depth, or the centre depth where there is no marker.
float depthAt(vec2 uv, float center) {
    return texture(DiffuseSampler, uv).r > 0.0 ? texture(MarkerDepthSampler, uv).r : center;
}

// Relative depth difference: positive where the pixel is nearer than its neighbours.
float relief(float center, float radiusPx) {
    float around = 0.0;
    for (int i = 0; i < 4; i++) {
        around += depthAt(texCoord + vec2(cos(float(i) * 1.5708), sin(float(i) * 1.5708)) * radiusPx * oneTexel, center);
    }
    around *= 0.25;
    return (around - center) / max(1.0 - around, 1e-5) * 20.0 * GeometryDepthContrast;
}

void main() {
    vec4 field = texture(DiffuseSampler, texCoord);
    if (field.r <= 0.0) {
        fragColor = field;
        return;
    }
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

    // Silhouette rim: cooler towards the edge, ImprovedCoreHeat at the very edge.
    float rim = pow(clamp(edge / max(ImprovedSilhouetteWidth, 0.01), 0.0, 1.0), ImprovedRimCurve);
    heat *= mix(ImprovedCoreHeat, 1.0, rim);

    float center = texture(MarkerDepthSampler, texCoord).r;
    float radiusPx = GeometryDepthRadius * max(searchPx * 0.1, 1.0);
    // Facing: a steep depth slope means a surface turned away from the camera.
    float normalPx = radiusPx * (1.0 + ImprovedSmoothNormalStrength);
    vec2 slope = vec2(depthAt(texCoord + vec2(normalPx, 0.0) * oneTexel, center) - depthAt(texCoord - vec2(normalPx, 0.0) * oneTexel, center),
                      depthAt(texCoord + vec2(0.0, normalPx) * oneTexel, center) - depthAt(texCoord - vec2(0.0, normalPx) * oneTexel, center));
    float facing = 1.0 / (1.0 + length(slope) / max(1.0 - center, 1e-5) * 10.0);
    heat *= mix(1.0, facing, ImprovedFacingStrength);

    float r = mix(relief(center, radiusPx), relief(center, radiusPx * 2.0), ImprovedReliefSmoothing) * ImprovedReliefScale;
    r = sign(r) * max(abs(r) - ImprovedReliefThreshold * 0.1, 0.0);
    r = clamp(r, -1.0, 1.0);
    if (ImprovedReliefMode > 0) {
        heat *= 1.0 - GeometryDepthStrength * (ImprovedProtrusionCooling * max(r, 0.0) + ImprovedRecessCooling * max(-r, 0.0));
    }
    if (ImprovedReliefMode == 2) {
        heat = mix(heat, min(heat * 1.15, 1.0), smoothstep(1.0 - ImprovedV2HotPeakArea, 1.0, edge));
    }
    if (DebugGeometryReliefOnly != 0) {
        heat = 0.5 + 0.5 * r;
    }
    fragColor = vec4(clamp(heat, 1.0 / 255.0, 1.0), field.gba);
}
