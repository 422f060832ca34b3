/*
 * Holds an indexed triangle mesh on the unit sphere with a texture coordinate per vertex, and
 * turns it into flat arrays for GL buffers. The constructor derives texture coordinates from
 * positions; subdivide splits every triangle recursively at spherical midpoints shared through a
 * cache; fixTextureCoordinates gives triangles that cross the texture seam their own vertex
 * copies. vertices and textCoord grow together, so one index addresses both, and since indexes are
 * shorts the vertex count must stay within the short range. The generate methods come last, after
 * subdivide and then fixTextureCoordinates.
 */
package org.brivetec.marswallpaper.objects;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.brivetec.androidtools.Tuple;
import org.brivetec.opengltools.Vertex3;

public class VertexList
{
    private static final String TAG = "VertexList";

    private Vector<Vertex3> vertices;
    /**
     * Texture coordinates are kept as Vertex3, but only x and y are exported.
     */
    private Vector<Vertex3> textCoord;
    private Vector<Short> indexes;

    /**
     * Maps an unordered pair of vertex indexes to the index of their arc midpoint, so an edge
     * shared by two triangles gets a single midpoint.
     */
    private Map<Tuple<Short>, Short> slerpCache = null;

    public VertexList(float[] vertices, short[] indexes)
    {
        this.vertices = new Vector<>(vertices.length / 3);
        this.textCoord = new Vector<>(vertices.length / 3);
        // Capacity is the index count, growing three entries, one triangle, at a time.
        this.indexes = new Vector<>(indexes.length, 3);
        slerpCache = new HashMap<>();

        for (int i = 0; i < vertices.length; i += 3)
        {
            Vertex3 v = new Vertex3(vertices[i], vertices[i+1], vertices[i+2]);
            this.vertices.add(v);
            this.textCoord.add(TextureCoordinateFromPos(v));
        }

        for (short index : indexes)
        {
            this.indexes.add(index);
        }

    }

    private static float[] GenerateData(Vector<Vertex3> data, boolean includeDepth)
    {
        float[] result;
        // Two floats per entry for texture coordinates, three for positions; e.g. 4 entries give 8
        // or 12 floats.
        short numPerVertex = !includeDepth ? (short)2 : (short)3;

        result = new float[data.size()*numPerVertex];

        int i = 0;
        for (Vertex3 vertex : data)
        {
            result[i++] = vertex.x;
            result[i++] = vertex.y;
            if (includeDepth)
            {
                result[i++] = vertex.z;
            }
        }

        return result;
    }

    public float[] generateVertexData()
    {
        return GenerateData(vertices, true);
    }

    public float[] generateTextCoordData()
    {
        return GenerateData(textCoord, false);
    }

    public short[] generateIndexesData()
    {
        short[] result;

        result = new short[indexes.size()];

        int i = 0;
        for (Short index : indexes)
        {
            result[i++] = index;
        }

        return result;
    }

    /**
     * Maps a unit-sphere position to (u, v): v = -(y+1)/2 runs from 0 at y = -1 to -1 at y = 1,
     * and u is the angle around the y axis divided by 2π.
     */
    private static Vertex3 TextureCoordinateFromPos(Vertex3 v)
    {
        Vertex3 texture = new Vertex3();

        texture.y = - (v.y + 1) / 2;

        float len = (float)Math.sqrt(v.x*v.x + v.z*v.z);
        // At the poles x and z are both 0 and the angle is undefined, so u is set to 0.
        if (len == 0)
        {
            texture.x = 0;
            return texture;
        }

        // Clamped because rounding can push x/len just outside [-1, 1], where acos returns NaN.
        float normX = v.x / len;
        if (normX > 1)
        {
            normX = 1;
        }
        else if (normX < -1)
        {
            normX = -1;
        }

        // acos gives 0..π, so u covers 0..0.5 for z >= 0, and mirroring for z < 0 fills 0.5..1;
        // e.g. (0,0,1) -> 0.25 and (0,0,-1) -> 0.75.
        texture.x = (float)(Math.acos(normX) / (2*Math.PI));

        if (v.z < 0)
        {
            texture.x = 1 - texture.x;
        }

        return texture;
    }


    /**
     * Interpolates along the arc between two unit vectors: omega is the angle between them, and
     * the weights sin((1-t)ω)/sin ω and sin(tω)/sin ω keep the result on the unit sphere. It
     * divides by sin ω, so the endpoints must be neither equal nor opposite.
     */
    private static Vertex3 Slerp(Vertex3 p0, Vertex3 p1, float t)
    {
        float omega = (float)Math.acos(p0.dot(p1));

        return p0.mul((float)Math.sin((1-t) * omega)).add(
               p1.mul((float)Math.sin(t * omega))).mul(
               (float)(1.0/Math.sin(omega)));
    }

    /**
     * Returns the index of an edge's arc midpoint, creating the vertex only on the first request
     * for that edge.
     */
    private short cachedMidSlerp(short p0, short p1)
    {
        Short result;

        // Makes the order irrelevant, only one entry will be created in the map
        if (p0 < p1)
        {
            short temp = p1;
            p1 = p0;
            p0 = temp;
        }

        // After the swap the key is (larger, smaller), so edges (3,7) and (7,3) both become (7,3).
        Tuple<Short> index = new Tuple<>(new Short[]{p0, p1});
        result = slerpCache.get(index);

        if (result == null)
        {
            Vertex3 sp = Slerp(vertices.elementAt(p0), vertices.elementAt(p1), 0.5f);

            // The new index is the size before adding, and textCoord gets its entry at that same
            // index.
            result = (short)vertices.size();

            vertices.add(sp);
            textCoord.add(TextureCoordinateFromPos(sp));

            slerpCache.put(index, result);
        }

        return result;
    }

    /**
     * Joins the child index arrays, in order, into one array.
     */
    private static short[] ConcatTriangleLists(short[][] trianglesLists)
    {
        int size = 0;
        for (short[] list : trianglesLists)
        {
            size += list.length;
        }

        short[] result = new short[size];
        int i = 0;
        for (short[] list : trianglesLists)
        {
            System.arraycopy(list, 0, result, i, list.length);
            i += list.length;
        }

        return result;
    }

    /**
     * Each level replaces a triangle with four, so depth d returns 3 * 4^d indexes; the children
     * keep the parent's vertex order and so its winding.
     */
    private short[] subdivideTriangle(short i0, short i1, short i2, int depth)
    {
        if (depth == 0)
        {
            return new short[]{i0, i1, i2};
        }

        // Uses spherical linear interpolation to find the midpoints of the three edges and
        // build triangles with them
        short i01 = cachedMidSlerp(i0, i1);
        short i12 = cachedMidSlerp(i1, i2);
        short i20 = cachedMidSlerp(i2, i0);

        return ConcatTriangleLists(
                new short[][]{
                        subdivideTriangle(i0, i01, i20, depth-1), // top triangle
                        subdivideTriangle(i01, i1, i12, depth-1), // left triangle
                        subdivideTriangle(i20, i12, i2, depth-1), // right triangle
                        subdivideTriangle(i01, i12, i20, depth-1) // center triangle
                }
        );
    }

    /**
     * Rebuilds the index list by subdividing each stored triangle, e.g. 60 indexes at depth 3
     * become 60 * 64 = 3840. Existing vertices keep their indexes, and midpoints are appended.
     */
    public void subdivide(int depth)
    {
        Vector<Short> old_indexes = indexes;
        indexes = new Vector<>((int)(indexes.size() * Math.pow(4, depth)), 3);

        for (int i = 0; i < old_indexes.size(); i += 3)
        {
            for (short index : subdivideTriangle(
                    old_indexes.elementAt(i),
                    old_indexes.elementAt(i+1),
                    old_indexes.elementAt(i+2),
                    depth))
            {
                indexes.add(index);
            }
        }
    }

    /**
     * Finds triangles whose u values jump across the seam where u wraps from 1 to 0, and shifts
     * the low side up by 1 on private copies of those vertices.
     */
    public void fixTextureCoordinates()
    {
        long numIndexes = indexes.size();

        short i0, i1, i2;
        for (int i = 0; i < numIndexes; i += 3)
        {
            i0 = indexes.elementAt(i);
            i1 = indexes.elementAt(i+1);
            i2 = indexes.elementAt(i+2);

            // Three texture coordinates
            Vertex3 t0, t1, t2;
            t0 = textCoord.elementAt(i0);
            t1 = textCoord.elementAt(i1);
            t2 = textCoord.elementAt(i2);

            double t0t1, t0t2, t1t2;
            t0t1 = (t0.x - t1.x);
            t0t2 = (t0.x - t2.x);
            t1t2 = (t1.x - t2.x);
            // A u gap of at least 0.5 between two corners marks the triangle as crossing the seam.
            boolean wrapping01 = Math.abs(t0t1) >= 0.5;
            boolean wrapping02 = Math.abs(t0t2) >= 0.5;
            boolean wrapping12 = Math.abs(t1t2) >= 0.5;

            if (wrapping01 || wrapping02 || wrapping12)
            {
                boolean move0 = false;
                boolean move1 = false;
                boolean move2 = false;

                // The copies get the next three indexes; copying all three leaves other triangles
                // that share the originals unchanged.
                short ni0 = (short)vertices.size();
                short ni1 = (short)(ni0 + 1);
                short ni2 = (short)(ni0 + 2);
                try
                {
                    vertices.add(vertices.elementAt(i0).clone());
                    vertices.add(vertices.elementAt(i1).clone());
                    vertices.add(vertices.elementAt(i2).clone());
                    // Texture coordinates are cloned too, because the shifts below would otherwise
                    // change objects shared with neighbouring triangles.
                    t0 = t0.clone();
                    t1 = t1.clone();
                    t2 = t2.clone();
                }
                catch (CloneNotSupportedException e)
                {
                    throw new RuntimeException("Clone should be supported here");
                }

                // In each wrapping pair, the corner with the smaller u is moved. E.g. for u =
                // 0.95, 0.02, 0.97, pairs 0-1 and 1-2 both mark corner 1, which becomes 1.02.
                if (wrapping01)
                {
                    if (t0t1 > 0)
                        move1 = true;
                    else
                        move0 = true;
                }
                if (wrapping02)
                {
                    if (t0t2 > 0)
                        move2 = true;
                    else
                        move0 = true;
                }
                if (wrapping12)
                {
                    if (t1t2 > 0)
                        move2 = true;
                    else
                        move1 = true;
                }
                if (move0)
                    t0.x += 1;
                if (move1)
                    t1.x += 1;
                if (move2)
                    t2.x += 1;

                textCoord.add(t0);
                textCoord.add(t1);
                textCoord.add(t2);

                // The triangle is rewired to its copies; indexes keeps its size, so numIndexes
                // stays valid.
                indexes.set(i, ni0);
                indexes.set(i+1, ni1);
                indexes.set(i+2, ni2);
            }
        }
    }

}
