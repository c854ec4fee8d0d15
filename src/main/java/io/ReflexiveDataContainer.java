/*
 * Base for metadata containers that hold a reflexive's chunks. It takes the chunk size from the
 * reflexive definition at construction and leaves reading, writing, nested containers, raw offsets
 * and the chunk count to subclasses, addressed by chunk, field and value index.
 */
package io;

import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.pluginSystem.Plugin;

public abstract class ReflexiveDataContainer extends MetaDataContainer
{
    public int chunkSize;
    public Map.IndexedReflexive me;

    public ReflexiveDataContainer(TagInstance tag, Map.IndexedReflexive reflexive, long offset, int size, boolean raw )
    {
        super(tag, offset, size, raw);
        // Copied once as an int, so later edits to the reflexive definition do not change this
        // container's chunk size.
        chunkSize = reflexive.reflexive.chunkSize;
        me = reflexive;
    }

    public int getChunkSize()
    {
        return chunkSize;
    }

    public abstract void writeValue(int chunkIndex, int fieldIndex, int valueIndex, Object object) throws Exception;

    public abstract Object readValue(int chunkIndex, int fieldIndex, int valueIndex, boolean fast) throws Exception;

    public abstract void writeValue(int chunkIndex, int fieldIndex, int valueIndex, Object object, String name) throws Exception;

    public abstract ReflexiveDataContainer getReflexiveDataContainer(int chunkIndex, Plugin.Reflexive reflexive) throws Exception;

    public abstract void setReflexiveDataContainer(int chunkIndex, int fieldIndex, ReflexiveDataContainer rdc);

    public abstract long getRawOffset(int chunkIndex);

    public abstract int getChunkCount();
}
