#version 150

// Held-item silhouette for the shader-off outline (ThermalShaderOffItemOutlineCapture, entity
// and block formats): opaque white where the item is visible, left out where an enabled arm
// snapshot lies in front of it.

uniform sampler2D Sampler0;
uniform sampler2D LeftArmMaskSampler;
uniform sampler2D LeftArmDepthSampler;
uniform sampler2D RightArmMaskSampler;
uniform sampler2D RightArmDepthSampler;

uniform vec2 InSize;
uniform int LeftArmEnabled;
uniform int RightArmEnabled;

in vec2 texCoord0;

out vec4 fragColor;

bool armInFront(sampler2D mask, sampler2D depth, vec2 uv) {
    return texture(mask, uv).a > 0.0 && texture(depth, uv).r < gl_FragCoord.z;
}

void main() {
    if (texture(Sampler0, texCoord0).a < 0.1) {
        discard;
    }
    vec2 uv = gl_FragCoord.xy / InSize;
    if ((LeftArmEnabled != 0 && armInFront(LeftArmMaskSampler, LeftArmDepthSampler, uv))
            || (RightArmEnabled != 0 && armInFront(RightArmMaskSampler, RightArmDepthSampler, uv))) {
        discard;
    }
    fragColor = vec4(1.0);
}
