package org.brivetec.androidtools;

import java.util.Arrays;

/**
 * Fixed group of items usable as a map key: tuples with equal items in the same order are equal
 * and hash alike.
 */
public class Tuple<T>
{
    private final T[] items;

    public Tuple(T[] items)
    {
        this.items = items;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Tuple && Arrays.equals(items, ((Tuple<?>) o).items);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(items);
    }
}
