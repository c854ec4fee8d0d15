package com.dalrolin.userInterface.defaultSWTGUI;

import com.dalrolin.halo.skeleton.Map;

/**
 * Editor groups the map view, the tag tree, the selected-tag summary and the meta editors around
 * one Map. Its fields are package-private, so the other classes in this package can reach them
 * directly. TagTree and TagSummary each hold their own Editor reference, and through it they see
 * these same objects.
 */
public class Editor {
	
	//Displays data about the map. External modification for the map and its tags will be global.
	Map map;
	
	//Holds general information about the map.
	MapSummary mapSummary; 	
	
	//Holds a tree with all of the tag paths and other such sort mechanisms. Like the map bsp tree data in fuzzteam's hac, this will dynamically load. Also, this will have filters.
	TagTree tagTree; 
	
	//Holds information on the currently selected tag.
	TagSummary tagSummary;	
	
	//Holds meta data editors
	/**
	 * How meta editing will work. THIS IS A DRAFT STILL!!!!
	 * 
	 * Step1-
	 *  Finish editor tab. Can view and edit tag data.
	 *  
	 * Step2-
	 *  Edit views:
	 *   1. single. view one tag at a time and all others will be closed
	 *   2. tabbed. keep allowing adding and removing tags.
	 *   3. frames. Allow each tag to be in its at tabbed pane. Single window- all frames view in at same time. Standard desktop pane handeling.
	 *   
	 * Step3- 
	 *  Implement a deflatable composite field, so I can design what data I want to be able to change. It ends up looking like a tree viewer.
	 *  
	 * Details of Step3.
	 *  There are only a small number of types of field.
	 * 	1. baseDataField- number entry field. depending on what kind. display text field with a slider for this data- be carefull on those float32's and float64's, they could be inf or nan.
	 *  2. subTagField- pointer to another tag. show tag class and tag path. Allow replacement by a tree or dialog allowing the selection of any other from a seperate proper tree.  
	 *  3. arrayField- a List of clones of a sub tag field. Make sure it can deflate, and make sure deflation works; it probably won't. Might not allow for deflation at all. Haven't really planned that far, pretty fucking deep into the tutorials, and not close at all.
	 *  4. sub tag.
	 *      Another set of subfields.
	 *      Maybe look at adding modules at these points.
	 *      Empty tags. This shouldn't happen, but it will.
	 *          
	 * Step3.5-
	 * 	Create 2 more editing views. 4 is a subtree of data, 5 is a window with a tree of data.
	 * 	   Not actually sure what this will entail or look like.
	 * 
	 * Step4-
	 *  Implement Halo2 tags.
	 *       Create modules fro all of the field types allowed by the setup.
	 *  
	 * Step5-
	 *  There are going to be issues with eaches tag version. As how is this going to work?
	 *      Make certain modules skippable.
	 *      Copy some reacher tags over to older versions.
	 *      Create some type of map that maps certain fields to other places. In this case, I think the old data can exist, not be changeable, and reachable somehow.
	 *      
	 * Step11-
	 *  Understand the halo2 bsp.
	 * 
	 * Step12-
	 *  Implement the new bsps for each version of halo.
	 *      May as well make a seperate version of the map module- use the factory!!!
	 *  
	 * Step13- 
	 * 	Create a payload builder for bsps.
	 * 
	 */
	
	/**
	 * When the tag is selected, the fields first line will show the tag name, path, and main class. Next, As the fields activate, the fields will activate all of its onscreen fields at the same time. If that is too many panels open, allow an option to go into single mode, where only 1 panel at a time will open (as possible) or go into multiple mode, where panels will open when needed. Perhaps the option can be to activate that field, or be able to activate and all their subfields.
	 * 
	 * So the editor will contain information about the tag, and editors for the fields. The fields will always associate with field data (which will be defined for each version of halo. THIS IS BULLSHIT, THE FIELDS SHOULD DEFINE ITSELF USING HALO DATA [im not counting the specific editors on this]). Depending on the tag class, this could be activated as many times as having to load an entirely new set of fields. 
	 * 
	 * The editor section will need to handle int8, int16, int32, int64, float32, float64 data. This could be shown at the same time. Also, a slider would be handy at certain times, when the ranges are not too high. 
	 * 
	 * If the window becomes too scattered, let me sort by its order in halo or by an arbitrary order that I find interesting. I believe the order to be be the same through out all halos. Even seems to follow some order in halo2 and on. 
	 * 
	 *  
	 */
	MetaEditorPanel metaContainers;

	/**
	 * The name matches MetaEditorPanel.makeMenu, but no shared type links the two. Changing one
	 * signature leaves the other unchanged.
	 */
	public void makeMenu(){
		
		
		
	}
	
	
	
}
