#version 150

// Untextured thermal marker (ThermalMarkerShaders: solid and hot-block markers). The vertex
// colour carries the marker data: R = encoded projected height, G = base heat,
// B = cold insulation, A = emission class / 7 (kept at least 1/255 so it reads as covered).

in vec4 vertexColor;

out vec4 fragColor;

void main() {
    fragColor = vec4(vertexColor.rgb, max(vertexColor.a, 1.0 / 255.0));
}
