// Plain fragment shader: one colour for the whole shape.
precision mediump float;

uniform vec4 v_Color;

void main()
{
    gl_FragColor = v_Color;
}
