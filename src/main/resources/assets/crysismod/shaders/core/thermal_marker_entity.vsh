#version 150

// Vertex stage of the entity marker programs (thermal_marker_mask, thermal_marker_solid; NEW_ENTITY
// format): thermal_entity's, plus the depth flags that ThermalMarkerDepthFlagVertexConsumer writes
// into the overlay's u (UV1.x; 0 on a marker drawn with the default overlay). Each flag says the
// physical model was drawn pulled toward the camera, and the marker is pulled the same way so that
// its depth matches the model's and the heat extract does not take the model for something in
// front of its own marker:
//   bit 1: a chicken or slime under the Complementary shader pack;
//   bit 2: a model whose render type uses view-offset z layering (vanilla scales the view by
//          0.99975586 for those).

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV1;

uniform mat4 ModelViewMat;
uniform mat4 ProjMat;

out vec4 vertexColor;
out vec2 texCoord0;

const float VIEW_OFFSET_Z_LAYERING = 0.99975586;

void main() {
    vec4 viewPosition = ModelViewMat * vec4(Position, 1.0);
    if ((UV1.x & 1) != 0) {
        viewPosition.xyz *= VIEW_OFFSET_Z_LAYERING;
    }
    if ((UV1.x & 2) != 0) {
        viewPosition.xyz *= VIEW_OFFSET_Z_LAYERING;
    }
    gl_Position = ProjMat * viewPosition;
    vertexColor = Color;
    texCoord0 = UV0;
}
