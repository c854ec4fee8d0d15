/*
 * Empty class with no fields, constructors beyond the default, or methods.
 */
package com.dalrolin.halo.skeleton;

public class Conversion {
	
	
}
