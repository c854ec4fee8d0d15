/*
 * Add-on bound to one map that Map.addMapExtra registers by list position, name and simple class
 * name.
 */
package com.dalrolin.halo.skeleton;

public abstract class MapExtra {

	public Map map;

	public MapExtra(Map map) {
		this.map = map;
	}

	public abstract void update();

	public abstract String getName();

	public abstract String getDiscription();

	public abstract String toString();
	
}
