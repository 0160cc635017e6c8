#version 150

// Shader-off held-item halo (ThermalShaderOffGeometryHalo, entity and block formats): the item
// geometry pushed outwards on screen along its normal by HaloRadiusPx.

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in vec3 Normal;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;
uniform vec2 Viewport;
uniform float HaloRadiusPx;

out vec4 vertexColor;
out vec2 texCoord0;

void main() {
    vec4 position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    vec2 screenNormal = (ProjMat * vec4(mat3(ModelViewMat) * Normal, 0.0)).xy;
    if (length(screenNormal) > 1e-4) {
        position.xy += normalize(screenNormal) * HaloRadiusPx * 2.0 / Viewport * position.w;
    }
    gl_Position = position;
    vertexColor = Color;
    texCoord0 = UV0;
}
