package com.dalrolin.userInterface.defaultSWTGUI;

/**
 * Just in case you want to save your old settings,
 * this who containing menu can be swapped out. :)
 * 
 * 
 *
 * 
 */
public class Settings {
	
}
