package com.dalrolin.halo.skeleton.raw.bsp;

/** A Texture is an extrapolated texture found inside many shaders
 * 
 *
 */
public class Texture
{
	public Texture()
	{
		
	}
}
