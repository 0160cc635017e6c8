#version 150

// First-person warm arm (ThermalFirstPersonArmShaders) drawn into the arm coverage target:
// R = facing (1 = towards the camera), G = heat from the vertex colour, B = 0, A = coverage.

uniform sampler2D Sampler0;

in vec4 vertexColor;
in vec2 texCoord0;
in vec3 viewNormal;

out vec4 fragColor;

void main() {
    if (texture(Sampler0, texCoord0).a < 0.1) {
        discard;
    }
    fragColor = vec4(abs(viewNormal.z), vertexColor.g, 0.0, 1.0);
}
