/*
 * Callbacks a BSP editor makes to the GUI: camera location, extra value and selection.
 */
package com.dalrolin.userInterface.defaultSwingGUI.defaultBSPHandler.interfacing;

public interface BSPGUIListener {

	public void locationChange(BSPEditorListener.F3 location);

	public void setExtraValue(Object value);

	public void setSelectedValue(Object object);

}
