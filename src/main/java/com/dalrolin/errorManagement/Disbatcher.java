/*
 * Declares a static method taking an Error; within this package, Error means this package's class,
 * not java.lang.Error.
 */
package com.dalrolin.errorManagement;

public class Disbatcher {
	
	public static void disbatchError(Error error)
	{
		
		
	}
	
	

}
