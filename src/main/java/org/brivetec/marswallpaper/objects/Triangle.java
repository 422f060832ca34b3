/*
 * A single flat triangle in the z = 0 plane, drawn through the base class's solid color path with
 * the basic shaders loaded from assets.
 */
package org.brivetec.marswallpaper.objects;

import android.content.Context;

public class Triangle extends RenderableObject
{
    private static final String TAG = "Triangle";

    private static float TriangleCoords[] =   // in counterclockwise order:
            {
                    0f,  1.2440169f, 0.0f,
                    -1.0f, -0.6220085f, 0.0f,
                    1.0f, -0.6220085f, 0.0f
            };

    public Triangle(Context context)
    {
        // No index list is passed, so vertexCount is 9 / 3 = 3 and the base draw uses
        // glDrawArrays.
        super(TriangleCoords);
        // Shaders are built after the buffers exist; populateHandles then fills the position,
        // color and matrix handles.
        initShaderProgram(context);
    }


    @Override
    String GetVertexShaderCode(Context context)
    {
        return getShaderCodeFromAsset(context,"shaders/basic.vert");
    }

    @Override
    String GetFragmentShaderCode(Context context)
    {
        return getShaderCodeFromAsset(context,"shaders/basic.frag");
    }
}
