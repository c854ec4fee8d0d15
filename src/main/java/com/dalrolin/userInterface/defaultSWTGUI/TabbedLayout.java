package com.dalrolin.userInterface.defaultSWTGUI;

import io.MetaSever;

/**
 * Full pane interface, You can edit tags through different window types container.
 * The currently implemented version being the tabbed plugin.
 * 
 *
 * 
 */
public class TabbedLayout implements TagHandlerLayout {

	//Reference to the metaeditor
	MetaEditorPanel metaEditorPanel;
	
	
	
	/**
	 * Receives a container from MetaSever. This layout is meant to show it as a tab in a container
	 * that holds tags only.
	 */
	@Override
	public void openTag(MetaSever.TagDataContainer tagDataContainer) {
		
		//Interactivly create a tab. Add it to the tab container containign tags only.
		
		
		
	}

	/**
	 * Takes no argument and acts on whichever tag is current in this layout.
	 */
	@Override
	public void closeTag() {
		
	}

	@Override
	public MetaSever.TagDataContainer getCurrentTagPanel() {
		// This layout always answers null, so any caller of getCurrentTagPanel must handle null.
		return null;
	}

	/**
	 * Per the interface contract, containers closed here are released, and their uncommitted edits
	 * go with them.
	 */
	@Override
	public void closeAll() {
		
	}

	
	
	
	
}
