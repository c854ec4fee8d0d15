package com.dalrolin.userInterface.defaultSWTGUI;

import com.dalrolin.DalroLin;

import java.io.File;

import org.eclipse.swt.widgets.SDesktop;
import org.eclipse.swt.widgets.SInternalFrame;

/**
 * Frame- the basic window displayed for the program. The main frame. Handles the open of the program and lets you pick what you want.
 * 
 * 
 * This classes visuals are associated with the SFrame class.
 * Here is the visual layout of every actual window.
 * ----------------------------------------------------------
 * | (_X_) □ _    (Menu Containing 1 element, File)        |
 * ----------------------------------------------------------
 * |									    | SDesktop    |
 * |									    |(container)  |
 * |									    |             |
 * |									    |(in this case|
 * |									    | any subwindo|
 * |									    |internal fram|
 * |									    |3 dots at the|
 * |									    |right corner |
 * |									    |closes internl
 * |									    |window it main
 * |									    |window closes 
 * |									    |ends prog.   |
 * ----------------------------------------------------------
 * ____________________________
 * 
 * 
 *
 * 
 */
public class Frame {
	
	/**
	 * This handle is the same DalroLin type that GUIStart receives. No method in this class
	 * assigns it, so it stays null until something outside sets it.
	 */
	DalroLin mapHandler;
	
	//The desktop that contains the internal frames.
	SDesktop desk; 
	
	
	/**
	 * The comment tree below is the intended menu layout. Each indent level is one submenu under
	 * File. Entries marked with a semicolon sit under View and Windows as plain items.
	 */
	public void displayMenu(){
		//Needs a ton of labels.
		
		//Menu ------------------
		//	File --------------------
		//		Edit ---------------------
		//			New Map
		//			Edit Map
		//			Extract Map
		//			Tagsort- 
		//				Extract
		//				Edit
		//					Interspective Edit- externally edit tags in tray and free halo. Just make sure to close edit box when applying.
		//					Platform Edit- edit tags in halo itself. Not yet availiable.- COULD MAKE A RANDOM TAG GENERATOR AND SELECTED TAGS YOU LIKE.
		//					Stop Edit Platform-
		//		Save -------------------
		//			Save Map
		//			Save Map As
		//			Compile Map- Figure out how to do this in these different forms.
		//			Swap Map-	 Libary for maps with cheatlist. 
		//			Swap Cheatlist-
		//			Backup Current Map-
		//		Settings Menu ------------
		//			Open Settings Option Window
		//			Set Language Type Mutiplatform Utf-8
		//			Set Language Type
		//			Set Language Type AscII extended
		//			Set Language Type AscII
		//			Options Editing
		//				Edit Interspective Platform
		//					Not Availiable Options
		//					Availiable Options
		//		Uninvasive Editing -------
		//		View  --------------
		//			Scratchpad,Notepad
		//			; Update History
		//			; Check Updates
		//		Fun?- -------------
		//			Smart Combo Classes
		//		Extensions/Tools- ------------
		//			???????
		//		Windows ------------
		//			; Minimize Others
		//			; Close Others
		//			[Frames]
		//------------------
		
		//How do I navigate the publc library for this program.
		
	}

	/**
	 * Creates an internal frame on the desktop with the given title and size.
	 * 
	 * @param title
	 * @param focus
	 * @param x
	 * @param y
	 */
	public SInternalFrame createNewFrame(String title, boolean focus, int x, int y) {
		// Every new internal frame is parented to this Frame's desk. The two values before x and y
		// are fixed at 0, and focus does not reach the constructor.
		SInternalFrame frame = new SInternalFrame(desk, title, true, true, true, true, 0, 0, x, y);
	    // The caller receives the frame and keeps the only reference this method hands out.
	    // Nothing here records it on the desk.
	    return frame;
	}

	
	/**
	 * when a file is dropped on the desktop, this program will attempt to distinguish if it is a in the library or a new file.
	 * 
	 * @param file
	 */
	public void possibleOpen(File file) {
		
		//First- Check if is in the public data section
		
		//Second- Create new map and check.	
		
	}

	
	
}
