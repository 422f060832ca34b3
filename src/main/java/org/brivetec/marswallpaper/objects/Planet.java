/*
 * Builds a sphere mesh from an icosahedron and draws it with OpenGL ES 2.0, using a per-planet
 * shader pair plus a color texture and a normal texture. GeneratePlanet builds the mesh through
 * VertexList and picks the asset set. The constructor compiles the shaders via initShaderProgram
 * and uploads both textures, and setPlanetType later swaps the assets and repeats those steps.
 * draw binds the program, the vertex and texture-coordinate arrays, both textures and three
 * matrices, then issues one indexed draw. Only MARS and MOON have assets; every other type throws,
 * and the GL work here needs a current GL context on the calling thread.
 */
package org.brivetec.marswallpaper.objects;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.brivetec.marswallpaper.MyGLRenderer;
import org.brivetec.marswallpaper.R;

public class Planet extends RenderableObject {
    private static final String TAG = "Planet";
    private static final int COORDS_PER_TEXTURE_COORD = 2;
    protected final FloatBuffer textCoordBuffer;
    /**
     * Byte distance between consecutive texture coordinates: 2 floats of 4 bytes each, so 8.
     */
    private final int textCoordStride = COORDS_PER_TEXTURE_COORD * 4;
    /**
     * Texture names returned by MyGLRenderer.loadTexture; draw binds them to units 0 and 1.
     */
    private int mColorTextureDataHandle;
    private int mNormalTextureDataHandle;

    /**
     * Current type; setPlanetType compares against it to skip reloading.
     */
    private PlanetEnum planetType;

    // Planet Shaders
    private String vertexShaderAsset;
    private String fragmentShaderAsset;

    // Planet Textures
    private int colorTextureAsset;
    private int normalTextureAsset;

    /**
     * Uniform locations filled in by populateHandles. A location is -1 when the shader lacks that
     * uniform, and glUniform calls with -1 have no effect.
     */
    private int mMVMatrixHandle;
    private int mNormalMatrixHandle;
    private int mColorTextureUniformHandle;
    private int mNormalTextureUniformHandle;

    /**
     * PlanetEnumFromString throws for unknown names, and a null string throws NullPointerException
     * from its switch.
     */
    public void setPlanetType(Context context, String planetType) {
            this.setPlanetType(context, Planet.PlanetEnumFromString(planetType));
    }
    /**
     * Swaps the shader and texture assets, then rebuilds the program and reloads both textures,
     * deleting the old ones. A repeated type returns at once, so repeated calls with the same type
     * cost nothing.
     * Unsupported types throw before any field changes, so the previous planet stays as it was.
     */
    public void setPlanetType(Context context, PlanetEnum planetType) {
        if(this.planetType == planetType)
            return;

        switch(planetType) {
            case EARTH:
                throw new RuntimeException("Planet not implemented yet");
            case MARS:
                this.vertexShaderAsset = MarsAssets.VERTEX_SHADER_ASSET;
                this.fragmentShaderAsset = MarsAssets.FRAGMENT_SHADER_ASSET;
                this.colorTextureAsset = MarsAssets.COLOR_TEXTURE_ASSET;
                this.normalTextureAsset = MarsAssets.NORMAL_TEXTURE_ASSET;
                break;
            case MERCURY:
                throw new RuntimeException("Planet not implemented yet");
            case MOON:
                this.vertexShaderAsset = MoonAssets.VERTEX_SHADER_ASSET;
                this.fragmentShaderAsset = MoonAssets.FRAGMENT_SHADER_ASSET;
                this.colorTextureAsset = MoonAssets.COLOR_TEXTURE_ASSET;
                this.normalTextureAsset = MoonAssets.NORMAL_TEXTURE_ASSET;
                break;
            case JUPITER:
                throw new RuntimeException("Planet not implemented yet");
            case SATURN:
                throw new RuntimeException("Planet not implemented yet");
            case VENUS:
                throw new RuntimeException("Planet not implemented yet");
            default:
                throw new RuntimeException("Planet not implemented yet");
        }


        // planetType is set only after a supported case, which keeps the early-return check
        // accurate.
        this.planetType = planetType;
        // initShaderProgram deletes the old program; the old textures are deleted here.
        GLES20.glDeleteTextures(2, new int[]{mColorTextureDataHandle, mNormalTextureDataHandle}, 0);
        initShaderProgram(context);
        this.mColorTextureDataHandle = loadColorTexture(context);
        this.mNormalTextureDataHandle = loadNormalTexture(context);
    }

    /**
     * Only exact upper-case names match; "mars" or an empty string throws.
     */
    public static PlanetEnum PlanetEnumFromString(String str){
        switch (str){
            case "MARS":
                return PlanetEnum.MARS;
            case "MERCURY":
                return PlanetEnum.MERCURY;
            case "MOON":
                return PlanetEnum.MOON;
            case "JUPITER":
                return PlanetEnum.JUPITER;
            case "SATURN":
                return PlanetEnum.SATURN;
            case "VENUS":
                return PlanetEnum.VENUS;
            case "EARTH":
                return PlanetEnum.EARTH;
            default:
                throw new RuntimeException("Unrecognized String for PlanetEnum");
        }
    }

    public enum PlanetEnum {
        MOON,
        MARS,
        MERCURY,
        JUPITER,
        VENUS,
        SATURN,
        EARTH
    }

    /**
     * Generates a Planet object.
     * @param context - app context
     * @param planetEnum - the planet type
     * @return an appropriate Planet object.
     */
    public static Planet GeneratePlanet(Context context, Planet.PlanetEnum planetEnum) {

        // icosahedron vertices on the unit sphere
        final float PHI = (float) ((1.0 + Math.sqrt(5)) / 2.0);
        // SCALE brings each vertex of the form (0, ±PHI, ±1) to unit length. PHI ≈ 1.618, so
        // PHI²+1 ≈ 3.618 and SCALE ≈ 0.5257, giving A ≈ 0.5257 and B ≈ 0.8507, with A²+B² = 1.
        final float SCALE = (float) (1.0 / Math.sqrt(PHI * PHI + 1.0));
        final float A = SCALE;
        final float B = SCALE * PHI;
        // Twelve vertices of three floats each, numbered 0 to 11 by the trailing comments.
        final float[] vertexData = new float[]{
                0, B, A,  //0
                0, B, -A, //1
                0, -B, A, //2
                0, -B, -A, //3

                A, 0, B, //4
                -A, 0, B,//5
                A, 0, -B,//6
                -A, 0, -B,//7

                B, A, 0, //8
                B, -A, 0,//9
                -B, A, 0,//10
                -B, -A, 0 //11
        };


        // Twenty triangles, each an index triple into vertexData, that together close the
        // icosahedron.
        final short drawOrderData[] = new short[]{
                0, 1, 8,
                0, 4, 5,
                0, 5, 10,
                0, 8, 4,
                0, 10, 1,

                1, 6, 8,
                1, 7, 6,
                1, 10, 7,
                2, 3, 11,
                2, 4, 9,

                2, 5, 4,
                2, 9, 3,
                2, 11, 5,
                3, 7, 11,
                3, 6, 7,

                3, 9, 6,
                4, 8, 9,
                5, 11, 10,
                6, 9, 8,
                7, 10, 11
        };

        // subdivide and fixTextureCoordinates run before the arrays are generated, and both
        // implemented cases consume the same three generated arrays.
        VertexList vertexList = new VertexList(vertexData, drawOrderData);
        vertexList.subdivide(3);
        vertexList.fixTextureCoordinates();
        // Unimplemented types throw only after the mesh work has been done.
        switch (planetEnum) {
            case EARTH:
                throw new RuntimeException("Planet not implemented yet");
            case MARS:
                return new Planet(context,
                        vertexList.generateVertexData(), vertexList.generateTextCoordData(), vertexList.generateIndexesData(),
                        planetEnum,
                    MarsAssets.VERTEX_SHADER_ASSET,
                    MarsAssets.FRAGMENT_SHADER_ASSET,
                    MarsAssets.COLOR_TEXTURE_ASSET, MarsAssets.NORMAL_TEXTURE_ASSET);
            case MERCURY:
                throw new RuntimeException("Planet not implemented yet");
            case MOON:
                return new Planet(context,
                        vertexList.generateVertexData(), vertexList.generateTextCoordData(), vertexList.generateIndexesData(),
                        planetEnum,
                    MoonAssets.VERTEX_SHADER_ASSET,
                    MoonAssets.FRAGMENT_SHADER_ASSET,
                    MoonAssets.COLOR_TEXTURE_ASSET, MoonAssets.NORMAL_TEXTURE_ASSET);
            case JUPITER:
                throw new RuntimeException("Planet not implemented yet");
            case SATURN:
                throw new RuntimeException("Planet not implemented yet");
            case VENUS:
                throw new RuntimeException("Planet not implemented yet");
            default:
                throw new RuntimeException("Planet not implemented yet");
        }
    }

    /**
     * Constructor a Planet
     *
     * @param context              - Android Context
     * @param vertexData           - Vertex Coordinate buffer
     * @param textCoordData        - Texture Coordinate buffer
     * @param drawOrderData        - Order to draw faces buffer
     * @param planetEnum           - the planet type
     * @param vertexShaderAsset    - string value to asset with vertex shader
     * @param fragmentShaderAsset  - string value to asset with fragment shader
     * @param colorTextureAsset    - int value to R.mipmap of the color texture map
     * @param normalTextureAsset   - int value to R.mipmap of the normal texture map
     */
    private Planet(Context context, float[] vertexData, float[] textCoordData, short[] drawOrderData, Planet.PlanetEnum planetEnum, String vertexShaderAsset, String fragmentShaderAsset,
                   int colorTextureAsset, int normalTextureAsset) {
        // The constructor is private, so GeneratePlanet is the way to create a Planet.
        super(vertexData, drawOrderData);
        this.planetType = planetEnum;
        this.vertexShaderAsset = vertexShaderAsset;
        this.fragmentShaderAsset = fragmentShaderAsset;
        this.colorTextureAsset = colorTextureAsset;
        this.normalTextureAsset = normalTextureAsset;

        // The asset fields are assigned first because GetVertexShaderCode and
        // GetFragmentShaderCode read them.
        initShaderProgram(context);

        // A direct buffer in native byte order, since GL reads it from native memory; each float
        // takes 4 bytes. position(0) rewinds after put so GL reads from the first coordinate.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(textCoordData.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        textCoordBuffer = byteBuf.asFloatBuffer();
        textCoordBuffer.put(textCoordData);
        textCoordBuffer.position(0);

        this.mColorTextureDataHandle = loadColorTexture(context);
        this.mNormalTextureDataHandle = loadNormalTexture(context);
    }

    @Override
    String GetVertexShaderCode(Context context) {
        return getShaderCodeFromAsset(context, vertexShaderAsset);
    }

    @Override
    String GetFragmentShaderCode(Context context) {
        return getShaderCodeFromAsset(context, fragmentShaderAsset);
    }

    /**
     * Load Texture asset into OpenGL and return a handle to the texture.
     *
     * @param context - Android Context
     * @return handle variable to the texture.
     */
    private int loadColorTexture(Context context) {
        return MyGLRenderer.loadTexture(context, colorTextureAsset);
    }

    /**
     * Load Texture asset into OpenGL and return a handle to the texture.
     *
     * @param context - Android Context
     * @return handle variable to the texture.
     */
    private int loadNormalTexture(Context context) {
        return MyGLRenderer.loadTexture(context, normalTextureAsset);
    }

    /**
     * Reads attribute and uniform locations from mProgram, so the result is only meaningful once
     * the program is linked.
     */
    @Override
    protected void populateHandles() {
        // These names must match the attribute and uniform names in the shader assets;
        // glGetAttribLocation returns -1 for an unknown attribute.
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "v_Position");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgram, "v_TextureCoordinate");
        mMVMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_MVMatrix");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_MVPMatrix");
        mNormalMatrixHandle = GLES20.glGetUniformLocation(mProgram, "u_NormalMatrix");
        mColorTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_ColorTexture");
        mNormalTextureUniformHandle = GLES20.glGetUniformLocation(mProgram, "u_NormalTexture");
    }

    @Override
    public void draw(float[] mvMatrix, float[] mvpMatrix, float[] normalMatrix) {
        // All state is bound again on every call, so other objects may change GL state between
        // draws. Indices are drawn as GL_UNSIGNED_SHORT, so the mesh can address at most 65536
        // vertices.
        GLES20.glUseProgram(mProgram);
        // Enable a handle to the vertex
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Prepare the vertex coordinate data (3 floats per vertex)
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);

        // Enable a handle to the texture
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
        // Prepare the texture coordinate data
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, COORDS_PER_TEXTURE_COORD, GLES20.GL_FLOAT, false,
                textCoordStride, textCoordBuffer);

        // Bind Color Texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Color map on unit 0; the sampler uniform takes the unit index, not the texture name.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mColorTextureDataHandle);
        GLES20.glUniform1i(mColorTextureUniformHandle, 0);

        // Bind Normal Texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Normal map on unit 1, matching the 1 passed to u_NormalTexture on the next line.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mNormalTextureDataHandle);
        GLES20.glUniform1i(mNormalTextureUniformHandle, 1);


        // GLES 2.0 requires transpose to be false, so each matrix is read column-major from offset
        // 0.
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mvMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(mNormalMatrixHandle, 1, false, normalMatrix, 0);

        // draw the planet
        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES, vertexCount,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        // Both arrays are disabled again so later draws that use other attributes do not read
        // these buffers.
        GLES20.glDisableVertexAttribArray(mTextureCoordinateHandle);
    }

    /////////////////////
    // Planet Parameters

    private class MoonAssets {
        /**
         * Asset paths and mipmap ids for MOON, copied into the instance fields by the constructor
         * or by setPlanetType.
         */
        private static final String VERTEX_SHADER_ASSET = "shaders/moon.vert";
        private static final String FRAGMENT_SHADER_ASSET = "shaders/moon.frag";
        private static final int COLOR_TEXTURE_ASSET = R.mipmap.moonmap2k;
        private static final int NORMAL_TEXTURE_ASSET = R.mipmap.moonnormal2k;
    }

    private class MarsAssets {
        /**
         * Asset paths and mipmap ids for MARS, used the same way as MoonAssets.
         */
        private static final String VERTEX_SHADER_ASSET = "shaders/mars.vert";
        private static final String FRAGMENT_SHADER_ASSET = "shaders/mars.frag";
        private static final int COLOR_TEXTURE_ASSET = R.mipmap.mars_1k_color;
        private static final int NORMAL_TEXTURE_ASSET = R.mipmap.mars_1k_normal;
    }


}
