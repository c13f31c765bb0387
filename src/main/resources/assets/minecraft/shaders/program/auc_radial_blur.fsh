#version 150

// Blurs along the line from the screen centre. The shape splits the screen into an inner part,
// blurred by BlurIn, and an outer part, blurred by BlurOut, with a ramp between them, the same
// shapes the vignette draws: ShapeMode 1 is circular (Scale is the inner radius, as a fraction of
// the centre-to-corner distance MaxDist, with x in units of height through Aspect), 0 is display
// (Scale is the width of the outer band along the screen edges) and 2 is square (the display band
// in 12 steps). A blur amount of 1 spreads the samples over 2 pixels.

uniform sampler2D DiffuseSampler;
uniform vec2 InSize;
uniform float Scale;
uniform float BlurOut;
uniform float BlurIn;
uniform float ShapeMode;
uniform float Aspect;
uniform float MaxDist;

in vec2 texCoord;

out vec4 fragColor;

const int SAMPLES = 16;

// 0 inside the shape, 1 at the outside, rising over the ramp.
float outerWeight(vec2 uv) {
    if (ShapeMode > 0.5 && ShapeMode < 1.5) {
        if (Scale >= 0.9999) return 0.0;
        vec2 d = vec2((uv.x - 0.5) * Aspect, uv.y - 0.5);
        float dist = length(d) / MaxDist;
        float s = max(0.0, Scale);
        return clamp((dist - s) / max(0.0001, 1.0 - s), 0.0, 1.0);
    }
    if (Scale <= 0.0001) return 0.0;
    float edge = min(min(uv.x, 1.0 - uv.x), min(uv.y, 1.0 - uv.y)) * 2.0;
    float t = clamp((Scale - edge) / Scale, 0.0, 1.0);
    if (ShapeMode > 1.5) {
        t = floor(t * 12.0) / 12.0;
    }
    return t;
}

void main() {
    vec2 oneTexel = 1.0 / InSize;
    float amount = mix(BlurIn, BlurOut, outerWeight(texCoord));

    vec2 fromCentre = (texCoord - vec2(0.5)) * InSize;
    float len = length(fromCentre);
    vec2 dir = len > 0.0001 ? fromCentre / len : vec2(0.0);
    // Samples run from the pixel towards the centre.
    vec2 sampleStep = dir * oneTexel * (amount * 2.0) / float(SAMPLES - 1);

    vec3 sum = vec3(0.0);
    for (int i = 0; i < SAMPLES; i++) {
        sum += texture(DiffuseSampler, texCoord - sampleStep * float(i)).rgb;
    }
    fragColor = vec4(sum / float(SAMPLES), 1.0);
}
