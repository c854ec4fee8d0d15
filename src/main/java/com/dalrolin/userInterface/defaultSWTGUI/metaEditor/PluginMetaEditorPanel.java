/*
 * Holds the tag data container, plugin and edit flag for a plugin meta editor panel. Its one
 * method, createTopPanel, takes no arguments and ends by throwing java.lang.Error, which is
 * unchecked and is not a subclass of Exception, so a caller's catch (Exception) block will not
 * intercept it.
 */
package com.dalrolin.userInterface.defaultSWTGUI.metaEditor;

import com.dalrolin.pluginSystem.Plugin;

import io.MetaSever;

public class PluginMetaEditorPanel {

	
	
	/**
	 * Package-private with no initializer, so it stays null until code in this package assigns it.
	 */
	MetaSever.TagDataContainer tagDataContainer;
	Plugin plugin;
	boolean editDevSwitch;

	
	
	
	public void createTopPanel() {
		throw new Error("Unresolved compilation problems: \n\tComposite cannot be resolved to a type\n\tComposite cannot be resolved to a type\n\tSWT cannot be resolved\n\tSWT cannot be resolved\n\tRowLayout cannot be resolved to a type\n\tRowLayout cannot be resolved to a type\n\torg.eclipse.swt.SWT cannot be resolved\n\tGridData cannot be resolved to a type\n\tGridData cannot be resolved to a type\n\tGridData cannot be resolved\n\tCCombo cannot be resolved to a type\n\tCCombo cannot be resolved to a type\n\tSWT cannot be resolved\n\tSWT cannot be resolved\n\tButton cannot be resolved to a type\n\tButton cannot be resolved to a type\n\tSWT cannot be resolved\n\tSWT cannot be resolved\n\tSelectionListener cannot be resolved to a type\n\tSelectionListener cannot be resolved to a type\n");
	}
	
}
