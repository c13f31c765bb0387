#version 150

// Shared vertex shader of the auc_* post programs. The pass draws one quad covering the output
// target in pixels; texCoord runs from 0 to 1 across it.

in vec4 Position;

uniform mat4 ProjMat;
uniform vec2 OutSize;

out vec2 texCoord;

void main() {
    vec4 outPos = ProjMat * vec4(Position.xy, 0.0, 1.0);
    gl_Position = vec4(outPos.xy, 0.2, 1.0);
    texCoord = Position.xy / OutSize;
}
