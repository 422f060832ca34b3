package org.brivetec.marswallpaper.objects;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.brivetec.androidtools.Helper;
import org.brivetec.marswallpaper.MyGLRenderer;

/**
 * Base for GL-drawn meshes. Subclasses supply shader sources and must call initShaderProgram with
 * a current GL context before draw.
 */
public abstract class RenderableObject
{
    private static final String TAG                         = "RenderableObject";
    static final         int    COORDS_PER_VERTEX           = 3;
    /**
     * Byte distance between consecutive vertices: 3 floats of 4 bytes each, so 12.
     */
    protected final      int    vertexStride                = COORDS_PER_VERTEX * 4; // 4 bytes per float

    protected final FloatBuffer  vertexBuffer;
    protected final ShortBuffer  drawListBuffer;
    protected final int          vertexCount;

    protected int mPositionHandle;
    protected int mTextureCoordinateHandle;
    protected int mMVPMatrixHandle;

    protected int mVertexShader = -1;
    protected int mFragmentShader = -1;
    protected int mProgram = -1;

    // Set color with red, green, blue and alpha (opacity) values
    float color[] = {0.63671875f, 0.76953125f, 0.22265625f, 1.0f};

    abstract String GetVertexShaderCode(Context context);
    abstract String GetFragmentShaderCode(Context context);

    String getShaderCodeFromAsset(Context context, String filename)
    {
        try
        {
            // Any load failure is rethrown unchecked, so a missing shader asset aborts object
            // construction.
            return Helper.LoadStringAsset(context.getAssets(), filename);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to load shader \"" + filename + "\" from assets:\n" + e);
        }
    }

    /**
     * Without an index list, draw uses glDrawArrays over consecutive vertex triples.
     */
    public RenderableObject(float[] verticesCoord)
    {
        this(verticesCoord, null);
    }

    public RenderableObject(float[] verticesCoord, short[] indexesList)
    {
        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(verticesCoord.length * 4);
        // GL reads the direct buffer as raw memory, so it must be in native byte order.
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(verticesCoord);
        // Rewind so GL reads from the first element; put leaves the position at the end.
        vertexBuffer.position(0);

        if (indexesList != null)
        {
            // initialize short buffer for the draw list
            ByteBuffer dlb = ByteBuffer.allocateDirect(indexesList.length * 2); // (# of coordinate values * 2 bytes per short)
            dlb.order(ByteOrder.nativeOrder());
            drawListBuffer = dlb.asShortBuffer();
            drawListBuffer.put(indexesList);
            drawListBuffer.position(0);

            // With indices, vertexCount counts indices, not distinct vertices; glDrawElements
            // needs that number.
            vertexCount = indexesList.length;
        }
        else
        {
            drawListBuffer = null;
            // Three coordinates per vertex, so 9 floats give 3 vertices; leftover floats are
            // dropped.
            vertexCount = verticesCoord.length / COORDS_PER_VERTEX;
        }
    }

    /**
     * Can be called again; shaders and program held from a previous call are deleted first, so
     * handles are re-fetched at the end.
     */
    protected void initShaderProgram(Context context)
    {
        // Delete previously created shaders
        if (mVertexShader > 0)
        {
            GLES20.glDeleteShader(mVertexShader);
        }
        if (mFragmentShader > 0)
        {
            GLES20.glDeleteShader(mFragmentShader);
        }

        // prepare shaders and OpenGL program
        mVertexShader = MyGLRenderer.loadShader(
                GLES20.GL_VERTEX_SHADER, GetVertexShaderCode(context));
        mFragmentShader = MyGLRenderer.loadShader(
                GLES20.GL_FRAGMENT_SHADER, GetFragmentShaderCode(context));


        if (mProgram > 0)
        {
            GLES20.glDeleteProgram(mProgram);
        }
        mProgram = GLES20.glCreateProgram();
        // glCreateProgram returns 0 on failure; the code then goes on without linking and still
        // fetches handles.
        if (mProgram != 0) // if the program has successfully been created
        {
            GLES20.glAttachShader(mProgram, mVertexShader);   // add the vertex shader to program
            GLES20.glAttachShader(mProgram, mFragmentShader); // add the fragment shader to program
            GLES20.glLinkProgram(mProgram);                  // creates OpenGL program executables

            // Check if linking is fine
            final int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);

            // Check if the program linked properly
            if (linkStatus[0] != GLES20.GL_TRUE)
            {
                String msg = "Could not link program: " + GLES20.glGetProgramInfoLog(mProgram);
                Log.e(TAG, msg);

                // Delete the unlinked program
                GLES20.glDeleteProgram(mProgram);
                // mProgram still holds the deleted id when this throws.
                throw new RuntimeException(msg);
            }
        }

        populateHandles();
    }

    /**
     * Handle names must match the shader source; a missing name gives -1.
     */
    protected void populateHandles()
    {
        // get handle to vertex shader's v_Position member
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "v_Position");

        // get handle to fragment shader's v_Color member
        mTextureCoordinateHandle = GLES20.glGetUniformLocation(mProgram, "v_Color");

        // get handle to shape's transformation matrix
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix");
    }

    /**
     * Draws the calling object on the OpenGL canvas
     * @param mMMatrix Model matrix
     * @param mMVPMatrix Model view projection matrix
     * @param mMNMatrix Model normal matrix
     */
    public void draw(float[] mMMatrix, float[] mMVPMatrix, float[] mMNMatrix)
    {
        // Add program to OpenGL environment
        GLES20.glUseProgram(mProgram);

        // Enable a handle to the vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Prepare the triangle coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
                                     vertexStride, vertexBuffer);

        // Set color for drawing the triangle
        GLES20.glUniform4fv(mTextureCoordinateHandle, 1, color, 0);

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle,  1, false, mMVPMatrix, 0);

        // Draw the triangle
        if (drawListBuffer == null)
        {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
        }
        else
        {
            // Indices are read as unsigned 16-bit, so a mesh can address at most 65536 vertices.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, vertexCount, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        }

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }
}
