/*
 * A three-component float vector with component-wise arithmetic against another vector or a
 * scalar, plus a dot product. Each arithmetic method returns a new instance and leaves both
 * operands unchanged, though the public fields can still be changed directly.
 */
package org.brivetec.opengltools;

public class Vertex3 {
    public float x;
    public float y;
    public float z;
    
    /**
     * Number of float components each vertex holds: x, y and z.
     */
    public static final short SIZE = 3;
    
    public Vertex3() {
        this(0, 0, 0);
    }
    
    public Vertex3(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    @Override
    public Vertex3 clone() throws CloneNotSupportedException {
        return new Vertex3(x, y, z);
    }
    
    public Vertex3 add(final Vertex3 o) {
        return new Vertex3(x + o.x, y + o.y, z + o.z);
    }

    public Vertex3 sub(final Vertex3 o) {
        return new Vertex3(x - o.x, y - o.y, z - o.z);
    }

    public Vertex3 mul(final Vertex3 o) {
        return new Vertex3(x * o.x, y * o.y, z * o.z);
    }

    /**
     * A zero divisor component gives Infinity or NaN under float rules, not an exception.
     */
    public Vertex3 div(final Vertex3 o) {
        return new Vertex3(x / o.x, y / o.y, z / o.z);
    }

    public Vertex3 add(final float o) {
        return new Vertex3(x + o, y + o, z + o);
    }

    public Vertex3 sub(final float o) {
        return new Vertex3(x - o, y - o, z - o);
    }

    public Vertex3 mul(final float o) {
        return new Vertex3(x * o, y * o, z * o);
    }

    public Vertex3 div(final float o) {
        return new Vertex3(x / o, y / o, z / o);
    }
    
    /**
     * For example, (1,2,3)·(4,5,6) = 4 + 10 + 18 = 32.
     */
    public float dot(final Vertex3 o) {
        return x * o.x + y * o.y + z * o.z;
    }
}
