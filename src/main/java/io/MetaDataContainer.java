/*
 * Adds the owning tag and a little-endian memory buffer to the data container. The buffer starts
 * with no content, so subclasses load it before any read.
 */
package io;

import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.pluginSystem.Plugin;

import java.nio.ByteOrder;

public abstract class MetaDataContainer extends DataContainer
{
	public TagInstance tag;
	public RandomAccessBuffer buffer;
	
	public TagInstance getDataOwner()
	{
		return tag;
	}
	
	public MetaDataContainer(TagInstance tag, long offset, int size, boolean raw)
	{
		super(offset, size, raw);
		this.tag = tag;
		this.buffer = new RandomAccessBuffer(null, ByteOrder.LITTLE_ENDIAN);     
	}
	
	public abstract ReflexiveDataContainer getReflexiveContainer(Plugin.Reflexive node) throws Exception;

	public abstract void setReflexiveContainer(int offset, ReflexiveDataContainer container) throws Exception;
}
