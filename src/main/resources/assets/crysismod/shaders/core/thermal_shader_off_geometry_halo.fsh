#version 150

// Shader-off held-item halo colour: a translucent warm fringe, HaloOpacity strong.

uniform sampler2D Sampler0;

uniform vec4 ColorModulator;
uniform float HaloOpacity;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    if (texture(Sampler0, texCoord0).a < 0.1) {
        discard;
    }
    fragColor = vec4(1.0, 0.45, 0.75, HaloOpacity * vertexColor.a) * ColorModulator;
}
