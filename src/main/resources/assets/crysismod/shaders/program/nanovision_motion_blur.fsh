#version 150

// Final motion blur (NanovisionPostProcessor and the settings preview): smears the image along
// the camera turn (MotionDirectionPx) and outwards from the centre (RadialMotionPx), blended in
// by MotionAmount. With MotionAmount 0 the input is copied unchanged.

uniform sampler2D DiffuseSampler;

uniform vec2 MotionDirectionPx;
uniform float RadialMotionPx;
uniform float MotionAmount;

in vec2 texCoord;
in vec2 oneTexel;

out vec4 fragColor;

void main() {
    vec4 center = texture(DiffuseSampler, texCoord);
    vec2 offsetPx = MotionDirectionPx + (texCoord - 0.5) * 2.0 * RadialMotionPx;
    vec4 sum = vec4(0.0);
    for (int i = 0; i < 8; i++) {
        sum += texture(DiffuseSampler, texCoord - offsetPx * oneTexel * (float(i) / 7.0) * 4.0);
    }
    fragColor = vec4(mix(center.rgb, sum.rgb / 8.0, clamp(MotionAmount, 0.0, 1.0)), 1.0);
}
