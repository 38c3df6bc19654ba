uniform mat4 u_world;
uniform mat4 u_mvp;
attribute vec4 a_position;
attribute vec3 a_normal;
attribute vec2 a_texcoord;
varying vec3 v_normal;
varying vec2 v_texcoord;

void main() {
    v_normal = normalize((u_world * vec4(a_normal, 0.0)).xyz);
    v_texcoord = a_texcoord;
    gl_Position = u_mvp * a_position;
}
