// Star map fragment shader: the star texture as it is, unlit.
precision mediump float;

uniform sampler2D u_ColorTexture;

varying vec2 f_TextureCoordinate;

void main()
{
    gl_FragColor = texture2D(u_ColorTexture, f_TextureCoordinate);
}
