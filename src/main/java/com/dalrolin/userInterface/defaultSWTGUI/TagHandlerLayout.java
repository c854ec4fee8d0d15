package com.dalrolin.userInterface.defaultSWTGUI;

import io.MetaSever;

/**
 * This is the contract each tag layout (tabbed, frames, single) fills for MetaEditorPanel. An
 * implementation may return null from getCurrentTagPanel, as TabbedLayout does, so callers should
 * check.
 */
public interface TagHandlerLayout {
	
	
	
	/**
	 * Opens the tag data container for editing in this method let it interface the tag how you want it to be shown.
	 * 
	 * @param tagDataContainer
	 */
	public void openTag(MetaSever.TagDataContainer tagDataContainer);
	
	
	/**
	 * Unloads the current tags container from view, informing the MetaEditorPanel, where the tab is going to unload it and destroy all edits performed on that tag.
	 * 
	 */
	public void closeTag();
	

	/**
	 * Returns the current open tags meta data container.
	 * 
	 * @return the current tag data container
	 */
	public MetaSever.TagDataContainer getCurrentTagPanel();
	
	
	/**
	 * Closes all of the current tag meta data containers.
	 * Closed ones will be released from memory.
	 */
	public void closeAll();
	
	
}
