#version 150

// ADS stencil replay (TaczAdsStencilMask): keeps a fragment, and so a stencil write, only where
// the captured aperture mask is set (alpha 1); discards where the mask is clear.

uniform sampler2D MaskSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    if (texture(MaskSampler, texCoord).a < 0.5) {
        discard;
    }
    fragColor = vec4(1.0);
}
