/*
 * Callback that Map.mapChangeThrown invokes on each registered listener for every change it
 * broadcasts.
 */
package com.dalrolin.halo.skeleton;

public interface MapListener {
	public void mapChangeTriggered(MapChange mapChange);
}
