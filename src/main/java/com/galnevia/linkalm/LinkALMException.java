/*
 * Checked exception for ALM link operations; it adds no fields.
 */
package com.galnevia.linkalm;

public class LinkALMException extends Exception {

}
