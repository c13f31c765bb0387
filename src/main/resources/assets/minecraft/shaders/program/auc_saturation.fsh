#version 150

// Saturation 1.0 leaves the image unchanged, 0.0 gives greyscale, and values above 1.0 push the
// colours away from grey.

uniform sampler2D DiffuseSampler;
uniform float Saturation;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec3 color = texture(DiffuseSampler, texCoord).rgb;
    float luma = dot(color, vec3(0.2126, 0.7152, 0.0722));
    fragColor = vec4(clamp(mix(vec3(luma), color, Saturation), 0.0, 1.0), 1.0);
}
