/*
 * Declares an empty abstract class, which cannot be instantiated itself and is only usable through
 * subclasses.
 */
package com.dalrolin.halo.skeleton;

public abstract class MapChange {

}
