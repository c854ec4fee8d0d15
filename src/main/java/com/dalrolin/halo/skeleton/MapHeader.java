/*
 * Base for map headers: it holds the owning map and maps numeric version codes to display names,
 * which Map.toString looks up. Subclasses supply name and build-string editing plus a row-based
 * table of display values, where the same row index drives the label, the editability check, the
 * read and the write.
 */
package com.dalrolin.halo.skeleton;

import java.util.HashMap;

public abstract class MapHeader {
	/**
	 * These codes match the ones that Map.MapVersion registers for the same four versions.
	 */
	public static final int HALO1_XBOX_VERSION = 5;
	public static final int HALO1_PC_VERSION = 7;
	public static final int HALO2_XBOX_VERSION = 8;
	public static final int HALO1_CE_VERSION = 609;

	/**
	 * Only these four codes have names; any other code gets null from get.
	 */
	public static final HashMap<Integer, String> VERSIONNAMES;
	
	static {
		VERSIONNAMES = new HashMap<Integer, String>();
		VERSIONNAMES.put(HALO1_XBOX_VERSION, "Halo 1 Xbox");
		VERSIONNAMES.put(HALO1_PC_VERSION, "Halo 1 PC/MAC");
		VERSIONNAMES.put(HALO2_XBOX_VERSION, "Halo 2 Xbox");
		VERSIONNAMES.put(HALO1_CE_VERSION, "Halo 1 CE");

	}

	public Map map;

	public MapHeader(Map map) {
		super();
		this.map = map;
	}

	public abstract void changeMapName(String newMapName) throws Exception;

	public abstract void changeBuildString(String newBuildString) throws Exception;

	public abstract String getMapName();
	
	public abstract String getBuildString();
	
	public abstract int getVersion();

	public abstract String getDisplayName();
	
	public abstract int getMapType();

	public abstract String getDisplayMapType();
	
	public abstract int[] getDisplayValues();

	public abstract String getDisplayValueLabel(int row);

	public abstract boolean isDisplayValueEditable(int row);

	public abstract String getValue(int row);

	public abstract void writeValue(int row, String newValue);


}
