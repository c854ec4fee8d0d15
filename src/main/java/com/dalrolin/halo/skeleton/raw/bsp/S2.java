/*
 * Two shorts set by the constructor and publicly mutable afterwards.
 */
package com.dalrolin.halo.skeleton.raw.bsp;

public class S2
{
	public short s1;
	public short s2;
	
	public S2(short s1, short s2)
	{
		this.s1 = s1;
		this.s2 = s2;
	}
}
