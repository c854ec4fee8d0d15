/*
 * Mutable pair of floats holding x and y, stored as given.
 */
package com.dalrolin.halo.skeleton.raw.bsp;

public class Vector2
{
	public float x;
	public float y;
	
	public Vector2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
