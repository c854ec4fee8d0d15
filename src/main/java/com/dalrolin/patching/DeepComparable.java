/*
 * Declares a deep comparison that returns a Difference describing how two objects differ.
 */
package com.dalrolin.patching;

public interface DeepComparable {
	public Difference compareTo(Object o);
}
