/*
 * Carries no state; distinct from model.Permutation, which LOD uses.
 */
package com.dalrolin.halo.skeleton.raw.bsp;

public class Permutation
{
	public Permutation()
	{
		
	}
}
