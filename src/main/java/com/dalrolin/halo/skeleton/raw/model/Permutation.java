/*
 * LOD.addPermutation keys this by name, which may be null; all shorts default to zero.
 */
package com.dalrolin.halo.skeleton.raw.model;

public class Permutation
{
	public Object name;
	public short lowestIndex;
	public short lowIndex;
	public short mediumLowIndex;
	public short mediumHighIndex;
	public short highIndex;
	public short highestIndex;
}
