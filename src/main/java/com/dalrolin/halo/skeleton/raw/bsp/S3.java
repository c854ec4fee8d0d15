package com.dalrolin.halo.skeleton.raw.bsp;

/**
 * Stores the three shorts exactly as given, with no range check.
 */
public class S3
{
	public short s1;
	public short s2;
	public short s3;
	
	public S3(short s1, short s2, short s3)
	{
		this.s1 = s1;
		this.s2 = s2;
		this.s3 = s3;
	}
}
