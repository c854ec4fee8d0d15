package com.dalrolin.halo.halo2;

import com.dalrolin.halo.skeleton.TagStore;

/**
 * This class manages tags and tag categories for halo 2 maps.
 */
public abstract class Halo2TagStore extends TagStore{

	/**
	 * Create a new tag store.
	 * 
	 * @param map map reference this tag store is from
	 */
	public Halo2TagStore(Halo2Map map) {

		// The map is handed to TagStore; this class adds no state of its own.
		super(map);

	}
	
}
