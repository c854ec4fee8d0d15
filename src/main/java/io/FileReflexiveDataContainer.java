/*
 * Binds a reflexive container to a file: after the superclass runs, it keeps raf and fills the
 * buffer with size bytes read at offset.
 */
package io;

import com.obnetor.extendedIO.RandomAccessFileSP;
import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagInstance;

public abstract class FileReflexiveDataContainer extends ReflexiveDataContainer
{
    public RandomAccessFileSP raf;

    public FileReflexiveDataContainer(TagInstance tag, Map.IndexedReflexive reflexive, RandomAccessFileSP raf, long offset, int size, boolean raw) throws Exception
    {
        super(tag, reflexive, offset, size, raw);
        this.raf = raf;
        buffer.setBuffer(this.raf.getBytes(offset, size));
    }
}
