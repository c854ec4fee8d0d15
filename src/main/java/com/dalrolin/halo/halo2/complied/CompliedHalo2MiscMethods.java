/*
 * Declares a class whose body is empty, with no fields or methods.
 */
package com.dalrolin.halo.halo2.complied;

public class CompliedHalo2MiscMethods {
    
}
