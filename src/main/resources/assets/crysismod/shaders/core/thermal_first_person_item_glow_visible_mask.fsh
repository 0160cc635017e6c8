#version 150

// Visible held-item mask (ThermalFirstPersonItemGlowCapture): opaque white where the hand pass
// drew, found from the depth before and after the hands, from the colour change when
// UseColorDelta is 1, and from the scope body when ScopeBodyEnabled is 1.

uniform sampler2D PreHandDepthSampler;
uniform sampler2D FinalHandDepthSampler;
uniform sampler2D ScopeBodySampler;
uniform sampler2D PreHandColorSampler;
uniform sampler2D FinalHandColorSampler;

uniform int ScopeBodyEnabled;
uniform int UseColorDelta;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    float before = texture(PreHandDepthSampler, texCoord).r;
    float after = texture(FinalHandDepthSampler, texCoord).r;
    bool hand = after < 1.0 && abs(after - before) > 1e-6;
    if (UseColorDelta != 0) {
        vec3 delta = abs(texture(FinalHandColorSampler, texCoord).rgb - texture(PreHandColorSampler, texCoord).rgb);
        hand = hand || max(delta.r, max(delta.g, delta.b)) > 0.02;
    }
    if (ScopeBodyEnabled != 0) {
        hand = hand || texture(ScopeBodySampler, texCoord).a > 0.5;
    }
    fragColor = hand ? vec4(1.0) : vec4(0.0);
}
