package com.dalrolin.halo.halo2;

import com.dalrolin.halo.skeleton.Map;

import java.io.File;

/**
 * This class represents a halo 2 map and is the root of all other classes used for halo 2 maps.
 */
public abstract class Halo2Map extends Map{

	/*
	 * These constants are used when obtaining the resource sections of a map. Each map
	 * can use a different resource map depending on what shared maps are loaded with it.
	 */
	public static final int RAW_OFFSET_THIS_MAP = 0x0;							// The resource map will come from the map itself
	/**
	 * Each value selects a different resource source. Only 0 reads from the map itself, with no
	 * shared map loaded.
	 */
	public static final int RAW_OFFSET_MAIN_MENU_SHARED = 0x1;					// The resource map will come from the main menu shared map
	public static final int RAW_OFFSET_MULTI_SHARED = 0x2;						// The resource map will come from the multiplayer shared map
	public static final int RAW_OFFSET_SINGLE_PLAYER_SHARED = 0x3;				// The resource map will come from the single player shared map

	/**
	 * Create a new Map.
	 * 
	 * @param mapFile file that corresponds to the map
	 */
	public Halo2Map(File mapFile) {
		
		// The file is handed to the base Map; this class adds no state of its own.
		super(mapFile);
		
	}
	
}
