package com.dalrolin.halo.skeleton.raw.model;

import com.dalrolin.halo.skeleton.TagInstance;
import com.dalrolin.halo.skeleton.raw.bsp.Collision;

import java.util.ArrayList;

public abstract class Model
{
	public BoundingBox boundingBox;
	public Collision collision;
	public TagInstance tag;
	public ArrayList<Part> parts;
	public ArrayList<Object> permutationNames;
	public ArrayList<LOD> lods;
	
	/**
	 * The lists start empty. boundingBox and collision stay null until something else assigns
	 * them.
	 */
	public Model(TagInstance tag) throws Exception
	{
		this.tag = tag;
		parts = new ArrayList<Part>();
		permutationNames = new ArrayList<Object>();
		lods = new ArrayList<LOD>();
	}
	
	/** Returns the Collision of the model
	 * 
	 * @return Collision object
	 */
	public Collision getCollision()
	{
		return collision;
	}
	
	/** Returns the tag instance used to instansiate the model
	 * 
	 * @return the tag instance
	 */
	public TagInstance getTagInstance()
	{
		return tag;
	}
	
	/** Takes a compressed vertice value (-32768 to 32767) and maps it back into the range min to max
	 * 
	 * @param input - the value to decompress
	 * @param min - the minimum value
	 * @param max - the maximum value
	 * @return decompressed value
	 */
	public static float decompressVertice(float input, float min, float max)
	{
		// Maps -32768 to min and 32767 to max. For example, input 0 with min -10 and max 10 gives
		// 32768/65535*20-10, about 0.00015, not exactly 0.
		float percent = (input + 32768f) / 65535f;
		return percent * (max - min) + min;
	}
	
	/** Takes a vertice value in the range min to max and compresses it
	 * 
	 * @param input - the value to compress
	 * @param min - the minimum value
	 * @param max - the maximum value
	 * @return compressed value
	 */
	public static float compressVertice(float input, float min, float max)
	{
		// This is the inverse of decompressVertice. The result is neither rounded nor clamped, so
		// inputs outside min..max land outside the short range. If max equals min, float division
		// gives Infinity or NaN rather than throwing.
		float result = input - min;
		result = result / (max - min);
		result *= 65535f;
		result -= 32768f;
		return result;
	}
}
