/*
 * Min and max pairs for X, Y, Z and U, V, all starting at zero; nothing keeps min at or below max.
 */
package com.dalrolin.halo.skeleton.raw.model;

public class BoundingBox
{
	public float minX;
	public float maxX;
	public float minY;
	public float maxY;
	public float minZ;
	public float maxZ;
	public float minU;
	public float maxU;
	public float minV;
	public float maxV;
	
	public BoundingBox()
	{
		minX = 0;
		maxX = 0;
		minY = 0;
		maxY = 0;
		minZ = 0;
		maxZ = 0;
		minU = 0;
		maxU = 0;
		minV = 0;
		maxV = 0;
	}
}
