// Mars fragment shader: the colour map lit by a fixed light, with the normal map bending the normal.
precision mediump float;

uniform sampler2D u_ColorTexture;
uniform sampler2D u_NormalTexture;

varying vec2 f_TextureCoordinate;
varying vec3 f_Position;
varying vec3 f_Normal;
varying vec3 f_Tangent;

// View-space light position and the share of light that reaches the dark side.
const vec3 LIGHT_POSITION = vec3(10.0, 4.0, 6.0);
const float AMBIENT = 0.08;

void main()
{
    vec3 normal = normalize(f_Normal);
    vec3 bitangent = cross(normal, f_Tangent);
    vec3 bump = texture2D(u_NormalTexture, f_TextureCoordinate).rgb * 2.0 - 1.0;
    normal = normalize(f_Tangent * bump.x + bitangent * bump.y + normal * bump.z);

    float diffuse = max(dot(normal, normalize(LIGHT_POSITION - f_Position)), 0.0);
    vec4 color = texture2D(u_ColorTexture, f_TextureCoordinate);
    gl_FragColor = vec4(color.rgb * (AMBIENT + (1.0 - AMBIENT) * diffuse), color.a);
}
