package com.dalrolin.userInterface.defaultSWTGUI;

/**
 * The window with a series pf trees that highly specify the tags in the map.
 * 
 * The current tree implementations should be tag class and tag path based.
 * 
 * This should also have it's own menu???
 * 
 * With valid filters for those trees???  
 * 
 *  
 *
 * 
 */
public class TagTree {

	//Basic trees for finding tags.
	public static final String TAGS_BY_CLASS = "Tags by Class";
	/**
	 * The display strings double as the keys passed to display(String). Changing one changes both
	 * the label and the key.
	 */
	public static final String TAGS_BY_PATH = "Tags by Path";
		
	//The editor that is currently displaying a map.
	Editor editor;
	

	
	/**
	 * Picks the tree by its key. An unknown key falls to the last branch instead of failing.
	 */
	public void display(String type){
		
		// The == operator compares references. Pass TAGS_BY_CLASS or TAGS_BY_PATH themselves,
		// because an equal string built at runtime, such as one read from input, takes the last
		// branch.
		if(type == TAGS_BY_CLASS){
			
			
		}else if(type == TAGS_BY_PATH){
		
			
		}else{
			
			//Displays the same tree. May display the same error each time to not spam the user with multiple errors? Standard general limit- How many those limits must be!
			
		}
		
	}
	
	
	

}
