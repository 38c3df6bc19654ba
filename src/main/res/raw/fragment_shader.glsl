precision mediump float;
uniform vec4 u_color;
uniform float u_brightness;
uniform int u_mode;
uniform vec4 u_light;
uniform vec3 u_lightDir;
uniform sampler2D u_texture;
uniform int u_shading;
varying vec3 v_normal;
varying vec2 v_texcoord;

// u_mode 0: material colour, 1: texture; u_shading 0: colour, 1 and 2: black and white;
// u_light.a fades the scene in.
void main() {
    vec4 base = u_mode == 0 ? u_color : texture2D(u_texture, v_texcoord);
    float lit = max(dot(normalize(v_normal), u_lightDir), 0.0);
    vec3 c = base.rgb * min(vec3(1.0), u_light.rgb * lit + vec3(0.25 + u_brightness));
    if (u_shading != 0) c = vec3(dot(c, vec3(0.299, 0.587, 0.114)));
    gl_FragColor = vec4(c * u_light.a, base.a);
}
