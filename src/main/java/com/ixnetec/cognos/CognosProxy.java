/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.ixnetec.cognos;

public class CognosProxy {
}
