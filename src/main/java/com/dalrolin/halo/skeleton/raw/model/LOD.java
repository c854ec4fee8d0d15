package com.dalrolin.halo.skeleton.raw.model;

import java.util.ArrayList;
import java.util.HashMap;

/** The Level Of Detail(LOD) of a model.
 * 
 *
 */
public class LOD
{
	public Object name;
	
	public ArrayList<Permutation> permutations;
	/**
	 * Names are Objects, so lookups depend on each name's own equals and hashCode.
	 */
	public HashMap<Object, Permutation> permutationsByName;
	
	public LOD()
	{
		permutations = new ArrayList<Permutation>();
		permutationsByName = new HashMap<Object, Permutation>();
	}
	
	/** Adds A permutation to the LOD
	 * 
	 * @param permutation - the permutation to add, also indexed by its name
	 */
	public void addPermutation(Permutation permutation)
	{
		// A second permutation with the same name replaces the first in the map, but both stay in
		// the list.
		permutationsByName.put(permutation.name, permutation);
		permutations.add(permutation);
	}
}
