package com.dalrolin.userInterface.defaultSWTGUI;

import com.dalrolin.halo.skeleton.Map;
import com.dalrolin.halo.skeleton.TagInstance;

import io.MetaSever;

/**
 * Panel with tabs that let allow multiple frames.
 * 
 * Meaning that this will have a tab open to edit the actual tag meta info. 
 * 
 * Each Tag will have it's own frame, and after closing it's frame it will reset all values that were not commited and remove itself completely from memory.
 * 
 * This should be one of the same kind of panes that will edit the map in the background.
 * 
 * 
 *
 * 
 */
public class MetaEditorPanel {
		
	/**
	 * This is a key string whose value is exactly its own name. It is kept apart from the int
	 * codes below.
	 */
	public static final String META_TAG_LAYOUT = "META_TAG_LAYOUT";
	/**
	 * Layout codes for changeMetaLayout(int). TABBED, FRAME and SINGLE are 0, 1 and 2, and each
	 * must stay distinct. The method takes any int, so callers must pass one of these constants.
	 */
	public static final int TABBED_LAYOUT = 0;
	public static final int FRAME_LAYOUT = 1;
	public static final int SINGLE_LAYOUT = 2;
	
	
	//The map for this editor. The settings for the editor will be obtained here.
	public Map map;
	
	//The current layout for the tag editing. 
	public TagHandlerLayout tagHandlerLayout;
	
	//The meta server responsible for managing the current opened tags' data.
	public MetaSever metaSever;
	
	
	/**
	 * Per the rule below, edits reach a tag only after the save check. A tag closed without
	 * passing it keeps its old data, and its meta is dropped from memory.
	 */
	public void makeMenu(){
		
		//Has all the fun commands to edit the meta data. And actual meta settings for the meta files.
		// All changes to a tag are only saved after certification, where it double checks about saving the data. If the data is not saved there, then those tags are never updated. And as the tags are closed those tags no longer have meta existing in ram.
		
		//Create a menu for this section on the frame.
		
		//Comboboxes
		
		//	Layout: Dropdown structure
			//	Tabbed
			//		Change Layout to Tabbed Option.
			//	Single
			//	  	Will handle 1 tag at a time. Close tag will be availiable. Close all tags will be not availiable.	
			//	Frames
			//		Will handle a mixture of frames and tabbed tags. Subpanes are only availiable, each frame will be uncanceable but can be minimized. Tags will open to maximum possible window size. CAN MAKE A WINDOW MODE THAT IS A MAX WINDOW SIZE AND ONE THAT IS IN SUBPANES.
			//		Each frame will contain all of the features inthat are availiable in the general view. However, each actual element will be activated as they are selected. Not on starup.
		
		//	Filters
		//		library
		//		currents
		//		sort by if in map or not- might opt for in the close everything option.
			
		//Menu Itmes
		
		//	Operations
			//	Close Tag
			//	Close All
			//	Move all open tags to programs local store- same things as tabbed option for tab editing.
		//	Results
		//		0 results  
		//		NOOPione
			
		
		
	}
	
	
	/**
	 * Finds the tag and opens a new tab for it.
	 * 
	 * @param tag
	 */
	public void openTag(TagInstance tag){
		//Check if tag is open. Open a tab by the name of what tag is wanted here, or refocus onto it is it is already open.
		
		//Find out the current layout, and dispatch whatever it happens to be calling. The layout containers will be in the meta server, or externals.
		
		//Tabbed- OR IF ALL THE IN MEMORY TAGS ARE OPEN MORE FRAMES.
		
		//Frames
		
		//Single- close all tabs, then open a tab. If there is no tab open, just open a tab.	
		
	}
	
	
	
	/**
	 * When the layout of the tag display changes. There are many ways to handle tags when open. Mainly it is going to be a tabbed thing. Maximize screen, uncancelable, but each tag could be iconified into a tab.
	 * 
	 * I can allow multiple displays of the same tags, unless I prevent that. 
	 * 
	 * 
	 * @param type
	 */
	public void changeMetaLayout(int type){
		
		
		
	}
	
	
	
	
	
	
}
