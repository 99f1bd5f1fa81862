/*
 * An empty class with no fields or methods; it does nothing at runtime.
 */
package com.ixvodor.freevote;

public class DataBindingTriggerClass { }
