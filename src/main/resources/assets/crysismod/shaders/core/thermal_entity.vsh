#version 150

// Shared vertex stage of the thermal core shaders drawn with the NEW_ENTITY or BLOCK vertex
// format (markers, first-person arm, held-item overlays and masks). Only the attributes both
// formats have are read.

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in vec3 Normal;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;

out vec4 vertexColor;
out vec2 texCoord0;
out vec3 viewNormal;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    vertexColor = Color;
    texCoord0 = UV0;
    viewNormal = normalize(mat3(ModelViewMat) * Normal);
}
