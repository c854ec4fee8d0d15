/*
 * Empty public class with no fields or methods; it only provides a type.
 */
package com.dalrolin.halo.skeleton;

public class ScriptIDInstance {
	
}
