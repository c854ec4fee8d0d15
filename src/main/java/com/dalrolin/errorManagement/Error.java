/*
 * Declares an Error type built from an Exception; inside this package the name shadows
 * java.lang.Error.
 */
package com.dalrolin.errorManagement;

public class Error {
	
	public Error(Exception ex)
	{
	}
	
	
	

}
