#version 150

// Red and blue are sampled pushed apart along the direction from the screen centre, green stays
// in place. At the screen edge the split is Strength pixels each way, shrinking to none at the
// centre.

uniform sampler2D DiffuseSampler;
uniform vec2 InSize;
uniform float Strength;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 oneTexel = 1.0 / InSize;
    vec2 offset = (texCoord - vec2(0.5)) * 2.0 * Strength * oneTexel;
    float r = texture(DiffuseSampler, texCoord + offset).r;
    float g = texture(DiffuseSampler, texCoord).g;
    float b = texture(DiffuseSampler, texCoord - offset).b;
    fragColor = vec4(r, g, b, 1.0);
}
