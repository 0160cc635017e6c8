#version 150

// Copies the scene depth into a colour target (ThermalFirstPersonArmOcclusionDepth), packed
// into 24 bits of RGB; decode with dot(rgb, vec3(1.0, 1.0 / 255.0, 1.0 / 65025.0)).

uniform sampler2D DepthSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    float depth = min(texture(DepthSampler, texCoord).r, 0.99999);
    vec3 packed = fract(depth * vec3(1.0, 255.0, 65025.0));
    packed -= packed.yzz * vec3(1.0 / 255.0, 1.0 / 255.0, 0.0);
    fragColor = vec4(packed, 1.0);
}
