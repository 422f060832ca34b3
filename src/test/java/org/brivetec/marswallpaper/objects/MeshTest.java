/*
 * Robolectric tests check three behaviours of the scene objects. First, an icosahedron subdivided
 * three times must be a unit sphere, and after the seam fix no triangle's texture x coordinates
 * may wrap. Second, shader sources must load from assets, and a missing asset must raise a
 * descriptive error. Third, Planet must refuse planet type strings it does not implement or
 * recognise. All tests share one application context that supplies the assets.
 */
package org.brivetec.marswallpaper.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeshTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A vertex counts as a pole when its x and z are both exactly zero, so it lies on the y axis;
     * the vertex number is scaled by 3 to reach its packed x, y, z.
     */
    private static boolean isPole(float[] vertices, int index) {
        return vertices[3 * index] == 0 && vertices[3 * index + 2] == 0;
    }

    @Test
    public void subdividedIcosahedronIsAUnitSphereWithSeamFixedTextureCoordinates() {
        // t is the golden ratio; scaling (t, 1) by u = 1/sqrt(t² + 1) gives s² + u² = 1, so all 12
        // starting vertices lie on the unit sphere.
        final float t = (float) ((1 + Math.sqrt(5.0)) / 2.0);
        final float u = (float) (1 / Math.sqrt(t * t + 1));
        final float s = t * u;
        VertexList list = new VertexList(
                new float[]{
                        0, s, u, 0, s, -u, 0, -s, u, 0, -s, -u,
                        u, 0, s, -u, 0, s, u, 0, -s, -u, 0, -s,
                        s, u, 0, s, -u, 0, -s, u, 0, -s, -u, 0},
                new short[]{
                        0, 1, 8, 0, 4, 5, 0, 5, 10, 0, 8, 4, 0, 10, 1,
                        1, 6, 8, 1, 7, 6, 1, 10, 7,
                        2, 3, 11, 2, 4, 9, 2, 5, 4, 2, 9, 3, 2, 11, 5,
                        3, 7, 11, 3, 6, 7, 3, 9, 6,
                        4, 8, 9, 5, 11, 10, 6, 9, 8, 7, 10, 11});
        // Each level splits every triangle into four, so the 20 faces become 20 * 4^3 = 1280,
        // which is the 3840 indexes checked below.
        list.subdivide(3);

        // One midpoint per shared edge: 10 * 4^3 + 2 vertices.
        float[] vertices = list.generateVertexData();
        assertEquals(642 * 3, vertices.length);
        // Every vertex, midpoints included, must have length 1 within 1e-5, so subdivision has to
        // push new points out onto the sphere.
        for (int i = 0; i < vertices.length; i += 3) {
            double length = Math.sqrt(vertices[i] * vertices[i] + vertices[i + 1] * vertices[i + 1]
                    + vertices[i + 2] * vertices[i + 2]);
            assertEquals(1, length, 1e-5);
        }

        list.fixTextureCoordinates();
        short[] indexes = list.generateIndexesData();
        float[] textCoord = list.generateTextCoordData();
        // Vertex data is read again after the fix so that the pole check uses positions matching
        // the freshly generated indexes.
        vertices = list.generateVertexData();
        assertEquals(3840, indexes.length);
        for (int i = 0; i < indexes.length; i += 3) {
            // The poles have no angle around the axis and keep texture x 0, so their triangles are
            // left out.
            if (isPole(vertices, indexes[i]) || isPole(vertices, indexes[i + 1]) || isPole(vertices, indexes[i + 2]))
                continue;
            float x0 = textCoord[2 * indexes[i]], x1 = textCoord[2 * indexes[i + 1]], x2 = textCoord[2 * indexes[i + 2]];
            // A spread of 0.5 or more means the triangle wraps across the seam; for example,
            // corners at 0.05 and 0.95 give 0.9 and fail.
            float spread = Math.max(x0, Math.max(x1, x2)) - Math.min(x0, Math.min(x1, x2));
            assertTrue("triangle " + i / 3 + " spans " + spread, spread < 0.5);
        }
    }

    @Test
    public void shadersLoadFromAssetsAndAMissingOneIsReported() {
        // The triangle's own shaders load and link.
        new Triangle(context);

        // The nine floats are three zeroed vertices; only the shader lookups matter here, and the
        // vertex shader points at a path with no asset.
        RenderableObject missing = new RenderableObject(new float[9]) {
            @Override
            String GetVertexShaderCode(Context context) {
                return getShaderCodeFromAsset(context, "shaders/missing.vert");
            }

            @Override
            String GetFragmentShaderCode(Context context) {
                return getShaderCodeFromAsset(context, "shaders/basic.frag");
            }
        };
        try {
            missing.initShaderProgram(context);
            // fail() throws an AssertionError, which is not a RuntimeException, so the catch below
            // cannot swallow it.
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("Unable to load shader \"shaders/missing.vert\""));
        }
    }

    @Test
    public void unsupportedPlanetTypesAreRefused() {
        Planet planet = Planet.GeneratePlanet(context, Planet.PlanetEnum.MARS);
        try {
            // A valid enum name that Planet has no implementation for is refused with its own
            // message.
            planet.setPlanetType(context, "EARTH");
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Planet not implemented yet", expected.getMessage());
        }
        try {
            // Lower-case "mars" is not taken as the enum name, so matching is case-sensitive and
            // an unknown string gets a different message.
            planet.setPlanetType(context, "mars");
            fail();
        } catch (RuntimeException expected) {
            assertEquals("Unrecognized String for PlanetEnum", expected.getMessage());
        }
    }
}
