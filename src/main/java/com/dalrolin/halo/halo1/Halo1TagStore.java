/*
 * Abstract tag store for a Halo1Map, which it passes to TagStore.
 */
package com.dalrolin.halo.halo1;

import com.dalrolin.halo.skeleton.TagStore;

public abstract class Halo1TagStore extends TagStore{

	public Halo1TagStore(Halo1Map parentMap)
	{
		super(parentMap);
	}

}
