/*
 * Declares the public class DarkMatterE, which has no fields or methods.
 */
package com.dalrolin.halo.extractAndImport;

public class DarkMatterE {

	
}
