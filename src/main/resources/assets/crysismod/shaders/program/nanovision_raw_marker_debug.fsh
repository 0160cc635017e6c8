#version 150

// Raw marker debug view (V3 only): the marker target's colours where a marker was drawn,
// the darkened scene elsewhere.

uniform sampler2D DiffuseSampler;
uniform sampler2D RawMarkerSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 marker = texture(RawMarkerSampler, texCoord);
    vec3 scene = texture(DiffuseSampler, texCoord).rgb * 0.35;
    fragColor = vec4(marker.a > 0.0 ? marker.rgb : scene, 1.0);
}
