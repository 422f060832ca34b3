/*
 * Builds a textured sky sphere and draws it with a star map texture whose size follows a
 * preference and the free system memory. GenerateSkyMap starts from a unit icosahedron, subdivides
 * it with VertexList and passes the flattened positions, texture coordinates and indexes to the
 * constructor. The constructor lets the base class fill the position and index buffers, then
 * compiles the skymap shaders, which also runs the overridden populateHandles. It then fills the
 * texture coordinate buffer and loads a texture through setSkymapRes. setSkymapRes can be called
 * again later to swap the texture, and draw binds the current one on texture unit 0 on each call.
 */
package org.brivetec.marswallpaper.objects;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.preference.PreferenceManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.brivetec.marswallpaper.MyGLRenderer;
import org.brivetec.marswallpaper.R;

public class SkyMap extends RenderableObject {

    private static final String TAG                          = "SkyMap";
    static final         int    COORDS_PER_TEXTURE_COORD     = 2;
    protected final      int    textCoordStride              = COORDS_PER_TEXTURE_COORD * 4;  // 4 bytes per float
    protected final FloatBuffer textCoordBuffer;

    private int starmap_res;

    private int mColorTextureDataHandle;
    private int mColorTextureUniformHandle;

    /**
     * Reads the "starmap_res" preference as a string, with "2" when it is not set, and hands it to
     * the string overload.
     */
    public static SkyMap GenerateSkyMap(Context context)
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String starmap_res_string = pref.getString("starmap_res", "2");
        return GenerateSkyMap(context, starmap_res_string);
    }

    public static SkyMap GenerateSkyMap(Context context, String starmap_res)
    {
        // t is the golden ratio, u = 1/sqrt(t*t+1) and s = t*u, so a corner such as (0, s, u) has
        // length u*sqrt(t*t+1) = 1 and all 12 corners lie on the unit sphere.
        final float t = (float)((1 + Math.sqrt(5.0)) / 2.0);
        final float u = (float)(1 / Math.sqrt(t*t + 1));
        final float s = t*u;

        float[] icosahedron = new float[]
                {
                        0, s, u, 0, s,-u, 0,-s, u, 0,-s,-u,
                        u, 0, s,-u, 0, s, u, 0,-s,-u, 0,-s,
                        s, u, 0, s,-u, 0,-s, u, 0,-s,-u, 0
                };

        // 20 triangles as index triples into the 12 corners above, 60 indexes in all.
        short[] icosahedronIndexes = new short[]
                {
                        0,1,8, 0,4,5, 0,5,10, 0,8,4, 0,10,1,
                        1,6,8, 1,7,6, 1,10,7,
                        2,3,11, 2,4,9, 2,5,4, 2,9,3, 2,11,5,
                        3,7,11, 3,6,7, 3,9,6,
                        4,8,9, 5,11,10, 6,9,8, 7,10,11
                };

        VertexList vl = new VertexList(icosahedron, icosahedronIndexes);
        // Three levels split each triangle into 4^3 = 64, giving 20 * 64 = 1280 triangles whose
        // new midpoints stay on the unit sphere; fixTextureCoordinates runs after this so its seam
        // copies cover the final triangles.
        vl.subdivide(3);
        vl.fixTextureCoordinates();

        return new SkyMap(context,
                vl.generateVertexData(), vl.generateTextCoordData(), vl.generateIndexesData(),
                starmap_res);
    }

    /**
     * Reads the resolution from the same preference, with the same "2" default.
     */
    private SkyMap(Context context, float[] vertices, float[] textCoord, short[] indexes)
    {
        this(context, vertices, textCoord, indexes,
                PreferenceManager.getDefaultSharedPreferences(context).
                        getString("starmap_res", "2"));
    }
    private SkyMap(Context context, float[] vertices, float[] textCoord, short[] indexes,
                   String starmap_res)
    {
        // Because GenerateSkyMap always supplies indexes, vertexCount is the index count and draw
        // can always use glDrawElements.
        super(vertices, indexes);

        // The overridden populateHandles runs inside this call and looks up the texture attribute
        // and the sampler uniform.
        initShaderProgram(context);

        // initialize byte buffer for texture coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(textCoord.length * 4);
        bb.order(ByteOrder.nativeOrder());
        textCoordBuffer = bb.asFloatBuffer();
        textCoordBuffer.put(textCoord);
        textCoordBuffer.position(0);

        // The starmap_res field is still 0 here, so any nonzero value loads a texture, while a
        // value of 0 returns early and leaves no texture loaded.
        setSkymapRes(context, starmap_res);
    }

    /**
     * Parses the preference string, falling back to 2 for text that is not an integer, e.g. "abc"
     * -> 2.
     */
    public void setSkymapRes(Context context, String starmap_res_string)
    {
        int starmap_res;
        try
        {
            starmap_res = Integer.parseInt(starmap_res_string);
        }
        catch (NumberFormatException e)
        {
            starmap_res = 2;
        }
        setSkymapRes(context, starmap_res);
    }

    /**
     * Sets the sky map resolution to the given 1k-based resolution
     *
     * @param starmap_res Number of 1k units of the texture width to be used
     */
    public void setSkymapRes(Context context, int starmap_res)
    {
        // Skips reloading when the stored, already clamped value equals the request.
        if (starmap_res == this.starmap_res)
        {
            return; // If nothing changes
        }

        int maxRes = 4; // Determines the maximum texture resolution to be loaded

        // Caps the resolution by free memory: availMem is divided into whole megabytes before
        // widening; under 100 allows at most 2, under 200 at most 3, otherwise 4. For example, 150
        // free megabytes and a request of 4 load the 3k texture.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null)
        {
            activityManager.getMemoryInfo(mi);
            double availableMegabytes = mi.availMem / 1048576L;
            Log.d(TAG, "Available Megabytes: " + availableMegabytes);
            if (availableMegabytes < 100)
            {
                maxRes = 2;
            }
            else if (availableMegabytes < 200)
            {
                maxRes = 3;
            }
        }

        this.starmap_res = Math.min(starmap_res, maxRes);

        int drawable;
        // Values above 4 cannot reach this switch after clamping; negative values fall into
        // default and load the 1k texture.
        switch (this.starmap_res)
        {
            case 1:
                drawable = R.mipmap.starmap_1k;
                break;
            case 2:
                drawable = R.mipmap.starmap_2k;
                break;
            case 3:
                drawable = R.mipmap.starmap_3k;
                break;
            case 4:
                drawable = R.mipmap.starmap_4k;
                break;
            default:
                Log.e(TAG, "Not recognized starmap resolution value, defaulting to 1k");
                drawable = R.mipmap.starmap_1k;
                break;
            // Reached only when the clamped value is 0; the stored value becomes 0 but the
            // previous texture handle is kept.
            case 0:
                Log.e(TAG, "Should not create the star map in the first place");
                return;
        }
        // The texture of the previous resolution is released before the new one is loaded.
        if (mColorTextureDataHandle != 0)
            GLES20.glDeleteTextures(1, new int[]{mColorTextureDataHandle}, 0);
        // The result is the texture name that draw binds and that the next resolution change
        // deletes.
        mColorTextureDataHandle = MyGLRenderer.loadTexture(context, drawable);
    }


    @Override
    String GetVertexShaderCode(Context context)
    {
        return getShaderCodeFromAsset(context,"shaders/skymap.vert");
    }

    @Override
    String GetFragmentShaderCode(Context context)
    {
        return getShaderCodeFromAsset(context,"shaders/skymap.frag");
    }

    /**
     * Unlike the base version, the second handle is a per-vertex attribute for texture coordinates
     * rather than a color uniform, and the sampler uniform handle is looked up as well.
     */
    @Override
    protected void populateHandles()
    {
        // get handle to vertex shader's v_Position member
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "v_Position");

        // get handle to vertex shader's v_TextureCoordinate member
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "v_TextureCoordinate");

        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix");
        mColorTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_ColorTexture");
    }

    @Override
    public void draw(float[] mMMatrix, float[] mMVPMatrix, float[] mMNMatrix)
    {
        // Add program to OpenGL environment
        GLES20.glUseProgram(mProgram);

        // Enable a handle to the vertices and texture coordinates
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Positions are read as 3 floats per vertex, 12 bytes apart.
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
                vertexStride, vertexBuffer);

        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        // Texture coordinates are 2 floats per vertex, 8 bytes apart, in the same vertex order as
        // the positions.
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, COORDS_PER_TEXTURE_COORD, GLES20.GL_FLOAT, false,
                                     textCoordStride, textCoordBuffer);

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mColorTextureDataHandle);

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(mColorTextureUniformHandle, 0);

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle,  1, false, mMVPMatrix, 0);

        // Draw the triangles
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, vertexCount, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        // Both arrays enabled above are disabled again, so their enabled state does not carry over
        // to the next object drawn.
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }
}
