/*
 * Holds the tag data container, plugin and skeleton map that a metadata scan display works from.
 * displayScan takes the scan type as an int and ends by throwing java.lang.Error instead of
 * returning. That Error is unchecked and sits outside the Exception hierarchy, so a caller must
 * catch Error or Throwable to intercept it.
 */
package com.dalrolin.userInterface.defaultSWTGUI.metaEditor;

import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.pluginSystem.Plugin;

import io.MetaSever;

public class Scanner {

	/**
	 * Package-private with no initializer, so it is null until same-package code sets it, as are
	 * plugin and map.
	 */
	MetaSever.TagDataContainer tagDataContainer;
	
	
	Plugin plugin;
	/**
	 * This Map is the imported com.dalrolin.halo.skeleton.Map, not java.util.Map, so adding a
	 * java.util.Map import here would cause a name clash.
	 */
	Map map;
	
	
	
	/**
	 * Any int is accepted here, and nothing checks the range of scanType before the Error is
	 * thrown.
	 */
	public void displayScan(final int scanType){
		throw new Error("Unresolved compilation problems: \n\tComposite cannot be resolved to a type\n\tComposite cannot be resolved to a type\n\tThe method getSelf() is undefined for the type Scanner\n\tSWT cannot be resolved\n\tGridLayout cannot be resolved to a type\n\tSWT cannot be resolved\n\tSWT cannot be resolved\n\tSWT cannot be resolved\n\tGridData cannot be resolved to a type\n\tGridData cannot be resolved to a type\n\tGridData cannot be resolved\n\tGridData cannot be resolved\n\tComposite cannot be resolved to a type\n\tComposite cannot be resolved to a type\n\tSWT cannot be resolved\n\tGridData cannot be resolved to a type\n\tGridData cannot be resolved to a type\n\tGridData cannot be resolved\n\tGridData cannot be resolved\n\tRowLayout cannot be resolved to a type\n\torg.eclipse.swt.SWT cannot be resolved\n\tSWT cannot be resolved\n\tSWT cannot be resolved\n\tSelectionListener cannot be resolved to a type\n\tSelectionListener cannot be resolved to a type\n\tSelectionListener cannot be resolved to a type\n");
	}
	
}
