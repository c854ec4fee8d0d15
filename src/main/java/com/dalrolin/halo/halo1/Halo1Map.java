/*
 * Abstract base for maps of this format. It hands the file straight to Map.
 */
package com.dalrolin.halo.halo1;

import com.dalrolin.halo.skeleton.Map;

import java.io.File;

public abstract class Halo1Map extends Map
{

	public Halo1Map(File file)
	{
		super(file);

	}

}
