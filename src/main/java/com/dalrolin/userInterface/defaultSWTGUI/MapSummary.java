package com.dalrolin.userInterface.defaultSWTGUI;

import com.dalrolin.halo.skeleton.Map;

/**
 * Essentially, displays all the map information about headers and indexes that exist for that map. This might be a library for some global common maps. 
 * This might be an object stored inside the map class. ???
 * 
 *
 * 
 */
public class MapSummary {
	
	
	//The map of interest
	public Map map;
	
	/*
	 * The values that are different for each halo version, but are fixed.
	 */
	int[] displayValues;
	
	
	/**
	 * Updates the display values array to display on a frame that will eventually be drawn.
	 * @param map
	 */
	public void setMapDetails(Map map) {
		
	
		
	}
	
	
	

}
