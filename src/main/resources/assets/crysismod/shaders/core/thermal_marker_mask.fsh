#version 150

// Textured thermal marker (ThermalMarkerShaders). The vertex colour carries the marker data:
// R = encoded projected height, G = base heat, B = cold insulation, A = emission class / 7.
// Alpha is kept at least 1/255 so the cold class still reads as covered.

uniform sampler2D Sampler0;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    if (texture(Sampler0, texCoord0).a < 0.1) {
        discard;
    }
    fragColor = vec4(vertexColor.rgb, max(vertexColor.a, 1.0 / 255.0));
}
