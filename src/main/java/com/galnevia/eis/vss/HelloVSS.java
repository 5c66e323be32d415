/*
 * Declares an empty public class with no fields or methods.
 */
package com.galnevia.eis.vss;

public class HelloVSS {
}
