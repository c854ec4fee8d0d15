package com.dalrolin.userInterface.defaultSWTGUI;

import com.dalrolin.halo.skeleton.TagInstance;

/**
 * Universal Display for any tag you find and open. Will make the the tag layout at some point dynamic.
 * 
 * the current layout fields that display data.
 * 
 *  tag. 
 * 
 * gbx color
 * gbx class
 * tag class
 * offset
 * lengthdata meta mem address
 * is not in map
 * 
 * 
 *
 * 
 */
public class TagSummary {

	//The current tag loaded. No save important tag data goes here.
	public TagInstance tag;
	
	//Contains a reference to the current tag in the general editor.
	public Editor editor;
	
	//A link to each display location. Will be dynamic in a later version.
	public int[] displays;
	
	
	
	/**
	 * Leaves tag, editor and displays all null. They are public and must be set from outside
	 * before anything reads them.
	 */
	public TagSummary(){
		
	}
	
	
	/**
	 * Clears out the currents tag values. Both display and back end. 
	 * Lets you store the selected tag for another program. 
	 * 
	 * Since there can be more than 1 instance.
	 * 
	 * It might also be usefull to store the cached TagInstance object.
	 * 
	 * @param tag
	 */
	public void changeTag(TagInstance tag){
		
		
		
	}
	
	
}
