// Planet vertex shader: passes the texture coordinate, the view-space position, and the surface
// normal with an eastward tangent for the normal map. On the unit sphere the normal is the position.
uniform mat4 u_MVMatrix;
uniform mat4 u_MVPMatrix;
uniform mat4 u_NormalMatrix;

attribute vec4 v_Position;
attribute vec2 v_TextureCoordinate;

varying vec2 f_TextureCoordinate;
varying vec3 f_Position;
varying vec3 f_Normal;
varying vec3 f_Tangent;

void main()
{
    f_TextureCoordinate = v_TextureCoordinate;
    f_Position = vec3(u_MVMatrix * v_Position);
    f_Normal = vec3(u_NormalMatrix * vec4(v_Position.xyz, 0.0));
    // Zero at the poles, where the normal map then leaves the normal as it is.
    f_Tangent = vec3(u_NormalMatrix * vec4(v_Position.z, 0.0, -v_Position.x, 0.0));
    gl_Position = u_MVPMatrix * v_Position;
}
