package com.dalrolin.userInterface.defaultSWTGUI;

import io.MetaSever;

/**
 * Pane for editing the tags meta data. Holds options for compressing,
 * filling, or other types of tag meta operations.
 * 
 * Should be something that must be opened and closed.
 * 
 *
 * 
 */
public class TagMetaEditorPanel {

	
	//The tag data container associated with this panel.
	MetaSever.TagDataContainer tagDataContainer;
	

		
}
