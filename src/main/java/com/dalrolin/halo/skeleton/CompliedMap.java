/*
 * Empty marker interface for compiled map types; it declares no methods.
 */
package com.dalrolin.halo.skeleton;

public interface CompliedMap {
}
