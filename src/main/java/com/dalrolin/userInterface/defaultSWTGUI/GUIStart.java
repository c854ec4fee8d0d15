package com.dalrolin.userInterface.defaultSWTGUI;

import com.dalrolin.DalroLin;

/**
 * A set of buttons what you start up this jar without parameters and automatically ask you which interface to instantiate.
 * 
 * This will happen at main, and in a frame containing these pictures as buttons.
 * 
 * This class is actually interesting. I can make the gui buttons and stuff.
 * I can also ask what gui you want first every time you run.
 * 
 *
 * 
 */
public class GUIStart {
	
	
	/**
	 * This is static, so every GUIStart shares one value. It starts null and stays null until
	 * assigned from outside, because the constructor does not touch it.
	 */
	public static com.dalrolin.settings.Settings.UserInterface userInterface = null;

	
	
	/**
	 * The userInterfaceSetting argument is separate from the static userInterface. Nothing here copies
	 * one into the other or keeps mapHandler.
	 */
	public GUIStart(DalroLin mapHandler, com.dalrolin.settings.Settings.UserInterface userInterfaceSetting) {
		
		
		
		
	}

}
